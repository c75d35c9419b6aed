/* Stand-in for libSoHelper.so: GetCurrentABI answers 64 on a 64-bit process, else 32. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_Tq_C3Engine_SoHelper_GetCurrentABI(JNIEnv *env, jclass c) {
    return sizeof(void *) == 8 ? 64 : 32;
}
