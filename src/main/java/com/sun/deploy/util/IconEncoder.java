package com.sun.deploy.util;

/**
 * Encodes icons in the platform's icon format.
 */
public interface IconEncoder {
}
