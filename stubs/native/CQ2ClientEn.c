/*
 * Stand-in for the native game engine libCQ2ClientEn.so: the natives of RelayNative,
 * Cocos2dxHelper and C3JniWebView with plain bodies. It draws nothing; it answers success and
 * keeps what Java hands it, so that the matching getter hands it back:
 *   nativeGetContentText  - the engine's edit text (edit-box result or live edit, IME insert/delete)
 *   nativeGetClientVersion - the "version" of version.dat in the resource folder given to InitResPath
 * and keeps, where the game declares no getter, what these natives were last handed, read back by
 * the test-side getters of com.Tq.C3Engine.EngineRecord (Java_com_Tq_C3Engine_EngineRecord_*):
 *   nativeChannelCommonSdkOnLogin / OnSwitchAccount - result and the four strings, each native its own
 *     record (the game's sign-in hands 1, the account, the app id, the proof, "")
 *   nativeSetUnionToken - the token
 *   nativeSetDemandPack - pack name, total bytes, received bytes, state
 *   nativeChannelCommonSdkOnPay - the pay result
 *   RenderC3Engine - on the thread that last ran InitC3Engine, the smallest gap in ms between two
 *     draws since the last read
 *   C3JniWebView.OnCapScreen - the width and height of the captured image
 * nativeChannelSign, the package signature check, can't verify anything here and always fails.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static char g_content[4096];
static char g_resPath[1024];
static char g_token[1024];
static int g_width, g_height, g_versionCode, g_frames, g_inited, g_payResult;
/* what nativeChannelCommonSdkOnLogin / OnSwitchAccount were last handed, named as RelayNative names them */
struct account { int result; char userId[256], userName[256], age[1024], sex[1024]; };
static struct account g_login, g_switch;
static char g_demandPack[256];
static jlong g_demandTotal, g_demandDown;
static int g_demandState;
static pthread_t g_renderThread;
static jlong g_lastDraw, g_minGap = -1;
static int g_capWidth, g_capHeight;

