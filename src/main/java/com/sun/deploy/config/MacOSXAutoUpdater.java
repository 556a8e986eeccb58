package com.sun.deploy.config;

/**
 * The automatic updater of Mac OS X.
 */
public class MacOSXAutoUpdater extends AutoUpdater {
}
