import com.sun.deploy.config.MacOSXPlatform;

/**
 * Prints the deployment folders and the installed runtime, then opens each URL given.
 */
public class PlatformExample {
    public static void main(String[] args) {
        MacOSXPlatform platform = new MacOSXPlatform();
        System.out.println("user home: " + platform.getUserHome());
        System.out.println("system home: " + platform.getSystemHome());
        // Prints the running runtime's version and home.
        System.out.println("installed JREs: " + platform.getInstalledJREList());
        System.out.println("javaws: " + platform.getSystemJavawsPath());
        for (String url : args) {
            // showDocument reports a failed open as false, so every argument gets its own line.
            System.out.println("showDocument(" + url + "): " + platform.showDocument(url));
        }
    }
}
