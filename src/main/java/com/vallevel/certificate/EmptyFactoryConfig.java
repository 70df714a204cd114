/*
 * Bean serializer factory whose shared INSTANCE is built from a configuration created with no
 * custom serializers, key serializers or modifiers. A null config given to the constructor is
 * replaced with a new Config2, so the superclass always receives a non-null configuration object,
 * and INSTANCE relies on exactly that path.
 */
package com.vallevel.certificate;

public class EmptyFactoryConfig extends org.codehaus.jackson.map.ser.BeanSerializerFactory
{
    public static final EmptyFactoryConfig INSTANCE = new EmptyFactoryConfig(null);

    protected EmptyFactoryConfig(org.codehaus.jackson.map.SerializerFactory.Config config) {
        super((config == null) ? new Config2(): config);
    }

    public static class Config2 extends org.codehaus.jackson.map.ser.BeanSerializerFactory.ConfigImpl {
        public Config2() { this(null, null, null); }

        protected Config2(org.codehaus.jackson.map.Serializers[] properties,
                org.codehaus.jackson.map.Serializers[] extraProperties,
                org.codehaus.jackson.map.ser.BeanSerializerModifier[] extraTypes) { super(properties, extraProperties, extraTypes); }

        protected final static org.codehaus.jackson.map.Serializers[] EMPTY_PROPERTIES = new org.codehaus.jackson.map.Serializers[0];
        protected final static org.codehaus.jackson.map.ser.BeanSerializerModifier[] EMPTY_EXTRA = new org.codehaus.jackson.map.ser.BeanSerializerModifier[0];
    }
}
