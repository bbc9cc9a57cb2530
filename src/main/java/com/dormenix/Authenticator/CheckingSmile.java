/*
 * Runs a smile liveness step on camera frames, using checker state inherited from the base class.
 * Once preparingToEnterTheTest reports ready, an outer loop calls checkFaceAvalability and hands
 * the resulting face box to the engine. It needs a score of 1 and a checkSmile result of 0 or 3
 * before it captures a still and asks for a smile. The inner loop then reads checkSmile each
 * frame: 1 starts timer2, anything else stops it, and the test passes when isTimeOut2 reports true
 * on a smiling frame. The method ends with preparingToLeaveTheTest and returns iCheckingResult.
 */
package com.dormenix.Authenticator;

import android.util.Log;

import com.dormenix.FaceEngineLib.DetectionResult;

public class CheckingSmile extends AbstractActionChecker {

    private String TAG = "CheckingSmile";
    /**
     * Cleared on each call; it is set when the smile hold passes, which ends the inner loop.
     */
    boolean isSmiling = false;

    CheckingSmile(LiveBodyAuthenticator objTliveBodydetection) {
        super(objTliveBodydetection);
    }

    public void setFacialOverlappingThreshold(float FacialOverlappingThreshold) {
        // Forwards to the engine's smile-test overlap threshold, as the mouth checker does.
        getFaceEngine().setFacialOverlappingThresholdOfSmileTest(FacialOverlappingThreshold);
    }

