/*
 * Stand-in for the native game engine libCQ2ClientEn.so: the natives of RelayNative,
 * Cocos2dxHelper and C3JniWebView with plain bodies. It draws nothing; it answers success and
 * keeps what Java hands it, so that the matching getter hands it back:
 *   nativeGetContentText  - the engine's edit text (edit-box result or live edit, IME insert/delete)
 *   nativeGetClientVersion - the "version" of version.dat in the resource folder given to InitResPath
 *   the pay result of nativeChannelCommonSdkOnPay - no engine getter is declared for it, so the tests
 *     declare one (com.Tq.C3Engine.EngineRecord.lastPayResult, test side only)
 * nativeChannelSign, the package signature check, can't verify anything here and always fails.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char g_content[4096];
static char g_resPath[1024];
static char g_token[1024];
static int g_width, g_height, g_versionCode, g_frames, g_inited, g_payResult;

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

#define RELAY(ret, name) JNIEXPORT ret JNICALL Java_com_Tq_C3Engine_RelayNative_##name

/* ---- engine life ---- */
RELAY(jint, InitC3Engine)(JNIEnv *env, jclass c, jint w, jint h, jstring resPath, jint versionCode, jobject app) {
    g_width = w; g_height = h; g_versionCode = versionCode; g_frames = 0; g_inited = 1;
    return 1;
}
RELAY(void, ResizeC3Engine)(JNIEnv *env, jclass c, jint w, jint h) { g_width = w; g_height = h; }
RELAY(void, RenderC3Engine)(JNIEnv *env, jclass c) { if (g_inited) g_frames++; }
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
RELAY(void, nativeChannelCommonSdkOnLogin)(JNIEnv *env, jclass c, jint r, jstring a, jstring b, jstring d, jstring e) {}
RELAY(void, nativeChannelCommonSdkLogout)(JNIEnv *env, jclass c) {}
RELAY(void, nativeChannelCommonSdkOnLogout)(JNIEnv *env, jclass c, jint result) {}
RELAY(void, nativeChannelCommonSdkOnSwitchAccount)(JNIEnv *env, jclass c, jint r, jstring a, jstring b, jstring d, jstring e) {}
RELAY(void, nativeChannelCommonSdkBinds)(JNIEnv *env, jclass c, jstring info) {}
RELAY(void, nativeChannelCommonSdkOnPay)(JNIEnv *env, jclass c, jint result) { g_payResult = result; }
RELAY(void, nativeChannelCommonSdkOnExtraData)(JNIEnv *env, jclass c, jint result, jstring data) {}
RELAY(void, nativeSetDemandPack)(JNIEnv *env, jclass c, jstring pack, jlong total, jlong down, jint state) {}

JNIEXPORT jint JNICALL Java_com_Tq_C3Engine_EngineRecord_lastPayResult(JNIEnv *env, jclass c) { return g_payResult; }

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
JNIEXPORT void JNICALL Java_com_c3_browser_C3JniWebView_OnCapScreen(JNIEnv *env, jclass c, jint handle, jobject bitmap) {}
