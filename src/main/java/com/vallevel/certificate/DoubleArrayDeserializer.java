package com.vallevel.certificate;

@org.codehaus.jackson.map.annotate.b
public final class DoubleArrayDeserializer
    extends ArrayDeserializer<double[]>
{
    /**
     * Binds to double[]; the other two constructor arguments are left null.
     */
    public DoubleArrayDeserializer() { super(double[].class, null, null); }

}
