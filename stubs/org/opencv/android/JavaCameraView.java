/*
 * Stand-in for OpenCV's Android camera view (org.opencv.android, not in the served OpenCV 2.4
 * build); see CameraBridgeViewBase.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

public class JavaCameraView extends CameraBridgeViewBase {

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
