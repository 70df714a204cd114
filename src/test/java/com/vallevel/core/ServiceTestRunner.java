package com.vallevel.core;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Runs a test as the service program: its own manifest and package (com.vallevel.standard.service)
 * and the resource apk made for them (scripts/resources.sh writes service/test_config.properties).
 */
public class ServiceTestRunner extends RobolectricTestRunner {

    public ServiceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        try (InputStream in = ServiceTestRunner.class.getClassLoader().getResourceAsStream("service/test_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
