/*
 * Checks the Mac platform by calling it through the Platform contract and comparing its answers
 * with facts from the running JVM, the environment and the file system. Tests that change a system
 * property put it back in a finally block so that later tests see the real value. Where a setting
 * must outlive the object, as with sponsor offers, update checks and the user home, the test reads
 * it back through a second MacOSXPlatform. The config cache and the web Java switch are checked in
 * the stores they write, the user preferences node and a symbolic link.
 */
package com.sun.deploy.config;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.deploy.util.MacIconEncoder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * Runs on the runtime image target/jre, whose lib/ holds the native stand-in, with HOME under
 * target/ and the fake xdg-open of src/test/bin first on the PATH.
 */
class MacOSXPlatformTest {
    /**
     * Read once when the class loads, so a test that overwrites java.home can still restore it and
     * build expected paths.
     */
    private static final String JAVA_HOME = System.getProperty("java.home");
    /**
     * Tail shared by the expected user and system homes.
     */
    private static final String DEPLOYMENT = File.separator + "Oracle" + File.separator + "Java"
            + File.separator + "Deployment";
    private static final String APPLICATION_SUPPORT = "/Library/Application Support";

    /**
     * JUnit Jupiter makes a new test instance for each method by default, so each test starts from
     * a fresh platform.
     */
    private final MacOSXPlatform platform = new MacOSXPlatform();

    @Test
    void loadsTheNativeLibraryAndSwallowsAMissingOne() {
        assertEquals(JAVA_HOME + "/lib/libdeploy.dylib",
                platform.getLoadedNativeLibPath("libdeploy.dylib"));
        assertNull(platform.getLoadedNativeLibPath("libnotloaded.so"));
        // With java.home pointing nowhere the library cannot load, and the test passes only if the
        // constructor returns normally.
        System.setProperty("java.home", "/nonexistent");
        try {
            new MacOSXPlatform();
        } finally {
            System.setProperty("java.home", JAVA_HOME);
        }
    }

    @Test
    void keepsOneUpdaterAndOneEncoder() {
        assertInstanceOf(MacOSXAutoUpdater.class, platform.getAutoUpdater());
        // Two calls yielding the same object show the updater is kept after it is first made.
        assertSame(platform.getAutoUpdater(), platform.getAutoUpdater());
        assertInstanceOf(MacIconEncoder.class, platform.getIconEncoder());
        assertSame(platform.getIconEncoder(), platform.getIconEncoder());
    }

    @Test
    void answersIconFacts() {
        assertEquals("icns", platform.getPlatformIconType());
        assertTrue(platform.isPlatformIconType("a.ICNS"));
        assertFalse(platform.isPlatformIconType("a.png"));
        assertArrayEquals(new int[] {512, 256, 128, 32, 16}, platform.getIconSizes());
        assertEquals(128, platform.getSystemShortcutIconSize(false));
        assertEquals(JAVA_HOME + "/lib/java.icns", platform.getDefaultIconPath());
    }

    @Test
    void showsADocumentThroughTheOpener() throws Exception {
        assertTrue(platform.showDocument("https://example.org/doc"));
        // The URL is read back from HOME/opened, where the opener found first on the PATH is
        // expected to record what it was given.
        Path opened = Paths.get(System.getenv("HOME"), "opened");
        assertTrue(Files.readAllLines(opened).contains("https://example.org/doc"));
        // Two failure paths: a string that is not a URL, and a URL that is expected to make the
        // opener exit with an error, which makes FileManager.openURL throw an IOException.
        assertFalse(platform.showDocument("not a url"));
        assertFalse(platform.showDocument("https://example.org/fail"));
    }

    @Test
    void findsTheUserHome() {
        System.setProperty("javaplugin.user.profile", "/profile/");
        try {
            // The trailing slash of "/profile/" is dropped before DEPLOYMENT is appended.
            assertEquals("/profile" + DEPLOYMENT, platform.getUserHome());
            System.setProperty("javaplugin.user.profile", "/other");
            // The first answer is kept, so changing the property on the same instance has no
            // effect.
            assertEquals("/profile" + DEPLOYMENT, platform.getUserHome());
            System.setProperty("javaplugin.user.profile", " ");
            // A blank profile is ignored and the home falls back to HOME plus
            // "/Library/Application Support"; a new instance is needed because the first one kept
            // its answer.
            assertEquals(System.getenv("HOME") + APPLICATION_SUPPORT + DEPLOYMENT,
                    new MacOSXPlatform().getUserHome());
        } finally {
            System.clearProperty("javaplugin.user.profile");
        }
    }

    @Test
    void findsTheSystemAndOSHomes() {
        assertEquals(APPLICATION_SUPPORT + DEPLOYMENT, platform.getSystemHome());
        assertEquals("/etc", platform.getOSHome());
    }

