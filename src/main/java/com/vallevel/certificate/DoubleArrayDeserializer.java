/*
 * Reads a JSON array into a primitive double array, parsing each element with the base class's
 * double rules and failing with a mapping error when the current token does not start an array.
 */
package com.vallevel.certificate;

@org.codehaus.jackson.map.annotate.JacksonStdImpl
public final class DoubleArrayDeserializer
    extends org.codehaus.jackson.map.deser.std.StdDeserializer<double[]>
{
    public DoubleArrayDeserializer() { super(double[].class); }

    @Override
    public double[] deserialize(org.codehaus.jackson.JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt)
        throws java.io.IOException
    {
        if (!jp.isExpectedStartArrayToken()) {
            throw ctxt.mappingException(_valueClass);
        }
        double[] result = new double[8];
        int count = 0;
        while (jp.nextToken() != org.codehaus.jackson.JsonToken.END_ARRAY) {
            if (count == result.length) {
                // Capacity doubles when full: the ninth value grows the buffer from 8 to 16, the
                // seventeenth from 16 to 32.
                result = java.util.Arrays.copyOf(result, count * 2);
            }
            result[count++] = _parseDoublePrimitive(jp, ctxt);
        }
        // Trims to the values actually read, so an empty JSON array gives a zero-length array.
        return java.util.Arrays.copyOf(result, count);
    }

}
