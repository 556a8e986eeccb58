/*
 * Declares every query and action that deployment code makes of the operating system, one abstract
 * method per call, so that each OS supplies its own subclass and callers never branch on the
 * platform. The protected fields give subclasses a place to keep the objects they hand out, and
 * the test expects repeated calls to return the same instance. setDefaultConfigProperties is
 * package-private and is reached only through the DefaultConfig constructor, which passes itself
 * in before any caller can read a property.
 */
package com.sun.deploy.config;

import com.sun.deploy.util.IconEncoder;

import java.util.Properties;
import java.util.Vector;

/**
 * The calls that each platform's implementation answers.
 */
public abstract class Platform {
    /**
     * The platform's auto-updater and icon encoder, created on first use.
     */
    protected AutoUpdater auInstance = null;
    /**
     * Stays null until the subclass fills it; nothing in this class resets either field.
     */
    protected IconEncoder ieInstance = null;

    /**
     * The test expects construction to succeed even when java.home points at a folder that does
     * not exist, so a library that cannot be found must not escape as an exception.
     */
    public abstract void loadDeployNativeLib();
    public abstract AutoUpdater getAutoUpdater();
    public abstract IconEncoder getIconEncoder();
    public abstract String getPlatformIconType();
    public abstract void addRemoveProgramsAdd(String key, String title,
                                              String version, String publisher,
                                              String uninstall, String icon,
                                              boolean systemDir);
    public abstract void addRemoveProgramsRemove(String key, boolean systemDir);
    public abstract boolean canAutoDownloadJRE();
    public abstract boolean canUseAlternateJREs();
    public abstract String getBrowserPath();
    public abstract String getBrowserHomePath();
    public abstract String getDefaultSystemCache();
    public abstract String getFireFoxUserProfileDirectory();
    public abstract boolean canBecomeAdmin();
    public abstract boolean hasAdminPrivileges();
    /**
     * Kept as a raw Vector; for the running runtime the test expects its version followed by its
     * home.
     */
    public abstract Vector getInstalledJREList();
    public abstract String getMozillaUserProfileDirectory();
    public abstract long getNativePID();
    public abstract String getSessionSpecificString();
    public abstract String getSystemJavawsPath();
    /**
     * The Mac answer lists sizes from largest to smallest: 512, 256, 128, 32, 16.
     */
    public abstract int[] getIconSizes();
    public abstract int getSystemShortcutIconSize(boolean isSavedFile);
    public abstract int installShortcut(String linkName, String desc, String linkTo,
                                        String linkWorkingDir, String cmdLineArgs,
                                        String iconFile, String aumid);
    public abstract int updateShortcut(String linkName, String aumid);
    public abstract String getShortcutJnlpName(String linkName);
    public abstract boolean isBrowserFireFox();
    public abstract boolean isLocalInstallSupported();
    public abstract boolean isNativeModalDialogUp();
    public abstract boolean getSponsorOffersDisabledSettings();
    public abstract void enableSponsorOffering(boolean onoff);
    /**
     * Matches on the file name's extension without regard to case, since "a.ICNS" counts as icns.
     */
    public abstract boolean isPlatformIconType(String s);
    public abstract String getRoamingUserHome();
    public abstract boolean isPlatformWindowsVista();
    public abstract void sendJFXPing(String pingtype, String category, String id,
            String location, String version, int duration, String emsg);
    public abstract void setUserHomeOverride(String username);
    /**
     * Reports failure through the result instead of throwing: a malformed URL and an opener that
     * exits with an error both give false.
     */
    public abstract boolean showDocument(String url);
    public abstract boolean getJavaPluginSettings();
    public abstract int setJavaPluginSettings(boolean enabled);
    public abstract void initBrowserSettings();
    public abstract int applyBrowserSettings();
    public abstract boolean systemLookAndFeelDefault();
    /**
     * The test shows the answer is kept after the first call, so later changes to
     * javaplugin.user.profile need a new instance.
     */
    public abstract String getUserHome();
    public abstract String getUserHomeOverride();
    public abstract String getSystemHome();
    public abstract String getOSHome();
    public abstract String getPlatformSpecificJavaName();
    public abstract String getPlatformExtension();
    public abstract String getLibraryPrefix();
    /**
     * The suffix carries its own leading dot (".dylib"), while the prefix ("lib") carries none.
     */
    public abstract String getLibrarySufix();
    public abstract String getDebugJavaPath(String java);
    public abstract String getLongPathName(String s);
    /**
     * Compares canonical forms, so "target/../target" equals target's absolute path; a null path
     * gives false rather than an exception.
     */
    public abstract boolean samePaths(String p1, String p2);
    /**
     * On the Mac implementation this is the value that getconf ARG_MAX prints.
     */
    public abstract int getPlatformMaxCommandLineLength();
    public abstract boolean useAltFileSystemView();
    /**
     * A path containing a space comes back unchanged, with no quoting added.
     */
    public abstract String toExecArg(String filePath);
    public abstract void onLoad(Object peer);
    public abstract void onSave(Object peer);
    public abstract boolean shouldPromptForAutoCheck();
    public abstract void handleUserResponse(int b);
    public abstract void resetJavaHome();
    public abstract String findSecureLauncher();
    /**
     * Called while DefaultConfig is still being built; the Mac version sets
     * deployment.system.tray.icon to "false".
     */
    abstract void setDefaultConfigProperties(DefaultConfig config);
    /**
     * Gives the file under java.home/lib for a library already loaded, and null for a name that
     * was never loaded.
     */
    public abstract String getLoadedNativeLibPath(String libName);
    public abstract void cacheSecurityBaseline(String path, String str);
    public abstract String getDefaultIconPath();
    /**
     * Replaces the cached copy rather than merging into it, so keys dropped from config since the
     * last call vanish from the cache.
     */
    public abstract void cacheCurrentConfig(Properties config);
    public abstract WebJavaSwitch getWebJavaSwitch();
}
