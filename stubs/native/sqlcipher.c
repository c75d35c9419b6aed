/* Stand-in for SQLCipher's native library libsqlcipher.so. The Java stand-in in
 * stubs/java/net/zetetic runs on Android's own SQLite, so this library only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
