/*
 * Stand-in for the native licence library "infoseclicence" (libinfoseclicence.so) that
 * cn.com.brivotia.netsign.licence.LicenceChecker loads. It is not the maker's library.
 *
 * It ALWAYS REFUSES: checkLicence returns a LicenceInfo with a negative errno whatever the apply
 * file, licence file, key, setting or date, and checkHardwareInfoNative answers false.
 * applyLicence only writes a plain-text apply file (software name, user data, host and system
 * names); it holds no key.
 *
 * Codes (texts in 017_licence/src/main/resources/errorinfo.properties):
 *   -10  apply file written (the Java side's success code)
 *   -1   licence not valid (every check)
 *   -2   apply file could not be written
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <sys/utsname.h>

#define APPLY_OK         (-10)
#define ERR_NOT_VALID    (-1)
#define ERR_APPLY_WRITE  (-2)

/* Copies a Java byte[] into a NUL-terminated C string; NULL for a null array. Free with free(). */
static char *to_cstring(JNIEnv *env, jbyteArray bytes)
{
    jsize len;
    char *s;

    if (bytes == NULL)
        return NULL;
    len = (*env)->GetArrayLength(env, bytes);
    s = malloc((size_t)len + 1);
    if (s == NULL)
        return NULL;
    (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *)s);
    s[len] = '\0';
    return s;
}

JNIEXPORT jint JNICALL
Java_cn_com_brivotia_netsign_licence_LicenceChecker_applyLicence(JNIEnv *env, jclass cls,
        jbyteArray licenceAppPath, jbyteArray softwareName, jbyteArray userData)
{
    char *path = to_cstring(env, licenceAppPath);
    char *software = to_cstring(env, softwareName);
    char *data = to_cstring(env, userData);
    char host[256] = "";
    struct utsname sys;
    FILE *f = NULL;
    jint ret = ERR_APPLY_WRITE;

    (void)cls;
    if (path != NULL && path[0] != '\0')
        f = fopen(path, "w");
    if (f != NULL) {
        gethostname(host, sizeof(host) - 1);
        if (uname(&sys) != 0) {
            sys.sysname[0] = '\0';
            sys.release[0] = '\0';
            sys.machine[0] = '\0';
        }
        fprintf(f, "softwareName=%s\n", software != NULL ? software : "");
        fprintf(f, "userData=%s\n", data != NULL ? data : "");
        fprintf(f, "hostName=%s\n", host);
        fprintf(f, "system=%s %s %s\n", sys.sysname, sys.release, sys.machine);
        if (fclose(f) == 0)
            ret = APPLY_OK;
    }
    free(path);
    free(software);
    free(data);
    return ret;
}

JNIEXPORT jobject JNICALL
Java_cn_com_brivotia_netsign_licence_LicenceChecker_checkLicence(JNIEnv *env, jclass cls,
        jbyteArray licenceAppPath, jbyteArray licencePath)
{
    jclass infoClass;
    jmethodID ctor;

    (void)cls;
    (void)licenceAppPath;
    (void)licencePath;
    infoClass = (*env)->FindClass(env, "cn/com/brivotia/netsign/licence/LicenceInfo");
    if (infoClass == NULL)
        return NULL;
    /* LicenceInfo(ip, maxThred, maxUserNum, validMonth, softwareName, validTime_start,
     *             validTime_end, macAddr, cpuID, hardwareType, softwareType, userName, userData,
     *             features, reservData, licenceExtension, errno) */
    ctor = (*env)->GetMethodID(env, infoClass, "<init>", "([BIII[BJJ[B[B[B[B[B[B[B[B[BI)V");
    if (ctor == NULL)
        return NULL;
    return (*env)->NewObject(env, infoClass, ctor,
            NULL, (jint)-1, (jint)-1, (jint)-1,
            NULL, (jlong)-1, (jlong)-1,
            NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
            (jint)ERR_NOT_VALID);
}

JNIEXPORT jboolean JNICALL
Java_cn_com_brivotia_netsign_licence_LicenceChecker_checkHardwareInfoNative(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    return JNI_FALSE;
}
