/*
 * Runs a left-profile liveness step on camera frames, using checker state inherited from the base
 * class. Once preparingToEnterTheTest reports ready, an outer loop waits for checkFaceAvalability
 * to return 1. It then captures a still and prompts for the left profile, and an inner loop reads
 * checkLeftProfile each frame. A frame whose truncated result is 1 starts timer2, any other frame
 * stops it, and the test passes when isTimeOut2 reports true. Too-small or missing faces, the stop
 * flags and the no-face timer can also end the loops, and the inherited iCheckingResult is
 * returned.
 */
package com.dormenix.Authenticator;

import android.util.Log;

import com.dormenix.FaceEngineLib.DetectionResult;

public class CheckingLeftProfile extends AbstractActionChecker{
    private String TAG = "CheckingLeftProfile";
    /**
     * Cleared at the start of each call; it becomes true when timer2 times out, which ends the
     * inner loop.
     */
    private boolean isLeftProfile = false;

    CheckingLeftProfile(LiveBodyAuthenticator objTliveBodydetection){
        super(objTliveBodydetection);
    }
    /**
     * Sets the engine's head-shaking overlap threshold, not a left-profile one; the head-shake and
     * right-profile checkers call the same setter.
     */
    public void setFacialOverlappingThreshold(float FacialOverlappingThreshold) {
        getFaceEngine().setFacialOverlappingThresholdOfHeadshakingTest(FacialOverlappingThreshold);
    }
    public int checkLeftProfileOrientation(boolean isTheFirst, int WaitingTime){
        Log.i(TAG, "checkLeftProfileOrientation ~ isTheFirst = " + Boolean.toString(isTheFirst)+" : WaitingTime = " +Integer.toString(WaitingTime));
        int continuousNoFaceNumberForChecking;

        float leftProfileThreshold;
        int NoFaceDetectionThreshold,TotalNumberOfPassedTests;
        // Here the fallback is the literal 5000 rather than an inherited default; a non-numeric
        // property value makes valueOf throw NumberFormatException.
        NoFaceDetectionThreshold = Integer.valueOf(getFaceConfigProperties().getProperty("NoFaceDetectionThreshold", Integer.toString(5000)));
        TotalNumberOfPassedTests= Integer.valueOf(getFaceConfigProperties().getProperty("TotalNumberOfPassedLeftProfileTests", Integer.toString(i_PassedLeftProfileThreshold)));
        leftProfileThreshold= Float.valueOf(getFaceConfigProperties().getProperty("LeftProfileThreshold", Float.toString(f_LeftProfileThreshold)));
        isLeftProfile=false;

        // 1 means ready; -2 becomes FACE_NOT_FOUND, any other value becomes START_FAIL, and the
        // frame loops are skipped.
        int preparation = preparingToEnterTheTest();
        if(preparation==1) {
            boolean isReady2 = false;
            int continuousNoFaceNumber = 0;
            // Gate loop: a score of -3 is only logged and, like any score other than -2 or 1,
            // shows and speaks "No face detected" before the next frame.
            while (isReady2==false &&(stopAllThread == false)&&(hasTimerFired==false)  &&(isLeftProfile==false) ) {
                    final byte[] ShapedColorImage = getGrayImage();
                    DetectionResult face = new DetectionResult();
                        int facial_score = getFaceEngine().checkFaceAvalability(ShapedColorImage, getImageWidth(), getImageHeight(), isTheFirst,face);
                    Log.i("000111222 0","left facial_score="+facial_score );
                    if(facial_score == -3){
                        Log.i("LeftProfile checking","Head out of frame1");
                    }
                    if (facial_score == -2) { //lac or multiple face found or system error
                        // Reports through the base-class callback and leaves the gate loop without
                        // starting the profile loop.
                        face_availability_check_failed_during_testing_time();
                        isLeftProfile = false;
                        break;
                    }
                    else if(facial_score==1){
                        // With isReady2 set, the outer loop ends as soon as the inner loop
                        // returns, so the face gate passes once per call.
                        isReady2 = true;
                        String saved_filename="TurnLeft_test.jpg";
                        captureImage(saved_filename);
                        show_instructions_of_the_test_to_user("Please shake your left profile");
                        speak_instructions_of_the_test_to_user("Please shake your left profile");
                        int numOfPass;
                        numOfPass =0;
                        continuousNoFaceNumberForChecking=0;
                        while (!isLeftProfile && (stopAllThread == false) && (hasTimerFired == false)) {
                            byte[] NormalizedColorImage = getGrayImage();
                            float currentHeadAngle = getFaceEngine().checkLeftProfile(NormalizedColorImage, getImageWidth(), getImageHeight());

                            // A frame that is not NOFACE stops the no-face timer and resets that
                            // run count; isTimeOut is consulted only inside the NOFACE branch.
                            if(currentHeadAngle != NOFACE)
                            {
                                stopTimer();//stop it
                                continuousNoFaceNumberForChecking = 0;
                            }

                            // continuousNoFaceNumber counts consecutive FACE_TOO_SMALL results,
                            // and any other result clears it.
                            if(currentHeadAngle != FACE_TOO_SMALL)
                            {
                                continuousNoFaceNumber = 0;
                            }

                            if (currentHeadAngle == FACE_TOO_SMALL) {
                                ++continuousNoFaceNumber;
                                // Too-small faces fail the test with FACE_NOT_FOUND only when the
                                // isFirst field is false and the run reaches MAX_CONTI_FAIL_NO.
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
                                Log.i("checkLeftOrientation", "continuousNoFaceNumber: " + Integer.toString(continuousNoFaceNumberForChecking));
                                // The counter must exceed 5, so the message first appears on the
                                // sixth no-face frame in a row.
                                if (continuousNoFaceNumberForChecking > 5)
                                    show_instructions_of_the_test_to_user("No face detected");
                                if(isTimeOut()){
                                    stopTimer();
                                    iCheckingResult = FACE_NOT_FOUND;
                                    break;
                                }
                            } else {
                                show_instructions_of_the_test_to_user("Please shake your left profile");
                            }
                            // The cast truncates toward zero, so an engine value of 1.7 becomes 1
                            // and counts as the profile, while 0.9 becomes 0 and stops timer2.
                            int currentHeadAngle1 = (int) currentHeadAngle;
                            Log.i("leftProfile", "currentHeadAngle=" + Integer.toString(currentHeadAngle1));
                            // passes once the left profile is held until timer2 fires
                            if (currentHeadAngle1 == 1) {
                                // numOfPass counts consecutive profile frames for the log and is
                                // reset by any other frame; the pass itself is decided only by
                                // timer2.
                                ++numOfPass;
                                startTimer2(80);
                            }
                            else {
                                // Any other frame, a negative code such as NOFACE too, stops
                                // timer2, so the profile must be held.
                                stopTimer2();
                                numOfPass=0;
                            }
                            Log.i(TAG, "iNumOfPass=" + numOfPass);
                            // A pass calls test_passed_successfully and sets isLeftProfile, which
                            // ends the inner loop after this frame.
                            if (isTimeOut2())
                            {
                                isLeftProfile = true;
                                test_passed_successfully();
                                Log.i(TAG, "Left profile shaking test passed");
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

        // timer2 is stopped on every exit path, whether the test passed, failed or never started.
        stopTimer2();
        stopTimerCountingdown();
        // Returns iCheckingResult; this method sets it only to FACE_NOT_FOUND or START_FAIL, so
        // other outcomes come from base-class state and callbacks.
        return iCheckingResult;
    }

}
