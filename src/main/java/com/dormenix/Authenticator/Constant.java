/*
 * Constant strings naming the face, landmark, smile and head-mouth detector data files.
 */
package com.dormenix.Authenticator;

public interface Constant {
	String FACE_FILE_PATH = "face20151109_mi.xml";
    String LAND_FILE_PATH = "shape_predictor_mi.dat";
    String SMILE_FILE_PATH = "RT-smile1207_mi.bin";
    String HEAD_MOUTH_DETECTOR_FILE_PATH = "HeadMouthDetector_mi.SVM";
}
