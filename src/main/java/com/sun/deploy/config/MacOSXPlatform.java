/*
 * Mac OS X implementation of the deployment Platform. The constructor loads the native deploy
 * library, which the native methods declared here rely on. Most queries return fixed values or
 * delegate to those native methods. Home directories are computed on first use and cached in
 * instance fields, and the auto-updater and icon encoder are created lazily under synchronization.
 * The nested switch reads a symlink to report whether web Java is enabled and hands changes to
 * native code.
 */
package com.sun.deploy.config;

import com.apple.eio.FileManager;
import com.sun.deploy.Environment;
import com.sun.deploy.trace.Trace;
import com.sun.deploy.util.IconEncoder;
import com.sun.deploy.util.MacIconEncoder;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import sun.security.action.GetPropertyAction;

public class MacOSXPlatform extends Platform {
    private String _userHome = null;
    private String _systemHome = null;
    private String _osHome = null;

    /**
     * Relative path appended to the user and system homes; with the Mac "/" separator it reads
     * "Oracle/Java/Deployment".
     */
    private static String ORACLE_JAVA_DEPLOYMENT =
            "Oracle" + File.separator + "Java" + File.separator +
            "Deployment";

    /**
     * Icon pixel sizes, largest first; getIconSizes hands out this same array, so a caller that
     * modifies it changes it for every later caller.
     */
    private static final int[] DEFAULT_SIZES = {512, 256, 128, 32, 16};

    public MacOSXPlatform () {
        loadDeployNativeLib();
    }

    @Override
    public void loadDeployNativeLib() {
        try {
            // System.load requires an absolute path, so it is built from the Java home, giving
            // <javaHome>/lib/libdeploy.dylib; a load failure is caught, so construction still
            // completes.
            String deployNativeLib = Environment.getJavaHome()+File.separator+"lib"+File.separator+"libdeploy.dylib";
            System.load(deployNativeLib);
        } catch (UnsatisfiedLinkError ule) {
        }
    }

    @Override
    public synchronized AutoUpdater getAutoUpdater() {
        // synchronized lets concurrent first callers share one MacOSXAutoUpdater held in the
        // inherited auInstance field instead of each creating their own.
        if (auInstance == null) {
            auInstance = new MacOSXAutoUpdater();
        }
        return auInstance;
    }

    @Override
    public synchronized IconEncoder getIconEncoder() {
        // Same lazy single-instance pattern as getAutoUpdater, using the inherited ieInstance
        // field.
        if (ieInstance == null) {
            ieInstance = new MacIconEncoder();
        }
        return ieInstance;
    }

    @Override
    public String getPlatformIconType() {
        return "icns";
    }

    @Override
    public void addRemoveProgramsAdd(String key, String title,
                                     String version, String publisher,
                                     String uninstall, String icon,
                                     boolean systemDir) {
    }

    @Override
    public void addRemoveProgramsRemove(String key, boolean systemDir) {
    }

    @Override
    public boolean canAutoDownloadJRE() {
        return false;
    }

    @Override
    public boolean canUseAlternateJREs() {
        return false;
    }

    @Override
    public String getBrowserPath() {
        return null;
    }

    @Override
    public String getBrowserHomePath() {
        return null;
    }

    @Override
    public String getDefaultSystemCache() {
        return null;
    }

    @Override
    public String getFireFoxUserProfileDirectory () {
        return null;
    }

    @Override
    public boolean canBecomeAdmin() {
        return true;
    }

    @Override
    public boolean hasAdminPrivileges() {
        return false;
    }

    @Override
    public Vector getInstalledJREList() {
        // Lists only the running JRE as two entries, version string first and then its home path,
        // in line with canUseAlternateJREs returning false.
        Vector java = new Vector();
        java.add(System.getProperty("java.version"));
        java.add(Environment.getJavaHome());
        return java;
    }

    @Override
    public String getMozillaUserProfileDirectory () {
        return null;
    }

    @Override
    public native long getNativePID();

    @Override
    public String getSessionSpecificString() {
        return "";
    }

    @Override
    public String getSystemJavawsPath() {
        return Environment.getJavawsCommand();
    }

    @Override
    public int[] getIconSizes() {
        return DEFAULT_SIZES;
    }

    @Override
    public int getSystemShortcutIconSize(boolean isSavedFile) {
        return 128;
    }

    @Override
    public int installShortcut(String linkName, String desc, String linkTo,
                               String linkWorkingDir, String cmdLineArgs,
                               String iconFile, String aumid) {
        return 0;
    }

    @Override
    public int updateShortcut(String linkName, String aumid) {
        return 0;
    }

    @Override
    public String getShortcutJnlpName(String linkName) {
        return null;
    }

    @Override
    public boolean isBrowserFireFox() {
        return false;
    }

    @Override
    public boolean isLocalInstallSupported() {
        return true;
    }

    @Override
    public boolean isNativeModalDialogUp() {
        // TBD -- unimplemented
        return false;
    }

