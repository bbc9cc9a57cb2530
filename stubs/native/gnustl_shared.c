/*
 * Stand-in for libgnustl_shared, the C++ runtime that the face SDK's native libraries were linked
 * against. The app only loads it by name (LiveBodyAuthenticationActivity.loadSoFiles) and calls
 * nothing in it. Built by the pom with the machine's gcc into target/native.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