    @Test
    void comparesCanonicalPaths() {
        // Different spellings of one folder compare equal only when canonical paths are used.
        assertTrue(platform.samePaths("target/../target", new File("target").getAbsolutePath()));
        assertFalse(platform.samePaths("target", "src"));
        assertFalse(platform.samePaths(null, "target"));
    }

    @Test
    void listsTheRunningRuntime() {
        // One runtime gives a list of two entries: version, then home.
        assertEquals(Arrays.asList(System.getProperty("java.version"), JAVA_HOME),
                platform.getInstalledJREList());
        assertEquals(JAVA_HOME + "/bin/javaws", platform.getSystemJavawsPath());
    }

    @Test
    void keepsSponsorOfferAndUpdateCheckSettings() {
        platform.enableSponsorOffering(false);
        // A fresh instance reads the setting back, so it must have been stored outside the object.
        assertTrue(new MacOSXPlatform().getSponsorOffersDisabledSettings());
        platform.enableSponsorOffering(true);
        assertFalse(new MacOSXPlatform().getSponsorOffersDisabledSettings());
        assertTrue(platform.setAutoUpdateCheckEnabled(false));
        assertFalse(new MacOSXPlatform().getAutoUpdateCheckEnabled());
        assertTrue(platform.setAutoUpdateCheckEnabled(true));
        assertTrue(new MacOSXPlatform().getAutoUpdateCheckEnabled());
    }

    @Test
    void setsTheDefaultConfiguration() {
        assertEquals("false", new DefaultConfig(platform).getProperty("deployment.system.tray.icon"));
    }

    @Test
    void cachesOnlyTheCurrentConfiguration() throws Exception {
        Properties config = new Properties();
        config.setProperty("a", "1");
        config.setProperty("b", "2");
        // The second call below comes after "b" is removed and "a" is changed, so only "a" with
        // "3" may remain in the node.
        platform.cacheCurrentConfig(config);
        config.remove("b");
        config.setProperty("a", "3");
        platform.cacheCurrentConfig(config);
        Preferences node = Preferences.userRoot().node("/com/oracle/javadeployment");
        assertArrayEquals(new String[] {"a"}, node.keys());
        assertEquals("3", node.get("a", null));
    }

    @Test
    void switchesWebJava() throws Exception {
        // Web Java counts as enabled while this symbolic link exists and points at the plugin's
        // Enabled.plist.
        Path link = Paths.get(APPLICATION_SUPPORT, "Oracle", "Java", "Info.plist");
        WebJavaSwitch webJava = platform.getWebJavaSwitch();
        // Starting from disabled makes the test independent of whatever state an earlier run left
        // behind.
        webJava.setWebJavaEnabled(false);
        assertFalse(webJava.isWebJavaEnabled());
        webJava.setWebJavaEnabled(true);
        assertEquals("/Library/Internet Plug-Ins/JavaAppletPlugin.plugin/Contents/Enabled.plist",
                Files.readSymbolicLink(link).toString());
        assertTrue(webJava.isWebJavaEnabled());
        webJava.setWebJavaEnabled(false);
        // NOFOLLOW_LINKS checks the link itself, so a link whose target is missing would still
        // count as present.
        assertFalse(Files.exists(link, LinkOption.NOFOLLOW_LINKS));
        assertFalse(webJava.isWebJavaEnabled());
    }

    @Test
    void answersNativeQueries() throws Exception {
        assertEquals(ProcessHandle.current().pid(), platform.getNativePID());
        Process getconf = new ProcessBuilder("getconf", "ARG_MAX").start();
        // The getconf output is trimmed of its newline and compared as text with the platform's
        // number.
        assertEquals(new String(getconf.getInputStream().readAllBytes()).trim(),
                String.valueOf(platform.getPlatformMaxCommandLineLength()));
        // Passes if onLoad accepts a null peer without throwing.
        platform.onLoad(null);
    }

    @Test
    void givesTheFixedPlatformAnswers() {
        // All seven of these answers must be false on this platform.
        assertFalse(platform.canAutoDownloadJRE() || platform.canUseAlternateJREs()
                || platform.hasAdminPrivileges() || platform.isBrowserFireFox()
                || platform.isPlatformWindowsVista() || platform.useAltFileSystemView()
                || platform.shouldPromptForAutoCheck());
        assertTrue(platform.canBecomeAdmin() && platform.isLocalInstallSupported()
                && platform.getJavaPluginSettings() && platform.systemLookAndFeelDefault());
        assertNull(platform.getBrowserPath());
        assertNull(platform.findSecureLauncher());
        assertEquals("", platform.getSessionSpecificString());
        assertEquals(2, platform.setJavaPluginSettings(true));
        assertEquals("java", platform.getPlatformSpecificJavaName());
        assertEquals("lib", platform.getLibraryPrefix());
        assertEquals(".dylib", platform.getLibrarySufix());
        // A path with a space must come back exactly as given.
        assertEquals("/a b", platform.toExecArg("/a b"));
    }
}
