package com.sun.deploy.trace;

/**
 * Writes exceptions that callers swallow to standard error.
 */
public class Trace {

    public static void ignoredException(Exception e) {
        ignored(e);
    }

    /**
     * Prints only toString of the throwable, so its stack trace is lost.
     */
    public static void ignored(Throwable t) {
        System.err.println("Ignored: " + t);
    }
}
