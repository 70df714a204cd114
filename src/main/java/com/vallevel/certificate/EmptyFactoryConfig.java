package com.vallevel.certificate;

public class EmptyFactoryConfig extends BaseFactory
{
    public static final EmptyFactoryConfig INSTANCE = new EmptyFactoryConfig(null);

    protected EmptyFactoryConfig(org.codehaus.jackson.map.w.a_2 config) {
        config = (config == null) ? new Config2(): config;
    }

    public static class Config2 extends org.codehaus.jackson.map.w.a_2 {
        /**
         * The no-argument form passes null for all three arrays.
         */
        public Config2() { this(null, null, null); }

        protected Config2(org.codehaus.jackson.map.y[] properties,
                org.codehaus.jackson.map.y[] extraProperties,
                ExtraType[] extraTypes) { }

        /**
         * Zero-length arrays have no elements to change, so one instance of each can be shared.
         */
        protected final static org.codehaus.jackson.map.y[] EMPTY_PROPERTIES = new org.codehaus.jackson.map.y[0];
        protected final static ExtraType[] EMPTY_EXTRA = new ExtraType[0];
    }
}
