package com.sun.deploy.config;

import java.util.Properties;

/**
 * The default configuration properties, as the given platform sets them.
 */
public class DefaultConfig extends Properties {

    public DefaultConfig(Platform platform) {
        // The platform writes its defaults into this still-empty Properties during construction.
        platform.setDefaultConfigProperties(this);
    }
}
