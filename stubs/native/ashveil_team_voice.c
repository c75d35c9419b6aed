/* Stand-in for libashveil_team_voice.so, the engine's Team Voice bridge. The stand-in world has one
 * team (team-1) with the player (player-1) in it. Requests are kept (the last type and id); a JOIN is
 * answered at once through the bridge's receive(byte[]) with a GRANTED packet (TeamVoicePacket): the
 * team room's URL on the voice stand-in (standin.server.TeamVoiceRoutes) and a ticket
 * "<room>.<identity>.<signature>" the room checks. The world tick answers 2 (world connected). */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define ROOM "team-1"
#define PLAYER "player-1"
#define ROOM_URL "ws://127.0.0.1:18081/" ROOM

static jint last_type, last_id;

/* FNV-1a over the key and "<room>.<identity>", as TeamVoiceRoutes.signature computes it. */
static unsigned int signature(const char *text) {
    const char *key = "standin-team-voice:";
    unsigned int hash = 2166136261u;
    for (const char *p = key; *p; p++) hash = (hash ^ (unsigned char) *p) * 16777619u;
    for (const char *p = text; *p; p++) hash = (hash ^ (unsigned char) *p) * 16777619u;
    return hash;
}

static void grant(JNIEnv *env, jclass bridge, jint id) {
    char token[128], packet[512];
    int url_length = (int) strlen(ROOM_URL);
    snprintf(token, sizeof token, "%s.%s.%08x", ROOM, PLAYER, signature(ROOM "." PLAYER));
    int length = 7 + url_length + (int) strlen(token);
    packet[0] = 1;
    for (int i = 0; i < 4; i++) packet[1 + i] = (char) ((unsigned int) id >> (8 * i));
    packet[5] = (char) (url_length & 0xff);
    packet[6] = (char) (url_length >> 8);
    memcpy(packet + 7, ROOM_URL, url_length);
    memcpy(packet + 7 + url_length, token, strlen(token));
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) packet);
    jmethodID receive = (*env)->GetStaticMethodID(env, bridge, "receive", "([B)V");
    if (receive != NULL) (*env)->CallStaticVoidMethod(env, bridge, receive, bytes);
    (*env)->DeleteLocalRef(env, bytes);
}

JNIEXPORT jboolean JNICALL Java_com_Tq_CQ2ClientAndroid_AshveilTeamVoiceBridge_nativeRequest(JNIEnv *env, jclass c, jint type, jint id) {
    last_type = type;
    last_id = id;
    if (type == 1) grant(env, c, id);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_Tq_CQ2ClientAndroid_AshveilTeamVoiceBridge_nativeTick(JNIEnv *env, jclass c) {
    return 2;
}