static void keep(JNIEnv *env, jstring s, char *dst, size_t cap) {
    if (s == NULL) { dst[0] = 0; return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    strncpy(dst, c, cap - 1);
    dst[cap - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void keepBytes(JNIEnv *env, jbyteArray b, char *dst, size_t cap) {
    jsize n = b == NULL ? 0 : (*env)->GetArrayLength(env, b);
    if ((size_t) n > cap - 1) n = (jsize) (cap - 1);
    if (n > 0) (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) dst);
    dst[n] = 0;
}

static void keepAccount(JNIEnv *env, struct account *a, jint r, jstring id, jstring name, jstring age, jstring sex) {
    a->result = r;
    keep(env, id, a->userId, sizeof a->userId);
    keep(env, name, a->userName, sizeof a->userName);
    keep(env, age, a->age, sizeof a->age);
    keep(env, sex, a->sex, sizeof a->sex);
}

#define RELAY(ret, name) JNIEXPORT ret JNICALL Java_com_Tq_C3Engine_RelayNative_##name

/* ---- engine life ---- */
RELAY(jint, InitC3Engine)(JNIEnv *env, jclass c, jint w, jint h, jstring resPath, jint versionCode, jobject app) {
    g_width = w; g_height = h; g_versionCode = versionCode; g_frames = 0; g_inited = 1;
    g_renderThread = pthread_self(); g_lastDraw = 0;
    return 1;
}
RELAY(void, ResizeC3Engine)(JNIEnv *env, jclass c, jint w, jint h) { g_width = w; g_height = h; }
RELAY(void, RenderC3Engine)(JNIEnv *env, jclass c) {
    if (g_inited) g_frames++;
    if (!g_inited || !pthread_equal(pthread_self(), g_renderThread)) return;
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    jlong now = (jlong) t.tv_sec * 1000 + t.tv_nsec / 1000000;
    if (g_lastDraw != 0 && (g_minGap < 0 || now - g_lastDraw < g_minGap)) g_minGap = now - g_lastDraw;
    g_lastDraw = now;
}
RELAY(void, DestroyC3Engine)(JNIEnv *env, jclass c) { g_inited = 0; }
RELAY(void, InitResPath)(JNIEnv *env, jclass c, jstring resPath, jstring packName) { keep(env, resPath, g_resPath, sizeof g_resPath); }
RELAY(jstring, nativeGetClientVersion)(JNIEnv *env, jclass c) {
    char path[1100], line[256], version[256] = "";
    snprintf(path, sizeof path, "%s/version.dat", g_resPath);
    FILE *f = g_resPath[0] ? fopen(path, "r") : NULL;
    if (f != NULL) {
        while (fgets(line, sizeof line, f) != NULL) {
            if (strncmp(line, "version=", 8) == 0) {
                strncpy(version, line + 8, sizeof version - 1);
                version[strcspn(version, "\r\n")] = 0;
                break;
            }
        }
        fclose(f);
    }
    return (*env)->NewStringUTF(env, version);
}
RELAY(void, nativeSetSafeRect)(JNIEnv *env, jclass c, jint l, jint t, jint r, jint b) {}
RELAY(void, nativeOnPause)(JNIEnv *env, jclass c) {}
RELAY(void, nativeOnResume)(JNIEnv *env, jclass c) {}

/* ---- input ---- */
RELAY(void, OnTouchBegin)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id) {}
RELAY(void, OnTouchMove)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id) {}
RELAY(void, OnTouchEnd)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id) {}
RELAY(void, nativeTouchesBegin)(JNIEnv *env, jclass c, jint i, jintArray x, jfloatArray y, jfloatArray z) {}
RELAY(void, nativeTouchesMove)(JNIEnv *env, jclass c, jint i, jintArray x, jfloatArray y, jfloatArray z) {}
RELAY(void, nativeTouchesEnd)(JNIEnv *env, jclass c, jint i, jintArray x, jfloatArray y, jfloatArray z) {}
RELAY(void, nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray x, jfloatArray y, jfloatArray z) {}
RELAY(void, nativeInsertText)(JNIEnv *env, jclass c, jstring text) {
    char add[1024];
    keep(env, text, add, sizeof add);
    strncat(g_content, add, sizeof g_content - strlen(g_content) - 1);
}
RELAY(void, nativeDeleteBackward)(JNIEnv *env, jclass c) {
    size_t n = strlen(g_content);
    while (n > 0 && (g_content[n - 1] & 0xC0) == 0x80) n--; /* UTF-8 continuation bytes */
    if (n > 0) n--;
    g_content[n] = 0;
}
RELAY(jstring, nativeGetContentText)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g_content); }

/* ---- channel SDK results and account data ---- */
RELAY(void, nativeReceiveRegister)(JNIEnv *env, jclass c, jstring account) {}
RELAY(void, nativeSetUnionToken)(JNIEnv *env, jclass c, jstring token) { keep(env, token, g_token, sizeof g_token); }
RELAY(void, nativeSendLoginInfoToServer)(JNIEnv *env, jclass c, jstring channelId) {}
RELAY(void, nativeSendReceiptDataToServer)(JNIEnv *env, jclass c, jstring receipt, jstring transactionId) {}
RELAY(void, nativeUpdateEmoneyUI)(JNIEnv *env, jclass c) {}
RELAY(void, nativeUpdateEmoneyInfo)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jstring e, jdouble inc) {}
RELAY(jint, nativeChannelSign)(JNIEnv *env, jclass c, jobject context) { return 0; }
RELAY(void, nativeChannelCommonSdkInit)(JNIEnv *env, jclass c, jint result) {}
RELAY(void, nativeChannelCommonSdkExit)(JNIEnv *env, jclass c) {}
RELAY(void, nativeChannelCommonSdkOnInit)(JNIEnv *env, jclass c, jint result) {}
RELAY(void, nativeChannelCommonSdkLogin)(JNIEnv *env, jclass c) {}
RELAY(void, nativeChannelCommonSdkLoginTpy)(JNIEnv *env, jclass c, jint result) {}
RELAY(void, nativeChannelCommonSdkOnLogin)(JNIEnv *env, jclass c, jint r, jstring a, jstring b, jstring d, jstring e) {
    keepAccount(env, &g_login, r, a, b, d, e);
}
RELAY(void, nativeChannelCommonSdkLogout)(JNIEnv *env, jclass c) {}
RELAY(void, nativeChannelCommonSdkOnLogout)(JNIEnv *env, jclass c, jint result) {}
RELAY(void, nativeChannelCommonSdkOnSwitchAccount)(JNIEnv *env, jclass c, jint r, jstring a, jstring b, jstring d, jstring e) {
    keepAccount(env, &g_switch, r, a, b, d, e);
}
RELAY(void, nativeChannelCommonSdkBinds)(JNIEnv *env, jclass c, jstring info) {}
RELAY(void, nativeChannelCommonSdkOnPay)(JNIEnv *env, jclass c, jint result) { g_payResult = result; }
RELAY(void, nativeChannelCommonSdkOnExtraData)(JNIEnv *env, jclass c, jint result, jstring data) {}
RELAY(void, nativeSetDemandPack)(JNIEnv *env, jclass c, jstring pack, jlong total, jlong down, jint state) {
    keep(env, pack, g_demandPack, sizeof g_demandPack);
    g_demandTotal = total; g_demandDown = down; g_demandState = state;
}

