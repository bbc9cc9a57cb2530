/*
 * Wraps a native rectangle with four float edges that sits behind a long handle. Each getter and
 * setter passes that handle, plus this wrapper, to a static native call. The object is released
 * through delete, either called directly or from finalize, and it is freed only if this wrapper
 * owns it.
 */
package com.dormenix.FaceEngineLib;

public class DetectionResult {
  /**
   * True while this wrapper must free the native object; it is cleared before the native delete so
   * that a second delete cannot free it again.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DetectionResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DetectionResult obj) {
    // A null wrapper maps to handle 0, the same value that delete treats as already released.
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
        FaceEngineLibJNI.delete_DetectionResult(swigCPtr);
      }
      // The handle is zeroed even when this wrapper does not own it, so the outer check makes
      // every later delete do nothing.
      swigCPtr = 0;
    }
  }

  public DetectionResult() {
    this(FaceEngineLibJNI.new_DetectionResult(), true);
  }

  public void setLeft(float value) {
    FaceEngineLibJNI.DetectionResult_left_set(swigCPtr, this, value);
  }

  public float getLeft() {
    return FaceEngineLibJNI.DetectionResult_left_get(swigCPtr, this);
  }

  public void setRight(float value) {
    FaceEngineLibJNI.DetectionResult_right_set(swigCPtr, this, value);
  }

  public float getRight() {
    return FaceEngineLibJNI.DetectionResult_right_get(swigCPtr, this);
  }

  public void setTop(float value) {
    FaceEngineLibJNI.DetectionResult_top_set(swigCPtr, this, value);
  }

  public float getTop() {
    return FaceEngineLibJNI.DetectionResult_top_get(swigCPtr, this);
  }

  public void setBottom(float value) {
    FaceEngineLibJNI.DetectionResult_bottom_set(swigCPtr, this, value);
  }

  public float getBottom() {
    return FaceEngineLibJNI.DetectionResult_bottom_get(swigCPtr, this);
  }

}
