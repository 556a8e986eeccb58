/*
 * Stand-in for the platform's native library libdeploy.dylib, which is macOS native code. It
 * gives MacOSXPlatform's native methods the same answers recast for this host: homes under
 * Library/Application Support, settings kept in files under $HOME/Library/Preferences, and the
 * web Java switch as a symbolic link.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <errno.h>
#include <libgen.h>
#include <limits.h>
#include <link.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define APPLICATION_SUPPORT "/Library/Application Support"
#define PREFERENCES "/Library/Preferences"
#define UPDATE_CHECK_SETTING PREFERENCES "/com.oracle.javadeployment.updatecheck"
#define SPONSOR_OFFER_SETTING PREFERENCES "/com.oracle.javadeployment.sponsoroffer"

/* Makes the folders that hold path, as mkdir -p does; returns 0 on success. */
static int makeFolders(const char *path) {
    char folder[PATH_MAX];
    snprintf(folder, sizeof(folder), "%s", path);
    for (char *p = strchr(folder + 1, '/'); p != NULL; p = strchr(p + 1, '/')) {
        *p = '\0';
        if (mkdir(folder, 0755) != 0 && errno != EEXIST) {
            return -1;
        }
        *p = '/';
    }
    return 0;
}

/* Path of a file under the user's HOME; returns 0 when HOME is unset. */
static int homePath(const char *relative, char *path, size_t size) {
    const char *home = getenv("HOME");
    if (home == NULL) {
        return 0;
    }
    snprintf(path, size, "%s%s", home, relative);
    return 1;
}

/* Reads a stored setting, or the default when none is stored. */
static jboolean readSetting(const char *name, jboolean defaultValue) {
    char path[PATH_MAX];
    int value;
    FILE *f;
    if (!homePath(name, path, sizeof(path)) || (f = fopen(path, "r")) == NULL) {
        return defaultValue;
    }
    if (fscanf(f, "%d", &value) != 1) {
        value = defaultValue;
    }
    fclose(f);
    return value ? JNI_TRUE : JNI_FALSE;
}

/* Stores a setting; returns true when it was stored. */
static jboolean writeSetting(const char *name, jboolean value) {
    char path[PATH_MAX];
    FILE *f;
    if (!homePath(name, path, sizeof(path)) || makeFolders(path) != 0
            || (f = fopen(path, "w")) == NULL) {
        return JNI_FALSE;
    }
    int written = fprintf(f, "%d\n", value ? 1 : 0) > 0;
    return (fclose(f) == 0 && written) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_nativeGetHome(JNIEnv *env, jobject self, jboolean user) {
    char home[PATH_MAX];
    if (!user) {
        return (*env)->NewStringUTF(env, APPLICATION_SUPPORT);
    }
    return homePath(APPLICATION_SUPPORT, home, sizeof(home)) ? (*env)->NewStringUTF(env, home) : NULL;
}

JNIEXPORT jstring JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_nativeGetIconPath(JNIEnv *env, jobject self) {
    Dl_info info;
    char path[PATH_MAX];
    if (dladdr((void *) Java_com_sun_deploy_config_MacOSXPlatform_nativeGetIconPath, &info) == 0
            || info.dli_fname == NULL) {
        return NULL;
    }
    char *library = strdup(info.dli_fname);
    snprintf(path, sizeof(path), "%s/java.icns", dirname(library));
    free(library);
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jlong JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_getNativePID(JNIEnv *env, jobject self) {
    return (jlong) getpid();
}

JNIEXPORT jint JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_getPlatformMaxCommandLineLength(JNIEnv *env, jobject self) {
    return (jint) sysconf(_SC_ARG_MAX);
}

struct librarySearch {
    const char *name;
    char path[PATH_MAX];
};

static int findLibrary(struct dl_phdr_info *info, size_t size, void *data) {
    struct librarySearch *search = data;
    const char *slash = strrchr(info->dlpi_name, '/');
    const char *fileName = slash != NULL ? slash + 1 : info->dlpi_name;
    if (*fileName != '\0' && strcmp(fileName, search->name) == 0) {
        snprintf(search->path, sizeof(search->path), "%s", info->dlpi_name);
        return 1;
    }
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_getLoadedNativeLibPath(JNIEnv *env, jobject self, jstring libName) {
    struct librarySearch search;
    const char *name = (*env)->GetStringUTFChars(env, libName, NULL);
    if (name == NULL) {
        return NULL;
    }
    search.name = name;
    int found = dl_iterate_phdr(findLibrary, &search);
    (*env)->ReleaseStringUTFChars(env, libName, name);
    return found ? (*env)->NewStringUTF(env, search.path) : NULL;
}

JNIEXPORT void JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_onLoad(JNIEnv *env, jobject self, jobject peer) {
    /* Nothing to do on this host. */
}

JNIEXPORT jboolean JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_getAutoUpdateCheckEnabled(JNIEnv *env, jobject self) {
    return readSetting(UPDATE_CHECK_SETTING, JNI_TRUE);
}

JNIEXPORT jboolean JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_setAutoUpdateCheckEnabled(JNIEnv *env, jobject self, jboolean enabled) {
    return writeSetting(UPDATE_CHECK_SETTING, enabled);
}

JNIEXPORT jboolean JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_getNativeSponsorOfferDisabled(JNIEnv *env, jobject self) {
    return !readSetting(SPONSOR_OFFER_SETTING, JNI_TRUE);
}

JNIEXPORT jboolean JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_setNativeSponsorOfferEnabled(JNIEnv *env, jobject self, jboolean enabled) {
    return writeSetting(SPONSOR_OFFER_SETTING, enabled);
}

/* Reads one of the switch's static String paths; the caller frees it. */
static char *switchPath(JNIEnv *env, jclass cls, const char *field) {
    jfieldID id = (*env)->GetStaticFieldID(env, cls, field, "Ljava/lang/String;");
    if (id == NULL) {
        return NULL;
    }
    jstring value = (*env)->GetStaticObjectField(env, cls, id);
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *path = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return path;
}

JNIEXPORT void JNICALL
Java_com_sun_deploy_config_MacOSXPlatform_00024MacOSXWebJavaSwitch_setNativeSystemWebJavaEnabled(
        JNIEnv *env, jobject self, jboolean enable) {
    jclass cls = (*env)->GetObjectClass(env, self);
    char *link = switchPath(env, cls, "JAVA_APPLICATION_SUPPORT_INFO_PLIST_SYMLINK");
    char *target = switchPath(env, cls, "JAVA_PLUGIN_ENABLED_INFO_PLIST");
    if (link != NULL && target != NULL) {
        unlink(link);
        if (enable && makeFolders(link) == 0) {
            symlink(target, link);
        }
    }
    free(link);
    free(target);
}
