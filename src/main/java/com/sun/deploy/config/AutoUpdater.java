package com.sun.deploy.config;

/**
 * The platform's automatic updater.
 */
public abstract class AutoUpdater {
}
