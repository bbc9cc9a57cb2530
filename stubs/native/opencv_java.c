/*
 * Stand-in for libopencv_java, OpenCV's native part, which the app loads by name
 * (OpenCVLoader.initDebug, LiveBodyAuthenticationActivity.loadSoFiles). The Java classes of
 * org.opencv.core, imgproc and highgui come from the served OpenCV 2.4 build; their native
 * methods are reached only from camera frames, and the camera stand-in delivers none, so nothing
 * more is defined here. Built by the pom with the machine's gcc into target/native.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
