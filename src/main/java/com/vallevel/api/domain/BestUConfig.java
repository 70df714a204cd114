package com.vallevel.api.domain;

/**
 * Target type of the api/profile/BestUConfig "value" JSON; no code reads a member of it yet.
 */
public class BestUConfig {
}
