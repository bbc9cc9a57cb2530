/*
 * Stand-in for OpenCV's Android camera bridge (org.opencv.android, not in the served OpenCV 2.4
 * build). The camera is a device that cannot be had here: the view shows nothing and delivers no
 * frames; it only keeps the settings and the listener it is given.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView {

    protected CvCameraViewListener2 mListener;
    protected int mMaxWidth;
    protected int mMaxHeight;
    protected boolean mEnabled;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    public void setMaxFrameSize(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public void enableView() {
        mEnabled = true;
    }

    public void disableView() {
        mEnabled = false;
    }

    public void disableFpsMeter() {
    }

    public interface CvCameraViewListener2 {

        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {

        Mat rgba();

        Mat gray();
    }
}
