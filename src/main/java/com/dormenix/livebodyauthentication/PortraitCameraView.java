/*
 * A camera preview view that takes all its behavior from OpenCV's JavaCameraView and only forwards
 * the constructor used when inflating from XML.
 */
package com.dormenix.livebodyauthentication;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.android.JavaCameraView;

/**
 * 竖屏的摄像头预览
 */
public class PortraitCameraView extends JavaCameraView {

    public PortraitCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
