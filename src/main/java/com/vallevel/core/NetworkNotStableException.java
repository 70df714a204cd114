package com.vallevel.core;

/**
 * Thrown by ActivityDialogHelper.showRequestError in strict mode when no response came back.
 */
public class NetworkNotStableException extends Exception {
}
