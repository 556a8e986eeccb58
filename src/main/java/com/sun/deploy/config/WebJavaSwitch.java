package com.sun.deploy.config;

/**
 * Turns Java in web browsers on or off for the whole system.
 */
public abstract class WebJavaSwitch {

    protected abstract void setSystemWebJavaEnabled(boolean enable);

    protected abstract boolean isSystemWebJavaEnabled();

    /**
     * Nothing is cached here: each call asks the system, so changes made elsewhere show.
     */
    public boolean isWebJavaEnabled() {
        return isSystemWebJavaEnabled();
    }

    public void setWebJavaEnabled(boolean enable) {
        setSystemWebJavaEnabled(enable);
    }
}
