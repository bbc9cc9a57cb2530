/*
 * Declares an empty class whose only member is a public no-argument constructor.
 */
package com.dormenix.FaceEngineLib;

public class FaceEngineLib {

  public FaceEngineLib() {
  }

}
