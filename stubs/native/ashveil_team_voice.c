/* Stand-in for libashveil_team_voice.so, the engine's Team Voice bridge. Requests are accepted and
 * kept (the last type and id); the world tick answers 2 (world connected). */
#include <jni.h>

static jint last_type, last_id;

JNIEXPORT jboolean JNICALL Java_com_Tq_CQ2ClientAndroid_AshveilTeamVoiceBridge_nativeRequest(JNIEnv *env, jclass c, jint type, jint id) {
    last_type = type;
    last_id = id;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_Tq_CQ2ClientAndroid_AshveilTeamVoiceBridge_nativeTick(JNIEnv *env, jclass c) {
    return 2;
}
