/* Stand-in for libTq.so, which the game loads after the engine; no Java class declares its natives. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
