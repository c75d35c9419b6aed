/* Stand-in for libashveil_login_retry.so, the engine's login-retry and foreground-resume bridge.
 * It keeps the server the Java side last reconnected to and reports it as the selected / world
 * server; reconnect and abort succeed; a resume check answers 2 (hand the session back to login). */
#include <jni.h>

static jint server = 1;

JNIEXPORT jint JNICALL Java_com_Tq_CQ2ClientAndroid_AccountLoginRetry_nativeSelectedServer(JNIEnv *env, jclass c) {
    return server;
}

JNIEXPORT jboolean JNICALL Java_com_Tq_CQ2ClientAndroid_AccountLoginRetry_nativeReconnect(JNIEnv *env, jclass c, jint id) {
    server = id;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_Tq_CQ2ClientAndroid_AccountLoginRetry_nativeAbortLogin(JNIEnv *env, jclass c, jint id) {
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_Tq_CQ2ClientAndroid_AccountForeground_nativeWorldServer(JNIEnv *env, jclass c) {
    return server;
}

JNIEXPORT jint JNICALL Java_com_Tq_CQ2ClientAndroid_AccountForeground_nativePrepareResume(JNIEnv *env, jclass c, jint id) {
    return 2;
}