    public int checkSmiling(boolean isTheFirst, int WaitingTime){

        Log.i(TAG, "checkSmiling ~ isTheFirst =" + Boolean.toString(isTheFirst) + " : WaitingTime = " + Integer.toString(WaitingTime));
        int facial_score, smilingStatus;
        int continuousNoFaceNumber = 0;
        int continuousNoFaceNumberForChecking;
        isSmiling = false;
        int NoFaceDetectionThreshold;
        // This threshold delays the no-face message below; a non-numeric property value makes
        // Integer.valueOf throw NumberFormatException.
        NoFaceDetectionThreshold = Integer.valueOf(getFaceConfigProperties().getProperty("NoFaceDetectionThreshold", Integer.toString(i_NoFaceDetectionThreshold)));

        // 1 means ready; -2 becomes FACE_NOT_FOUND, any other value becomes START_FAIL, and the
        // frame loops are skipped.
        int preparation = preparingToEnterTheTest();
        if (preparation == 1) {
            boolean isReady2 = false;
            // Keeps "Please do not smile" to one prompt per call.
            boolean isSpeakInstruction = false;
            while (isReady2 == false && (stopAllThread == false) && (hasTimerFired == false) && (isSmiling == false)) {

                final byte[] ShapedColorImage = getGrayImage();
                DetectionResult face = new DetectionResult();
                facial_score = getFaceEngine().checkFaceAvalability(ShapedColorImage, getImageWidth(), getImageHeight(), isTheFirst, face);
                // The face filled by the availability check is passed to the engine on every gate
                // frame, whatever the score, before the score is examined.
                getFaceEngine().set_Smiling_first_detected_face_bbox(face);
                if (facial_score == -2) {
                    face_availability_check_failed_during_testing_time();
                    isSmiling = false;
                    break;
                } else if (facial_score == 1) {
                    final byte[] ShapedColorImage1 = getGrayImage();
                    smilingStatus = getFaceEngine().checkSmile(ShapedColorImage1, getImageWidth(), getImageHeight());
                    Log.i(TAG, "Facial score 1: = " + Integer.toString(smilingStatus));
                    if (smilingStatus == -3) {
                        Log.i("Head checking", "Head out of frame1");
                    }
                    // Both 0 and 3 count as not smiling, so the smile must begin after the prompt;
                    // isReady2 then ends the outer loop once the inner loop returns.
                    if (smilingStatus == 0 || smilingStatus == 3) //not smiling
                    {
                        isReady2 = true;
                        String saved_filename="smile_test.jpg";
                        captureImage(saved_filename);
                        Log.i(TAG, "Facial score 2: = " + Integer.toString(smilingStatus));
                        show_instructions_of_the_test_to_user("Please smile");
                        speak_instructions_of_the_test_to_user("Please smile");


                        continuousNoFaceNumberForChecking = 0;
                        while (!isSmiling && (stopAllThread == false) && (hasTimerFired == false)) {
                            byte[] ShapedColorImage3 = getGrayImage();
                            smilingStatus = getFaceEngine().checkSmile(ShapedColorImage3, getImageWidth(), getImageHeight());

                            Log.i(TAG, "smilingStatus = " + Integer.toString(smilingStatus));

                            // A frame that is not NOFACE stops the no-face timer and resets its
                            // run count; isTimeOut is consulted only inside the NOFACE branch.
                            if (smilingStatus != NOFACE) {
                                stopTimer();//stop it
                                continuousNoFaceNumberForChecking = 0;
                            }

                            Log.i("Headchecking", "smilingStatus=" + smilingStatus);

                            // continuousNoFaceNumber here counts consecutive FACE_TOO_SMALL
                            // results.
                            if (smilingStatus != FACE_TOO_SMALL) {
                                continuousNoFaceNumber = 0;
                            }

                            if (smilingStatus == FACE_TOO_SMALL) {
                                ++continuousNoFaceNumber;
                                // Fails with FACE_NOT_FOUND after MAX_CONTI_FAIL_NO too-small
                                // frames in a row, but only when the isFirst field is false.
                                if (!isFirst && continuousNoFaceNumber >= MAX_CONTI_FAIL_NO) {
                                    iCheckingResult = FACE_NOT_FOUND;
                                    break;
                                }
                                show_instructions_of_the_test_to_user("Face too small");
                            } else if (smilingStatus == -2) {
                                // A -2 from checkSmile runs the failure callback and ends the
                                // test, like the gate's -2.
                                face_availability_check_failed_during_testing_time();
                                isSmiling = false;
                                break;
                            } else if (smilingStatus == NOFACE) {
                                ++continuousNoFaceNumberForChecking;
                                startTimer(500);
                                Log.i("checkSmiling", "continuousNoFaceNumber: " + Integer.toString(continuousNoFaceNumberForChecking));
                                // Uses the configured NoFaceDetectionThreshold rather than a fixed
                                // count: with a value of 5, the message first shows on the sixth
                                // no-face frame in a row.
                                if (continuousNoFaceNumberForChecking > NoFaceDetectionThreshold)
                                    show_instructions_of_the_test_to_user("No face detected");
                                if (isTimeOut()) {
                                    stopTimer();
                                    iCheckingResult = FACE_NOT_FOUND;
                                    break;
                                }
                            } else {
                                show_instructions_of_the_test_to_user("Please smile");
                            }


                            if (smilingStatus == 1) //smiling
                            {
                                startTimer2(80);
                            } else {
                                stopTimer2();
                                // continue skips the isTimeOut2 check, so a pass can only be
                                // declared on a frame that is itself smiling.
                                continue;
                            }

                            // passes once the smile is kept until timer2 fires
                            if (isTimeOut2()) {
                                test_passed_successfully();
                                isSmiling = true;
                                Log.i(TAG, "Smiling test passed");
                            }
                        }
                        if (iCheckingResult == FACE_NOT_FOUND)
                            break;
                    } else if (smilingStatus != -3) {
                        if (isSpeakInstruction != true) {
                            show_instructions_of_the_test_to_user("Please do not smile");
                            speak_instructions_of_the_test_to_user("Please do not smile");
                            isSpeakInstruction = true;
                        }
                    } else {
                        show_instructions_of_the_test_to_user("No face detected");
                    }
                } else {
                    show_instructions_of_the_test_to_user("No face detected");
                    speak_instructions_of_the_test_to_user("No face detected");
                }
            }
        } else if (preparation == -2)
            iCheckingResult = FACE_NOT_FOUND;
        else
            iCheckingResult = START_FAIL;

        // timer2 is stopped and preparingToLeaveTheTest runs on every exit path, whether the test
        // passed, failed or never started.
        stopTimer2();
        preparingToLeaveTheTest();
        // Returns iCheckingResult; this method sets it only to FACE_NOT_FOUND or START_FAIL, so
        // other outcomes come from base-class state and callbacks.
        return iCheckingResult;
    }
}
