package com.sun.deploy;

import java.io.File;

/**
 * Facts about the running Java runtime.
 */
public class Environment {

    /**
     * @return the home of the running Java runtime.
     */
    public static String getJavaHome() {
        return System.getProperty("java.home");
    }

    /**
     * @return the path of the javaws launcher in the running Java runtime.
     */
    public static String getJavawsCommand() {
        // Only joins strings, without checking the file; a java.home of /jre gives /jre/bin/javaws
        // on Unix.
        return getJavaHome() + File.separator + "bin" + File.separator + "javaws";
    }
}
