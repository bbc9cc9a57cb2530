/*
 * Runs one head-shake liveness step on camera frames, using checker state inherited from the base
 * class. Once preparingToEnterTheTest reports ready, an outer loop polls checkFaceAvalability
 * until it returns 1. It then captures a still and asks for a head shake, and an inner loop reads
 * the engine's head angle each frame. Frames at 15 and -15 are tallied, and each pair of both
 * sides counts as one pass; reaching the configured number of passes calls
 * test_passed_successfully. Too-small or missing faces, the stop flags and the no-face timer can
 * also end the loops, and the method returns the inherited iCheckingResult.
 */
package com.dormenix.Authenticator;

import android.util.Log;

import com.dormenix.FaceEngineLib.DetectionResult;

public class CheckingHeadShake extends AbstractActionChecker{
    private String TAG = "CheckingHeadShake";
    /**
     * Reset to false at the start of every call; it ends the inner loop once the required passes
     * are reached.
     */
    private boolean isHeadShaking = false;

    CheckingHeadShake(LiveBodyAuthenticator objTliveBodydetection){
        super(objTliveBodydetection);
    }
    /**
     * Forwards the value to the engine's head-shaking overlap threshold, the same setter both
     * profile checkers call.
     */
    public void setFacialOverlappingThreshold(float FacialOverlappingThreshold) {
        getFaceEngine().setFacialOverlappingThresholdOfHeadshakingTest(FacialOverlappingThreshold);
    }
    public int checkHeadOrientation(boolean isTheFirst, int WaitingTime){
        Log.i(TAG, "checkHeadOrientation ~ isTheFirst = " + Boolean.toString(isTheFirst)+" : WaitingTime = " +Integer.toString(WaitingTime));
        int continuousNoFaceNumberForChecking;

        float HeadShakingThreshold;
        int NoFaceDetectionThreshold,TotalNumberOfPassedTests;
        // Each setting is read from the face config properties as a string, falling back to an
        // inherited default; a non-numeric value makes Integer.valueOf or Float.valueOf throw
        // NumberFormatException.
        NoFaceDetectionThreshold = Integer.valueOf(getFaceConfigProperties().getProperty("NoFaceDetectionThreshold", Integer.toString(i_NoFaceDetectionThreshold)));
        // With a target of 0 or less, numOfPass >= TotalNumberOfPassedTests is already true on the
        // first inner frame, so the test passes at once.
        TotalNumberOfPassedTests = Integer.valueOf(getFaceConfigProperties().getProperty("TotalNumberOfPassedHeadShakingTests", Integer.toString(i_PassedHeadShakingThreshold)));
        HeadShakingThreshold = Float.valueOf(getFaceConfigProperties().getProperty("HeadShakingThreshold", Float.toString(f_HeadShakingThreshold)));
        isHeadShaking = false;

        // 1 means ready; -2 becomes FACE_NOT_FOUND, any other value becomes START_FAIL, and
        // neither enters the frame loops.
        int preparation = preparingToEnterTheTest();
        if(preparation==1) {
            boolean isReady2 = false;
            int facial_score;
            int continuousNoFaceNumber = 0;
            // Gate loop: a score other than -2 or 1, including -3, which is only logged, shows and
            // speaks "No face detected" and tries the next frame.
            while (isReady2 == false &&
                    (stopAllThread == false) &&
                    (hasTimerFired == false)
                    && (isHeadShaking == false)) {
                byte[] ShapedColorImage = getGrayImage();
                DetectionResult face = new DetectionResult();
                facial_score = getFaceEngine().checkFaceAvalability(ShapedColorImage, getImageWidth(), getImageHeight(), isTheFirst, face);

                if (facial_score == -3) {
                    Log.i("Head checking", "Head out of frame1");
                }
                if (facial_score == -2) { //lac or multiple face found or system error
                      // Reports through the base-class callback and leaves the gate loop, so the
                      // shaking loop never runs.
                      face_availability_check_failed_during_testing_time();
                    isHeadShaking = false;
                    break;
                } else if (facial_score == 1) {
                    // With isReady2 set, the outer loop ends as soon as the inner loop returns, so
                    // the gate passes once per call.
                    isReady2 = true;
                    String saved_filename = "head_shake_test.jpg";
                    captureImage(saved_filename);
                    show_instructions_of_the_test_to_user("Please shake your head");
                    speak_instructions_of_the_test_to_user("Please shake your head");
                    int numOfPass, number_of_Left15_data, number_of_Right15_data;
                    numOfPass = number_of_Left15_data = number_of_Right15_data = 0;
                    continuousNoFaceNumberForChecking = 0;
                    while (!isHeadShaking && (stopAllThread == false) && (hasTimerFired == false)) {
                        byte[] NormalizedColorImage = getGrayImage();
                        float currentHeadAngle = getFaceEngine().checkHeadOrientation(NormalizedColorImage, getImageWidth(), getImageHeight());
                        Log.i(TAG, "currentHeadAngle: " + currentHeadAngle);
                        // Any frame that is not NOFACE stops the no-face timer and resets that run
                        // count; isTimeOut is consulted only inside the NOFACE branch.
                        if(currentHeadAngle != NOFACE)
                        {
                            stopTimer();//stop it
                            continuousNoFaceNumberForChecking = 0;
                        }

                        // continuousNoFaceNumber, despite its name, counts consecutive
                        // FACE_TOO_SMALL results, and any other result clears it.
                        if(currentHeadAngle != FACE_TOO_SMALL)
                        {
                            continuousNoFaceNumber = 0;
                        }
                        if (currentHeadAngle == FACE_TOO_SMALL) {
                            ++continuousNoFaceNumber;
                            // Too-small faces fail the test with FACE_NOT_FOUND only when the
                            // isFirst field is false and the run reaches MAX_CONTI_FAIL_NO;
                            // otherwise the user is only told the face is too small.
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
                            Log.i(TAG, "continuousNoFaceNumber: " + Integer.toString(continuousNoFaceNumberForChecking));
                            // The counter must exceed 5, so the message first appears on the sixth
                            // no-face frame in a row.
                            if (continuousNoFaceNumberForChecking > 5)
                                show_instructions_of_the_test_to_user("No face detected");
                            if(isTimeOut()){
                                stopTimer();
                                iCheckingResult=FACE_NOT_FOUND;
                                break;
                            }
                        } else {
                            show_instructions_of_the_test_to_user("Please shake your head");
                        }

                        // Runs after every branch above that does not break; exact float equality
                        // means only engine values of exactly 15.0 and -15.0 are tallied.
                        if(currentHeadAngle == 15.0F)
                            ++number_of_Left15_data;
                        else if(currentHeadAngle == -15.0F)
                            ++number_of_Right15_data;

                        // one pass = head turned to both sides
                        if (number_of_Left15_data > 0 && number_of_Right15_data > 0) {
                            // Example: angles 15, 0, 15, -15 leave left=2 and right=1 on the
                            // fourth frame, so numOfPass becomes 1 and both tallies reset; side
                            // order does not matter, and repeats on one side still make one pass.
                            ++numOfPass;
                            number_of_Left15_data=number_of_Right15_data = 0;
                        }

                        Log.i(TAG, "iNumOfPass=" + numOfPass);
                        // With a target of 3, the test passes on the third completed pair, and
                        // setting isHeadShaking ends the inner loop after this frame.
                        if (numOfPass >= TotalNumberOfPassedTests) {
                            isHeadShaking = true;
                            test_passed_successfully();
                            Log.i(TAG, "Head shaking test passed");
                        }

                    }
                    if(iCheckingResult==FACE_NOT_FOUND)
                        break;
                } else {
                    show_instructions_of_the_test_to_user("No face detected");
                    speak_instructions_of_the_test_to_user("No face detected");
                }
            }
        }
        else if(preparation==-2)
            iCheckingResult=FACE_NOT_FOUND;
        else
            iCheckingResult = START_FAIL;

        stopTimerCountingdown();
        // Returns iCheckingResult as it stands; this method itself sets it only to FACE_NOT_FOUND
        // or START_FAIL, so other outcomes depend on base-class state and callbacks.
        return iCheckingResult;
    }

}
