/*
 * Stand-in for OpenCV's Android loader API (org.opencv.android, not in the served OpenCV 2.4
 * build): the result of loading OpenCV.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {

    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