    @Override
    public boolean getSponsorOffersDisabledSettings() {
        return getNativeSponsorOfferDisabled();
    }

    @Override
    public void enableSponsorOffering(boolean onoff) {
        setNativeSponsorOfferEnabled(onoff);
    }

    @Override
    public boolean isPlatformIconType(String s) {
        // Case-insensitive suffix test: "App.ICNS" and "app.icns" both match, "app.png" does not;
        // a null argument throws NullPointerException.
        return s.toLowerCase().endsWith(".icns");
    }

    @Override
    public String getRoamingUserHome() {
        // No roaming profiles on Mac OS X
        return null;
    }

    @Override
    public boolean isPlatformWindowsVista() {
        return false;
    }

    @Override
    public void sendJFXPing(String pingtype, String category, String id,
            String location, String version, int duration, String emsg) {
    }

    @Override
    public void setUserHomeOverride(String username) {
        // not implemented
        ;
    }

    static boolean doShowDocument(final URL url) {
        // The open runs inside doPrivileged, so the permissions of callers further up the stack
        // are not checked for it; the Boolean result is unboxed on return.
        return ((Boolean)AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    try {
                        FileManager.openURL(url.toString());
                        return Boolean.TRUE;
                    } catch (IOException ioe) {
                    	// An I/O failure while opening is traced and reported as false instead of
                    	// being thrown to the caller.
                    	Trace.ignoredException(ioe);
                        return Boolean.FALSE;
                    }
                }
            })).booleanValue();
    }

    @Override
    public boolean showDocument(String url) {
        try {
            // A string that cannot be parsed as a URL yields false rather than an exception.
            return doShowDocument(new URL(url));
        } catch (MalformedURLException mue) {
            Trace.ignoredException(mue);
            return false;
        }
    }

    @Override
    public boolean getJavaPluginSettings() {
        return true;
    }

    @Override
    public int setJavaPluginSettings(boolean enabled) {
        return 2;
    }


    @Override
    public void initBrowserSettings(){}

    @Override
    public int applyBrowserSettings(){ return 0; }

    @Override
    public boolean systemLookAndFeelDefault() {
        // Choose platform native cross look-n-feel by default on Macintoshes
        return true;
    }

    @Override
    public String getUserHome() {
        if (_userHome == null) {
            // Resolution order: the javaplugin.user.profile property if it is set and not blank,
            // else the native user home, else the user.home property.
            String home = AccessController.doPrivileged(
              new GetPropertyAction("javaplugin.user.profile"));
            if (home == null || home.trim().equals("")) {
		String tmp_home = nativeGetHome(true);
                if (tmp_home != null) {
                    home = tmp_home;
                } else {
                    home = AccessController.doPrivileged(
                              new GetPropertyAction("user.home"));
                }
            }

            // A separator is added only when it is missing: "/Users/a" and "/Users/a/" both give
            // "/Users/a/Oracle/Java/Deployment". The result is cached, so property changes after
            // the first call have no effect.
            _userHome = home +
                    ((home.endsWith(File.separator)) ? "" : File.separator) +
                ORACLE_JAVA_DEPLOYMENT;
        }
        return _userHome;
    }

    @Override
    public String getUserHomeOverride() {
        return null;
    }

    @Override
    public String getSystemHome() {
        if (_systemHome == null) {
            // Cached once the native side gives it; unlike getUserHome, there is no property or
            // user.home fallback, so null is returned while it cannot be determined.
            String home = nativeGetHome(false);
            if (home != null) {
                // Unlike getUserHome, the separator is appended without checking for a trailing
                // one, so a native result of "/Library/" would yield
                // "/Library//Oracle/Java/Deployment".
                _systemHome = home + File.separator
                        + ORACLE_JAVA_DEPLOYMENT;
            }
        }
        return _systemHome;
    }

    @Override
    public String getOSHome() {
        if (_osHome == null) {
          // In Mac OS X, all system components starts from root dir
            _osHome = File.separator + "etc";
        }
        return _osHome;
    }

    @Override
    public String getPlatformSpecificJavaName() {
        return "java";
    }

    @Override
    public String getPlatformExtension() {
        return "";
    }

    @Override
    public String getLibraryPrefix() {
        return "lib";
    }

    @Override
    public String getLibrarySufix() {
        return ".dylib";
    }

    @Override
    public String getDebugJavaPath(String java) {
        return java;
    }

    @Override
    public String getLongPathName(String s) {
        return s;
    }

    @Override
    public boolean samePaths(String p1, String p2) {
        try {
            // Canonical forms resolve ".", ".." and symbolic links, so "/tmp/../etc" and "/etc"
            // compare equal.
            String canonicalP1 = new File(p1).getCanonicalPath();
            String canonicalP2 = new File(p2).getCanonicalPath();
            return canonicalP1.equals(canonicalP2);
        } catch (Throwable t) {
            // ignore
        }
        // Reached when canonicalization throws anything, including on a null path, so any failure
        // reads as "not the same path".
        return false;
    }

    @Override
    public native int getPlatformMaxCommandLineLength();

    @Override
    public boolean useAltFileSystemView() {
        // not implemented
        return(false);
    }

    @Override
    public String toExecArg(String filePath) {
        return filePath;
    }

    @Override
    public native void onLoad(Object peer);

    @Override
    public void onSave(Object peer) {
    }

    @Override
    public boolean shouldPromptForAutoCheck() {
        // Never prompt for this
        return false;
    }

    @Override
    public void handleUserResponse(int b) {
        // don't care
        ;
    }

    @Override
    public void resetJavaHome() {
        // Nothing to do — we don't support alternate JREs
    }

    /**
     * No secure launcher is available on Mac OS X.
     * @return always null.
     */
    @Override
    public String findSecureLauncher () {
        return null;
    }

    @Override
    void setDefaultConfigProperties(DefaultConfig config) {
        // Turn off the system tray icon on Mac OS X
        config.setProperty("deployment.system.tray.icon", "false");
    }

    @Override
    public native String getLoadedNativeLibPath(String libName);

    @Override
    public void cacheSecurityBaseline(String path, String str) {
        // No-op for Mac currently
    }

    /**
     * Retrieves the user or system home path.
     * @param user If true then retrieve the user home, otherwise the system
     * home.
     * @return The user or system home path, or null if the path could not be
     * determined.
     */
    private native String nativeGetHome(boolean user);

    @Override
    public String getDefaultIconPath() {
      return nativeGetIconPath();
    }

    private native String nativeGetIconPath();

    @Override
    public void cacheCurrentConfig(Properties config) {
      try {
        // The Preferences node mirrors the passed properties exactly: clearing first drops keys
        // that are absent from the new config.
        final Preferences deployConfig = Preferences.userRoot().
              node( "/com/oracle/javadeployment" );
        deployConfig.clear();
        for( final Object keyObj : config.keySet() ) {
          // Keys are cast to String, so a non-String key in the Properties throws
          // ClassCastException and stops the loop part way through.
          final String key = (String) keyObj;
          deployConfig.put( key, config.getProperty( key ) );
        }
        // flush pushes the changes to the backing store; a BackingStoreException from clear, put
        // or flush is only traced, so callers cannot tell whether the cache was written.
        deployConfig.flush();
      } catch( final BackingStoreException bse ) {
        Trace.ignored( bse );
      }
    }

    public native boolean getAutoUpdateCheckEnabled();
    public native boolean setAutoUpdateCheckEnabled(boolean enabled);

    /** Method to set the Sponsor recommendations offer.
     * Returns true if offer was set, false otherwise.
     */
    private native boolean setNativeSponsorOfferEnabled(boolean enabled);

    /** Method to get the Sponsor recommendations offer disabled status.
     * Returns true if the offer is disabled, false otherwise.
     */
    private native boolean getNativeSponsorOfferDisabled();

    @Override
    public WebJavaSwitch getWebJavaSwitch() {
        return MacOSXWebJavaSwitch.getInstance();
    }

    /**
     * Web-Java switch backed by the plugin's plist files; its one instance is created when the
     * class is initialized and returned by getInstance.
     */
    public static final class MacOSXWebJavaSwitch extends WebJavaSwitch {

        private static final String JAVA_APPLICATION_SUPPORT_INFO_PLIST_SYMLINK =
                                    "/Library/Application Support/Oracle/Java/Info.plist";
        private static final String JAVA_PLUGIN_ENABLED_INFO_PLIST = 
                                    "/Library/Internet Plug-Ins/JavaAppletPlugin.plugin/Contents/Enabled.plist";

        private static MacOSXWebJavaSwitch _MacOSXWebJavaSwitch = new MacOSXWebJavaSwitch();
        
        private MacOSXWebJavaSwitch() {}

        public static MacOSXWebJavaSwitch getInstance() {
            return _MacOSXWebJavaSwitch;
        }

        @Override
        protected void setSystemWebJavaEnabled(boolean enable) {
            // Native code is called only when the requested state differs from the state read from
            // the file system, so repeated calls with the same value make no native call.
            if (enable != isSystemWebJavaEnabled()) {
                setNativeSystemWebJavaEnabled(enable);
            }
        }

        @Override
        protected boolean isSystemWebJavaEnabled() {
            boolean javaEnabled = false;
            try {
                final Path p = new File(JAVA_APPLICATION_SUPPORT_INFO_PLIST_SYMLINK).toPath();
                // Reported as enabled only when the Application Support Info.plist is a symbolic
                // link whose target resolves to the same file as the plugin's Enabled.plist. A
                // regular file, a link to anything else or a missing file all report disabled.
                if (Files.isSymbolicLink(p) && Files.isSameFile(Files.readSymbolicLink(p), new File(JAVA_PLUGIN_ENABLED_INFO_PLIST).toPath())) {
                   javaEnabled = true;
                }
            } catch (IOException ioe) {
                // do nothing
            }
            return javaEnabled;
        }

        private native void setNativeSystemWebJavaEnabled(boolean enable);
    }
}
