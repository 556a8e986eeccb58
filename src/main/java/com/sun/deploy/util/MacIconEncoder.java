package com.sun.deploy.util;

/**
 * The icon encoder of Mac OS X, for icns icons.
 */
public class MacIconEncoder implements IconEncoder {
}
