/*
 * Abstract base extending Jackson's ObjectCodec, adding only a protected no-argument constructor.
 */
package com.vallevel.certificate;

public abstract class BaseJsonHandler extends org.codehaus.jackson.ObjectCodec {
    protected BaseJsonHandler() {
    }
}
