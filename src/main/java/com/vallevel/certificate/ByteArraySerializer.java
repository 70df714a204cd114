package com.vallevel.certificate;

/**
 * Simple serializer implementation used for serializing byte[] values
 */
@org.codehaus.jackson.map.annotate.b
public final class ByteArraySerializer
        extends ScalarSerializerBase<byte[]> {
    /**
     * Passes byte[].class to the base class as the handled type.
     */
    public ByteArraySerializer() {
        super(byte[].class);
    }
}
