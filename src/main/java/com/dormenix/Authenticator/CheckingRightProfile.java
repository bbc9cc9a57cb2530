/*
 * Runs a right-profile liveness step on camera frames, using checker state inherited from the base
 * class. Once preparingToEnterTheTest reports ready, an outer loop waits for checkFaceAvalability
 * to return 1. It then captures a still and prompts for the right profile, and an inner loop reads
 * checkRightProfile each frame. A frame whose truncated result is 1 starts timer2, any other frame
 * stops it, and the test passes when isTimeOut2 reports true. Too-small or missing faces, the stop
 * flags and the no-face timer can also end the loops, and the inherited iCheckingResult is
 * returned.
 */
package com.dormenix.Authenticator;

import android.util.Log;

import com.dormenix.FaceEngineLib.DetectionResult;

public class CheckingRightProfile extends AbstractActionChecker{
    private String TAG = "CheckingRightProfile";
    /**
     * Cleared on each call; it is set once timer2 times out, which ends the inner loop.
     */
    private boolean isRightProfile = false;

    CheckingRightProfile(LiveBodyAuthenticator objTliveBodydetection){
        super(objTliveBodydetection);
    }
    public void setFacialOverlappingThreshold(float FacialOverlappingThreshold) {
        // Uses the engine's head-shaking overlap setter, the same one the head-shake and
        // left-profile checkers call.
        getFaceEngine().setFacialOverlappingThresholdOfHeadshakingTest(FacialOverlappingThreshold);
    }
    public int checkRightProfileOrientation(boolean isTheFirst, int WaitingTime){
        Log.i(TAG, "checkRightProfileOrientation ~ isTheFirst = " + Boolean.toString(isTheFirst)+" : WaitingTime = " +Integer.toString(WaitingTime));
        int continuousNoFaceNumberForChecking;

        float rightProfileThreshold;
        int NoFaceDetectionThreshold,TotalNumberOfPassedTests;
        NoFaceDetectionThreshold = Integer.valueOf(getFaceConfigProperties().getProperty("NoFaceDetectionThreshold", Integer.toString(i_NoFaceDetectionThreshold)));
        // Read from the face config as strings with inherited defaults; a non-numeric value makes
        // valueOf throw NumberFormatException.
        TotalNumberOfPassedTests= Integer.valueOf(getFaceConfigProperties().getProperty("TotalNumberOfPassedRightProfileTests", Integer.toString(i_PassedRightProfileThreshold)));
        rightProfileThreshold= Float.valueOf(getFaceConfigProperties().getProperty("RightProfileThreshold", Float.toString(f_RightProfileThreshold)));
        isRightProfile=false;

        // 1 means ready; -2 becomes FACE_NOT_FOUND, any other value becomes START_FAIL, and the
        // frame loops are skipped.
        int preparation = preparingToEnterTheTest();
        if(preparation==1) {
            boolean isReady2 = false;
            int continuousNoFaceNumber = 0;
            while (isReady2==false &&(stopAllThread == false) &&(hasTimerFired==false) &&(isRightProfile==false)) {
                    final byte[] ShapedColorImage = getGrayImage();
                    DetectionResult face = new DetectionResult();
                    int facial_score = getFaceEngine().checkFaceAvalability(ShapedColorImage, getImageWidth(), getImageHeight(), isTheFirst, face);

                    // -3 is only logged; it then reaches the final else and shows and speaks "No
                    // face detected", like any score other than -2 or 1.
                    if (facial_score == -3) {
                        Log.i("Right profile checking", "Head out of frame1");
                    }
                    if (facial_score == -2) { //lac or multiple face found or system error
                        face_availability_check_failed_during_testing_time();
                        isRightProfile = false;
                        break;
                    } else if (facial_score == 1) {
                        // With isReady2 set, the outer loop ends once the inner loop returns, so
                        // the face gate passes once per call.
                        isReady2 = true;
                        String saved_filename="TurnRight_test.jpg";
                        captureImage(saved_filename);
                        show_instructions_of_the_test_to_user("Please shake your right profile");
                        speak_instructions_of_the_test_to_user("Please shake your right profile");
                        continuousNoFaceNumberForChecking = 0;
                        while (!isRightProfile && (stopAllThread == false) && (hasTimerFired == false)) {
                            byte[] NormalizedColorImage = getGrayImage();
                            float currentHeadAngle = getFaceEngine().checkRightProfile(NormalizedColorImage, getImageWidth(), getImageHeight());

                            // A frame that is not NOFACE stops the no-face timer and resets its
                            // run count; isTimeOut is consulted only inside the NOFACE branch.
                            if(currentHeadAngle != NOFACE)
                            {
                                stopTimer();//stop it
                                continuousNoFaceNumberForChecking = 0;
                            }

                            // continuousNoFaceNumber counts consecutive FACE_TOO_SMALL results
                            // despite its name.
                            if(currentHeadAngle != FACE_TOO_SMALL)
                            {
                                continuousNoFaceNumber = 0;
                            }

                            if (currentHeadAngle == FACE_TOO_SMALL) {
                                ++continuousNoFaceNumber;
                                // Fails with FACE_NOT_FOUND after MAX_CONTI_FAIL_NO such frames in
                                // a row, but only when the isFirst field is false.
                                if(!isFirst && continuousNoFaceNumber>=MAX_CONTI_FAIL_NO)
                                {
                                    iCheckingResult = FACE_NOT_FOUND;
                                    break;
                                }
                                show_instructions_of_the_test_to_user("Face too small");
                            } else if (currentHeadAngle == TOOMANYFACE) {
                                // multiple faces: no instruction shown
                            } else if (currentHeadAngle == NOFACE) {
                                ++continuousNoFaceNumberForChecking;
                                startTimer(500);
                                Log.i("checkRightOrientation", "continuousNoFaceNumber: " + Integer.toString(continuousNoFaceNumberForChecking));
                                // The counter must exceed 5, so the message first appears on the
                                // sixth no-face frame in a row.
                                if (continuousNoFaceNumberForChecking > 5)
                                    show_instructions_of_the_test_to_user("No face detected");
                                if (isTimeOut()) {
                                    stopTimer();
                                    iCheckingResult = FACE_NOT_FOUND;
                                    break;
                                }
                            } else {
                                show_instructions_of_the_test_to_user("Please shake your right profile");
                            }
                            // The cast truncates toward zero: 1.7 becomes 1 and counts as the
                            // profile, while 0.9 becomes 0 and stops timer2.
                            int currentHeadAngle1 = (int) currentHeadAngle;
                            Log.i("rightProfile", "currentHeadAngle="+Integer.toString(currentHeadAngle1));
                            // passes once the right profile is held until timer2 fires
                            if (currentHeadAngle1 == 1) {
                                startTimer2(80);
                            }
                              else {
                                stopTimer2();
                            }
                            // test_passed_successfully runs at most once per call, because setting
                            // isRightProfile ends the inner loop and isReady2 ends the outer one.
                            if (isTimeOut2()) {
                                isRightProfile = true;
                                test_passed_successfully();
                                Log.i(TAG, "Right profile shaking test passed");
                            }
                        }
                        // A FACE_NOT_FOUND set in the inner loop also leaves the outer loop.
                        if(iCheckingResult==FACE_NOT_FOUND)
                            break;
                    }
                    else{
                        show_instructions_of_the_test_to_user("No face detected");
                        speak_instructions_of_the_test_to_user("No face detected");
                    }
            }

        }
        else if(preparation==-2)
            iCheckingResult=FACE_NOT_FOUND;
        else
            iCheckingResult = START_FAIL;

        // The countdown is stopped on every exit path before returning.
        stopTimerCountingdown();
        // Returns iCheckingResult; this method sets it only to FACE_NOT_FOUND or START_FAIL, so
        // other outcomes come from base-class state and callbacks.
        return iCheckingResult;
    }

}
