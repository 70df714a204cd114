package com.vallevel.standard.service.activity;

/**
 * an interface for zoom
 */
public interface ZoomSupport {
    /**
     * enable zoom
     */
    boolean isZoomEnabled();
}
