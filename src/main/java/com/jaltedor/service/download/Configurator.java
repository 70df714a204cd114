/*
 * Base type for classes that apply settings to a Bouncy Castle ConfigurableProvider.
 */
package com.jaltedor.service.download;

public abstract class Configurator {

    public abstract void configure(org.bouncycastle.jcajce.provider.config.ConfigurableProvider manager);
}
