/*
 * Stand-in for libFaceEngineLib, the face SDK's detection engine, which the app loads by name
 * (LiveBodyAuthenticationActivity.loadSoFiles). Its entry points (FaceEngineLibJNI) are called
 * only after the SDK's licence check passes, and that check's stand-in always refuses, so nothing
 * more is defined here. Built by the pom with the machine's gcc into target/native.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
