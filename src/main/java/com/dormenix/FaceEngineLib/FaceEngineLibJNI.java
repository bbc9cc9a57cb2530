/*
 * Declares the static native entry points that DetectionResult and FaceEngine forward to. None of
 * them has a Java body, so each must be bound to a native implementation before its first call;
 * otherwise the call throws UnsatisfiedLinkError.
 */
package com.dormenix.FaceEngineLib;

public class FaceEngineLibJNI {
  /**
   * A new_ method returns a fresh native object as a long handle, and the matching delete_ takes
   * that handle back; the wrappers call delete_ only while they own the handle.
   */
  public final static native long new_DetectionResult();
  public final static native void delete_DetectionResult(long jarg1);
  /**
   * Field accessors take the handle first and the wrapper second, then the value to store for a
   * setter.
   */
  public final static native void DetectionResult_left_set(long jarg1, DetectionResult jarg1_, float jarg2);
  public final static native float DetectionResult_left_get(long jarg1, DetectionResult jarg1_);
  public final static native void DetectionResult_right_set(long jarg1, DetectionResult jarg1_, float jarg2);
  public final static native float DetectionResult_right_get(long jarg1, DetectionResult jarg1_);
  public final static native void DetectionResult_top_set(long jarg1, DetectionResult jarg1_, float jarg2);
  public final static native float DetectionResult_top_get(long jarg1, DetectionResult jarg1_);
  public final static native void DetectionResult_bottom_set(long jarg1, DetectionResult jarg1_, float jarg2);
  public final static native float DetectionResult_bottom_get(long jarg1, DetectionResult jarg1_);
  /**
   * jarg1 to jarg4 are the rgbbin, ir, detect and keypointer paths, in FaceEngine's constructor
   * order.
   */
  public final static native long new_FaceEngine(String jarg1, String jarg2, String jarg3, String jarg4);
  public final static native void delete_FaceEngine(long jarg1);
  /**
   * jarg5 is the far-face flag; jarg6 and jarg6_ are the box's handle and its wrapper, and a null
   * box arrives as 0.
   */
  public final static native int FaceEngine_checkFaceAvalability(long jarg1, FaceEngine jarg1_, byte[] jarg2, int jarg3, int jarg4, boolean jarg5, long jarg6, DetectionResult jarg6_);
  public final static native int FaceEngine_checkEyeAction(long jarg1, FaceEngine jarg1_, byte[] jarg2, int jarg3, int jarg4);
  public final static native int FaceEngine_checkSmile(long jarg1, FaceEngine jarg1_, byte[] jarg2, int jarg3, int jarg4);
  /**
   * The only check declared with a float return type.
   */
  public final static native float FaceEngine_checkHeadOrientation(long jarg1, FaceEngine jarg1_, byte[] jarg2, int jarg3, int jarg4);
  public final static native int FaceEngine_checkMouth(long jarg1, FaceEngine jarg1_, byte[] jarg2, int jarg3, int jarg4);
  public final static native int FaceEngine_checkLeftProfile(long jarg1, FaceEngine jarg1_, byte[] jarg2, int jarg3, int jarg4);
  public final static native int FaceEngine_checkRightProfile(long jarg1, FaceEngine jarg1_, byte[] jarg2, int jarg3, int jarg4);
  /**
   * These getters return a bare handle, which FaceEngine wraps as an owned DetectionResult.
   */
  public final static native long FaceEngine_get_Eye_blinking_first_detected_face_bbox(long jarg1, FaceEngine jarg1_);
  /**
   * The box setters take the box as a handle and a wrapper, in the same pattern as jarg6 above.
   */
  public final static native void FaceEngine_set_Eye_blinking_first_detected_face_bbox(long jarg1, FaceEngine jarg1_, long jarg2, DetectionResult jarg2_);
  public final static native long FaceEngine_get_Head_orientation_first_detected_face_bbox(long jarg1, FaceEngine jarg1_);
  public final static native void FaceEngine_set_Head_orientation_first_detected_face_bbox(long jarg1, FaceEngine jarg1_, long jarg2, DetectionResult jarg2_);
  public final static native long FaceEngine_get_Smiling_first_detected_face_bbox(long jarg1, FaceEngine jarg1_);
  public final static native void FaceEngine_set_Smiling_first_detected_face_bbox(long jarg1, FaceEngine jarg1_, long jarg2, DetectionResult jarg2_);
  /**
   * Each threshold setter takes the engine handle, its wrapper and one float, and returns nothing.
   */
  public final static native void FaceEngine_setFacialOverlappingThresholdAcrossTests(long jarg1, FaceEngine jarg1_, float jarg2);
  public final static native void FaceEngine_setFacialOverlappingThresholdOfSmileTest(long jarg1, FaceEngine jarg1_, float jarg2);
  public final static native void FaceEngine_setFacialOverlappingThresholdOfEyeblinkTest(long jarg1, FaceEngine jarg1_, float jarg2);
  public final static native void FaceEngine_setFacialOverlappingThresholdOfHeadshakingTest(long jarg1, FaceEngine jarg1_, float jarg2);
}
