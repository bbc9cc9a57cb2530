/*
 * Stand-in for OpenCV's Android loader API (org.opencv.android, not in the served OpenCV 2.4
 * build): loads the native library "opencv_java" from java.library.path.
 */
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
