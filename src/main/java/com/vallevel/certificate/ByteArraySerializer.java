/*
 * Serializes byte[] values as JSON binary through the Jackson 1.x generator, and is marked as a
 * standard Jackson implementation for the byte[] scalar type.
 */
package com.vallevel.certificate;

/**
 * Simple serializer implementation used for serializing byte[] values
 */
@org.codehaus.jackson.map.annotate.JacksonStdImpl
public final class ByteArraySerializer
        extends org.codehaus.jackson.map.ser.std.ScalarSerializerBase<byte[]> {
    public ByteArraySerializer() {
        super(byte[].class);
    }

    @Override
    public void serialize(byte[] value, org.codehaus.jackson.JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider)
            throws java.io.IOException {
        // writeBinary encodes the whole array using the generator's default Base64 variant.
        jgen.writeBinary(value);
    }
}
