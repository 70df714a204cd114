package com.vallevel.standard.service.controller;

/**
 * A controller of the offline service's HTTP API; the application creates one of each at start.
 */
public interface Controller {
}