/* ---- test-side getters (com.Tq.C3Engine.EngineRecord) ---- */
#define RECORD(ret, name) JNIEXPORT ret JNICALL Java_com_Tq_C3Engine_EngineRecord_##name
RECORD(jint, lastPayResult)(JNIEnv *env, jclass c) { return g_payResult; }
RECORD(jint, loginResult)(JNIEnv *env, jclass c) { return g_login.result; }
RECORD(jstring, loginUserId)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g_login.userId); }
RECORD(jstring, loginUserName)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g_login.userName); }
RECORD(jstring, loginAge)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g_login.age); }
RECORD(jint, switchResult)(JNIEnv *env, jclass c) { return g_switch.result; }
RECORD(jstring, switchUserId)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g_switch.userId); }
RECORD(jstring, switchAge)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g_switch.age); }
RECORD(jstring, unionToken)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g_token); }
RECORD(jstring, demandPackName)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g_demandPack); }
RECORD(jlong, demandPackTotal)(JNIEnv *env, jclass c) { return g_demandTotal; }
RECORD(jlong, demandPackReceived)(JNIEnv *env, jclass c) { return g_demandDown; }
RECORD(jint, demandPackState)(JNIEnv *env, jclass c) { return g_demandState; }
RECORD(jlong, minFrameGap)(JNIEnv *env, jclass c) { jlong g = g_minGap; g_minGap = -1; return g; }
RECORD(jint, capScreenWidth)(JNIEnv *env, jclass c) { return g_capWidth; }
RECORD(jint, capScreenHeight)(JNIEnv *env, jclass c) { return g_capHeight; }

/* ---- Cocos2dxHelper: the edit box's text ---- */
JNIEXPORT void JNICALL Java_com_Tq_C3Engine_Cocos2dxHelper_nativeSetApkPath(JNIEnv *env, jclass c, jstring apkPath) {}
JNIEXPORT void JNICALL Java_com_Tq_C3Engine_Cocos2dxHelper_nativeSetEditTextDialogResult(JNIEnv *env, jclass c, jbyteArray b) {
    keepBytes(env, b, g_content, sizeof g_content);
}
JNIEXPORT void JNICALL Java_com_Tq_C3Engine_Cocos2dxHelper_nativeChangeEditText(JNIEnv *env, jclass c, jbyteArray b) {
    keepBytes(env, b, g_content, sizeof g_content);
}

/* ---- C3JniWebView: the in-game browser's callbacks ---- */
JNIEXPORT void JNICALL Java_com_c3_browser_C3JniWebView_BrowserDestroy(JNIEnv *env, jclass c, jint handle) {}
JNIEXPORT void JNICALL Java_com_c3_browser_C3JniWebView_NotifyJSListener(JNIEnv *env, jclass c, jint handle, jint v1, jint v2) {}
JNIEXPORT void JNICALL Java_com_c3_browser_C3JniWebView_OnCapScreen(JNIEnv *env, jclass c, jint handle, jobject bitmap) {
    jclass b = bitmap == NULL ? NULL : (*env)->GetObjectClass(env, bitmap);
    g_capWidth = b == NULL ? 0 : (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, b, "getWidth", "()I"));
    g_capHeight = b == NULL ? 0 : (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, b, "getHeight", "()I"));
}
