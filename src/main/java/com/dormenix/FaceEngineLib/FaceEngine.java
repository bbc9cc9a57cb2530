/*
 * Wraps a native engine built from four path strings and forwards each check to a static native
 * method. Each call passes the engine handle, this wrapper, the image bytes, the width and the
 * height, and returns the native result unchanged. Three stored first-detected face boxes can be
 * read or replaced as DetectionResult handles, and four overlap thresholds can be set on the
 * engine. After delete the handle is 0, and that 0 is what every later call sends to native code.
 */
package com.dormenix.FaceEngineLib;

public class FaceEngine {
  /**
   * Set by the public constructor, so delete or finalization frees the native engine only once.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected FaceEngine(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceEngine obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FaceEngineLibJNI.delete_FaceEngine(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The four paths reach the native constructor in the same argument order, and the handle it
   * returns is owned by this wrapper.
   */
  public FaceEngine(String rgbbin_path, String ir_path, String detect_path, String keypointer_path) {
    this(FaceEngineLibJNI.new_FaceEngine(rgbbin_path, ir_path, detect_path, keypointer_path), true);
  }

  /**
   * bbox is sent both as its handle and as the object itself; a null bbox becomes handle 0 through
   * getCPtr. Keeping the object as an argument keeps it reachable for the length of the native
   * call.
   */
  public int checkFaceAvalability(byte[] vis_Data, int vis_w, int vis_h, boolean bEliminateFarFaces, DetectionResult bbox) {
    return FaceEngineLibJNI.FaceEngine_checkFaceAvalability(swigCPtr, this, vis_Data, vis_w, vis_h, bEliminateFarFaces, DetectionResult.getCPtr(bbox), bbox);
  }

  public int checkEyeAction(byte[] vis_Data, int vis_w, int vis_h) {
    return FaceEngineLibJNI.FaceEngine_checkEyeAction(swigCPtr, this, vis_Data, vis_w, vis_h);
  }

  public int checkSmile(byte[] vis_Data, int vis_w, int vis_h) {
    return FaceEngineLibJNI.FaceEngine_checkSmile(swigCPtr, this, vis_Data, vis_w, vis_h);
  }

  /**
   * This is the only check that returns a float instead of an int, and the native value is passed
   * through unchanged.
   */
  public float checkHeadOrientation(byte[] vis_Data, int vis_w, int vis_h) {
    return FaceEngineLibJNI.FaceEngine_checkHeadOrientation(swigCPtr, this, vis_Data, vis_w, vis_h);
  }

  public int checkMouth(byte[] vis_Data, int vis_w, int vis_h) {
    return FaceEngineLibJNI.FaceEngine_checkMouth(swigCPtr, this, vis_Data, vis_w, vis_h);
  }

  public int checkLeftProfile(byte[] vis_Data, int vis_w, int vis_h) {
    return FaceEngineLibJNI.FaceEngine_checkLeftProfile(swigCPtr, this, vis_Data, vis_w, vis_h);
  }

  public int checkRightProfile(byte[] vis_Data, int vis_w, int vis_h) {
    return FaceEngineLibJNI.FaceEngine_checkRightProfile(swigCPtr, this, vis_Data, vis_w, vis_h);
  }

  /**
   * Each call wraps the returned handle in a new owning DetectionResult, so calling delete on that
   * result frees the native object it refers to.
   */
  public DetectionResult get_Eye_blinking_first_detected_face_bbox() {
    return new DetectionResult(FaceEngineLibJNI.FaceEngine_get_Eye_blinking_first_detected_face_bbox(swigCPtr, this), true);
  }

  /**
   * The box is sent by handle, so a null value sends 0.
   */
  public void set_Eye_blinking_first_detected_face_bbox(DetectionResult value) {
    FaceEngineLibJNI.FaceEngine_set_Eye_blinking_first_detected_face_bbox(swigCPtr, this, DetectionResult.getCPtr(value), value);
  }

  public DetectionResult get_Head_orientation_first_detected_face_bbox() {
    return new DetectionResult(FaceEngineLibJNI.FaceEngine_get_Head_orientation_first_detected_face_bbox(swigCPtr, this), true);
  }

  public void set_Head_orientation_first_detected_face_bbox(DetectionResult value) {
    FaceEngineLibJNI.FaceEngine_set_Head_orientation_first_detected_face_bbox(swigCPtr, this, DetectionResult.getCPtr(value), value);
  }

  public DetectionResult get_Smiling_first_detected_face_bbox() {
    return new DetectionResult(FaceEngineLibJNI.FaceEngine_get_Smiling_first_detected_face_bbox(swigCPtr, this), true);
  }

  public void set_Smiling_first_detected_face_bbox(DetectionResult value) {
    FaceEngineLibJNI.FaceEngine_set_Smiling_first_detected_face_bbox(swigCPtr, this, DetectionResult.getCPtr(value), value);
  }

  /**
   * None of the threshold setters checks its float in Java; each value goes straight to the
   * engine.
   */
  public void setFacialOverlappingThresholdAcrossTests(float thre) {
	    FaceEngineLibJNI.FaceEngine_setFacialOverlappingThresholdAcrossTests(swigCPtr, this, thre);
  }
  
  public void setFacialOverlappingThresholdOfSmileTest(float thre) {
	    FaceEngineLibJNI.FaceEngine_setFacialOverlappingThresholdOfSmileTest(swigCPtr, this, thre);
  }
  
  public void setFacialOverlappingThresholdOfEyeblinkTest(float thre) {
	    FaceEngineLibJNI.FaceEngine_setFacialOverlappingThresholdOfEyeblinkTest(swigCPtr, this, thre);
  }
  
  public void setFacialOverlappingThresholdOfHeadshakingTest(float thre) {
	    FaceEngineLibJNI.FaceEngine_setFacialOverlappingThresholdOfHeadshakingTest(swigCPtr, this, thre);
  }
}
