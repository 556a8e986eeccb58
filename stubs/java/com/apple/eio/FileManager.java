package com.apple.eio;

import java.io.IOException;

/**
 * Stand-in for Apple's FileManager, which only macOS runtimes hold: it hands a URL to this
 * desktop's opener, xdg-open.
 */
public class FileManager {

    /**
     * Opens the URL with the desktop's opener and waits for it.
     * @throws IOException if the opener cannot be started or exits with an error.
     */
    public static void openURL(String url) throws IOException {
        Process opener = new ProcessBuilder("xdg-open", url).inheritIO().start();
        try {
            int exit = opener.waitFor();
            if (exit != 0) {
                throw new IOException("xdg-open exited with " + exit);
            }
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw new IOException(ie);
        }
    }
}
