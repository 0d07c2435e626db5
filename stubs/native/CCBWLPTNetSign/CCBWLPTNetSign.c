/*
 * Stand-in for the native library "CCBWLPTNetSign" (libCCBWLPTNetSign.so) that
 * cn.com.brivotia.netsign.agent.jni.WLPTJNINetSign loads. It is not the maker's library: there
 * is no signing device (CSP) behind it.
 *
 * version() and DriverVersion() give a short "no device" text, getCSPVersion() gives 0, and
 * every sign call (signMsg, attachedSign, detachedSign, rawSign) returns null, which the Java
 * side reports as -1.
 */
#include <string.h>
#include <jni.h>

static const char NO_DEVICE[] = "CCBWLPTNetSign stand-in: no device";

static jbyteArray text(JNIEnv *env, const char *s)
{
    jsize len = (jsize)strlen(s);
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (a != NULL)
        (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)s);
    return a;
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_netsign_agent_jni_WLPTJNINetSign_getCSPVersion(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_netsign_agent_jni_WLPTJNINetSign_version(JNIEnv *env, jclass cls)
{
    return text(env, NO_DEVICE);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_netsign_agent_jni_WLPTJNINetSign_DriverVersion(JNIEnv *env, jclass cls)
{
    return text(env, NO_DEVICE);
}

JNIEXPORT jobject JNICALL Java_cn_com_brivotia_netsign_agent_jni_WLPTJNINetSign_signMsg(JNIEnv *env, jobject self,
        jbyteArray plain, jint plainLength, jint cspVersion)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_cn_com_brivotia_netsign_agent_jni_WLPTJNINetSign_attachedSign(JNIEnv *env, jobject self,
        jbyteArray plain, jint plainLength)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_cn_com_brivotia_netsign_agent_jni_WLPTJNINetSign_detachedSign(JNIEnv *env, jobject self,
        jbyteArray plain, jint plainLength)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_cn_com_brivotia_netsign_agent_jni_WLPTJNINetSign_rawSign(JNIEnv *env, jobject self,
        jbyteArray plain, jint plainLength)
{
    return NULL;
}
