/*
 * Stand-in for the native library "NetSignAPI" (libNetSignAPI.so) that cn.com.brivotia.NetSignAPI
 * loads. It is not the maker's library: there is no signing device or key store behind it.
 *
 * Every sign/verify/encrypt/decrypt/certificate call writes ERR_NOT_AVAILABLE into error[0]
 * (when error is not null) and returns null (or the code). JNIClearCertInfo has nothing to
 * clear and reports 0. JNItest answers ERR_NOT_AVAILABLE.
 */
#include <jni.h>

#define ERR_NOT_AVAILABLE (-1)

static void set_error(JNIEnv *env, jintArray error, jint code)
{
    if (error != NULL && (*env)->GetArrayLength(env, error) > 0)
        (*env)->SetIntArrayRegion(env, error, 0, 1, &code);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_NetSignAPI_JNISignAttachedMsg(JNIEnv *env, jobject self,
        jbyteArray plain, jbyteArray defaultdn, jintArray error)
{
    set_error(env, error, ERR_NOT_AVAILABLE);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_NetSignAPI_JNIVerifyAttachedMsg(JNIEnv *env, jobject self,
        jbyteArray signature, jintArray error)
{
    set_error(env, error, ERR_NOT_AVAILABLE);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_NetSignAPI_JNISignDetachedMsg(JNIEnv *env, jobject self,
        jbyteArray plain, jbyteArray defaultdn, jintArray error)
{
    set_error(env, error, ERR_NOT_AVAILABLE);
    return NULL;
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_NetSignAPI_JNIVerifyDetachedMsg(JNIEnv *env, jobject self,
        jbyteArray signature, jbyteArray original, jintArray error)
{
    set_error(env, error, ERR_NOT_AVAILABLE);
    return ERR_NOT_AVAILABLE;
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_NetSignAPI_JNIEncryptMsg(JNIEnv *env, jobject self,
        jbyteArray plain, jbyteArray defaultdn, jintArray error)
{
    set_error(env, error, ERR_NOT_AVAILABLE);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_NetSignAPI_JNIDecryptMsg(JNIEnv *env, jobject self,
        jbyteArray encrypted, jintArray error)
{
    set_error(env, error, ERR_NOT_AVAILABLE);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_NetSignAPI_JNINakednessSign(JNIEnv *env, jobject self,
        jbyteArray plain, jbyteArray defaultdn, jintArray error)
{
    set_error(env, error, ERR_NOT_AVAILABLE);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_NetSignAPI_JNIGetCertInfo(JNIEnv *env, jobject self,
        jint certNo, jintArray error)
{
    set_error(env, error, ERR_NOT_AVAILABLE);
    return NULL;
}

JNIEXPORT void JNICALL Java_cn_com_brivotia_NetSignAPI_JNIClearCertInfo(JNIEnv *env, jobject self, jintArray error)
{
    set_error(env, error, 0);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_NetSignAPI_JNItest(JNIEnv *env, jobject self)
{
    return ERR_NOT_AVAILABLE;
}
