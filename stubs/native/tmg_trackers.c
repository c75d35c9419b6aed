/* Stand-in for the voice SDK's face/pose tracker and face renderer natives (TMGFaceTracker,
 * TMGPoseTracker, TMGFaceRenderer), loaded with the voice engine (TMGContext). No models: a handle
 * (kept in the object's mHandler) holds the face tracker's params; tracking finds no face (empty
 * array) and no pose (null); rendering with no faces copies the source image to the destination.
 * Calls without a handle answer -1. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define VERSION "standin-tmg-trackers-1.0"

typedef struct {
    jfloat threshold;
    jboolean nonSquareRect;
    jint biggerFaceMode, detInterval, minFaceSize, maxFaceSize;
} handle_t;

static handle_t *get(JNIEnv *env, jobject self) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mHandler", "J");
    return (handle_t *) (intptr_t) (*env)->GetLongField(env, self, f);
}

static jint create(JNIEnv *env, jobject self) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mHandler", "J");
    if ((*env)->GetLongField(env, self, f) != 0) return -1;
    (*env)->SetLongField(env, self, f, (jlong) (intptr_t) calloc(1, sizeof(handle_t)));
    return 0;
}

static jint destroy(JNIEnv *env, jobject self) {
    handle_t *h = get(env, self);
    if (h == NULL) return -1;
    free(h);
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mHandler", "J"), 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGFaceTracker_nativeCreateHandle(JNIEnv *env, jobject self, jstring dir, jstring rel) {
    return create(env, self);
}

JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGFaceTracker_nativeDestroyHandle(JNIEnv *env, jobject self) {
    return destroy(env, self);
}

JNIEXPORT jstring JNICALL Java_com_lorriria_TMG_TMGFaceTracker_nativeGetVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, VERSION);
}

#define PARAM "com/lorriria/TMG/ITMGFaceTracker$TMGFaceTrackerParam"

JNIEXPORT jobject JNICALL Java_com_lorriria_TMG_TMGFaceTracker_nativeGetParam(JNIEnv *env, jobject self) {
    handle_t *h = get(env, self);
    if (h == NULL) return NULL;
    jclass c = (*env)->FindClass(env, PARAM);
    jobject p = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->SetFloatField(env, p, (*env)->GetFieldID(env, c, "threshold", "F"), h->threshold);
    (*env)->SetBooleanField(env, p, (*env)->GetFieldID(env, c, "nonSquareRect", "Z"), h->nonSquareRect);
    (*env)->SetIntField(env, p, (*env)->GetFieldID(env, c, "biggerFaceMode", "I"), h->biggerFaceMode);
    (*env)->SetIntField(env, p, (*env)->GetFieldID(env, c, "detInterval", "I"), h->detInterval);
    (*env)->SetIntField(env, p, (*env)->GetFieldID(env, c, "minFaceSize", "I"), h->minFaceSize);
    (*env)->SetIntField(env, p, (*env)->GetFieldID(env, c, "maxFaceSize", "I"), h->maxFaceSize);
    return p;
}

JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGFaceTracker_nativeSetParam(JNIEnv *env, jobject self, jobject p) {
    handle_t *h = get(env, self);
    if (h == NULL || p == NULL) return -1;
    jclass c = (*env)->GetObjectClass(env, p);
    h->threshold = (*env)->GetFloatField(env, p, (*env)->GetFieldID(env, c, "threshold", "F"));
    h->nonSquareRect = (*env)->GetBooleanField(env, p, (*env)->GetFieldID(env, c, "nonSquareRect", "Z"));
    h->biggerFaceMode = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "biggerFaceMode", "I"));
    h->detInterval = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "detInterval", "I"));
    h->minFaceSize = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "minFaceSize", "I"));
    h->maxFaceSize = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "maxFaceSize", "I"));
    return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_lorriria_TMG_TMGFaceTracker_nativeTrackFace(JNIEnv *env, jobject self, jbyteArray img,
        jint format, jint width, jint height, jint stride, jint orientation) {
    if (get(env, self) == NULL || img == NULL || width <= 0 || height <= 0) return NULL;
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "com/lorriria/TMG/ITMGContext$TMGFaceTrackerFaceInfo"), NULL);
}

JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGFaceTracker_nativeReset(JNIEnv *env, jobject self) {
    return get(env, self) == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGPoseTracker_nativeCreateHandle(JNIEnv *env, jobject self, jstring body,
        jstring bodyBin, jstring pose, jstring poseBin, jstring smoother, jstring smootherBin) {
    return create(env, self);
}

JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGPoseTracker_nativeSetRenderEngine(JNIEnv *env, jobject self, jstring id) {
    return get(env, self) == NULL || id == NULL ? -1 : 0;
}

JNIEXPORT jobject JNICALL Java_com_lorriria_TMG_TMGPoseTracker_nativeTrackPose(JNIEnv *env, jobject self, jbyteArray img,
        jint format, jint width, jint height, jint stride, jint orientation) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGPoseTracker_nativeDestroyHandle(JNIEnv *env, jobject self) {
    return destroy(env, self);
}

JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGFaceRenderer_nativeCreateHandle(JNIEnv *env, jobject self) {
    return create(env, self);
}

JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGFaceRenderer_nativeDestroyHandle(JNIEnv *env, jobject self) {
    return destroy(env, self);
}

/* The asset folder must exist. */
JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGFaceRenderer_nativeLoadAsset(JNIEnv *env, jobject self, jstring dir, jstring rel) {
    if (get(env, self) == NULL || dir == NULL) return -1;
    const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
    struct stat st;
    int ok = stat(s, &st) == 0 && S_ISDIR(st.st_mode);
    (*env)->ReleaseStringUTFChars(env, dir, s);
    return ok ? 0 : -1;
}

JNIEXPORT jstring JNICALL Java_com_lorriria_TMG_TMGFaceRenderer_nativeGetVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, VERSION);
}

JNIEXPORT jint JNICALL Java_com_lorriria_TMG_TMGFaceRenderer_nativeRender(JNIEnv *env, jobject self, jobject dst, jobject src,
        jint format, jint width, jint height, jint orientation, jobjectArray faces) {
    void *d = dst == NULL ? NULL : (*env)->GetDirectBufferAddress(env, dst);
    void *s = src == NULL ? NULL : (*env)->GetDirectBufferAddress(env, src);
    if (get(env, self) == NULL || d == NULL || s == NULL) return -1;
    jlong n = (*env)->GetDirectBufferCapacity(env, src);
    jlong m = (*env)->GetDirectBufferCapacity(env, dst);
    memmove(d, s, (size_t) (n < m ? n : m));
    return 0;
}
