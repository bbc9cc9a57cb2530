/*
 * Runs a mouth-opening liveness step on camera frames, using checker state inherited from the base
 * class. Once preparingToEnterTheTest reports ready, an outer loop needs checkFaceAvalability to
 * return 1 and checkMouth to report 0, a closed mouth. It then captures a still and asks the user
 * to open their mouth. The inner loop reads checkMouth each frame: 1 starts timer2, anything else
 * stops it, and the test passes when isTimeOut2 reports true. An engine failure, too-small or
 * missing faces and the stop flags can also end the loops, and iCheckingResult is returned.
 */
package com.dormenix.Authenticator;

import android.util.Log;

import com.dormenix.FaceEngineLib.DetectionResult;

public class CheckingMouth extends AbstractActionChecker{
    private String TAG = "CheckingMouth";
    /**
     * Cleared on each call; it is set when the open-mouth hold passes, which ends the inner loop.
     */
    boolean isMouthOpening = false;
    int counter =0;
    CheckingMouth(LiveBodyAuthenticator objTliveBodydetection){
        super(objTliveBodydetection);
    }
    public void setFacialOverlappingThreshold(float FacialOverlappingThreshold) {
        // Unlike the head-pose checkers, this forwards to the engine's smile-test overlap
        // threshold.
        getFaceEngine().setFacialOverlappingThresholdOfSmileTest(FacialOverlappingThreshold);
    }
    public int checkMouthOpening(boolean isTheFirst, int WaitingTime ){
        Log.i(TAG, "checkMouthOpening ~ isTheFirst =" + Boolean.toString(isTheFirst)+" : WaitingTime = " +Integer.toString(WaitingTime));
        int facial_score, mouthStatus;
        int continuousNoFaceNumber =0;
		int continuousNoFaceNumberForChecking;
        isMouthOpening=false;

        int NoFaceDetectionThreshold, TotalNumberOfPassedTests;
        NoFaceDetectionThreshold = Integer.valueOf(getFaceConfigProperties().getProperty("NoFaceDetectionThreshold", Integer.toString(i_NoFaceDetectionThreshold)));
        // Read as strings from the face config with inherited defaults; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        TotalNumberOfPassedTests = Integer.valueOf(getFaceConfigProperties().getProperty("TotalNumberOfPassedMouthopeningTests", Integer.toString(i_MinNumberOfMouthopening)));

        // 1 means ready; -2 becomes FACE_NOT_FOUND, any other value becomes START_FAIL, and the
        // frame loops are skipped.
        int preparation = preparingToEnterTheTest();
        if(preparation == 1) {
            boolean isReady2 = false;
            // Keeps "Please do not open mouth" to one prompt per call, however many open-mouth
            // frames arrive before the mouth closes.
            boolean isSpeakInstruction = false;
            while ((isReady2 == false) && (stopAllThread == false) && (hasTimerFired == false) && (isMouthOpening == false)) {
                final byte[] ShapedColorImage = getGrayImage();
                DetectionResult face = new DetectionResult();
                        facial_score = getFaceEngine().checkFaceAvalability(ShapedColorImage, getImageWidth(), getImageHeight(), isTheFirst,face);
                if (facial_score == -2) {
                    face_availability_check_failed_during_testing_time();
                    isMouthOpening = false;
                    break;
                }
                else if (facial_score == 1) {
                    // The mouth state comes from a fresh frame, not the one that passed the
                    // availability check.
                    final byte[] ShapedColorImage1 = getGrayImage();
                    mouthStatus = getFaceEngine().checkMouth(ShapedColorImage1, getImageWidth(), getImageHeight());
                    Log.i("OpenMouth", "facial_score"+Integer.toString(mouthStatus));
                    if (mouthStatus == 0) //close mouth
                    {
                        // Starting only from a closed mouth means the opening must happen after
                        // the prompt; isReady2 then ends the outer loop once the inner loop
                        // returns.
                        isReady2 = true;
                        String saved_filename="OpenMouth_test.jpg";
                        captureImage(saved_filename);

                        show_instructions_of_the_test_to_user("Please open mouth");
                        speak_instructions_of_the_test_to_user("Please open mouth");


                        int numOfPass = 0;
                        continuousNoFaceNumberForChecking=0;
                        while (!isMouthOpening && (stopAllThread == false) && (hasTimerFired == false)) {
                            byte[] ShapedColorImage3 = getGrayImage();
                            mouthStatus = getFaceEngine().checkMouth(ShapedColorImage3, getImageWidth(), getImageHeight());

                            Log.i(TAG, "mouthStatus = "+Integer.toString(mouthStatus));
                            Log.i("OpenMouth" , "mouthStatus"+Integer.toString(mouthStatus));
                            // A frame that is not NOFACE stops the no-face timer and resets its
                            // run count; isTimeOut is consulted only inside the NOFACE branch.
                            if(mouthStatus != NOFACE)
                            {
                                stopTimer();//stop it
                                continuousNoFaceNumberForChecking = 0;
                            }

                            // continuousNoFaceNumber is declared once per call and here counts
                            // consecutive FACE_TOO_SMALL results.
                            if(mouthStatus != FACE_TOO_SMALL)
                            {
                                continuousNoFaceNumber = 0;
                            }

                            if (mouthStatus == FACE_TOO_SMALL) {
                                ++continuousNoFaceNumber;
                                // Fails with FACE_NOT_FOUND after MAX_CONTI_FAIL_NO too-small
                                // frames in a row, but only when the isFirst field is false.
                                if(!isFirst && continuousNoFaceNumber>=MAX_CONTI_FAIL_NO)
                                {
                                    iCheckingResult = FACE_NOT_FOUND;
                                    break;
                                }
                                show_instructions_of_the_test_to_user("Face too small");
                            }
                            else if(mouthStatus == -2)
                            {
                                // A -2 from checkMouth aborts like the gate's -2: the failure
                                // callback runs, and both loops end because isReady2 is already
                                // true.
                                face_availability_check_failed_during_testing_time();
                                isMouthOpening = false;
                                break;
                            } else if (mouthStatus == NOFACE) {
                                ++continuousNoFaceNumberForChecking;
                                startTimer(500);
                                Log.i("checkMouthOpening", "continuousNoFaceNumber: " + Integer.toString(continuousNoFaceNumberForChecking));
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
                                show_instructions_of_the_test_to_user("Please open mouth");
                            }


                            // Runs after every branch above that does not break, so a too-small,
                            // too-many or no-face frame also stops timer2 and resets numOfPass.
                            if (mouthStatus == 1) //open mouth
                            {
                                ++numOfPass;
                                // The hold value 500 is larger than the 80 used by the profile and
                                // smile checks.
                                startTimer2(500);
                            }
                            else
                            {
                                stopTimer2();
                                numOfPass=0;
                            }

                            Log.i(TAG, "iNumOfPass=" + numOfPass);
                            // passes once the mouth is kept open until timer2 fires
                            if(isTimeOut2())
                            {
                                test_passed_successfully();
                                isMouthOpening = true;
                                Log.i(TAG, "mouth open test passed");
                            }
                        }
                    }
                    else if (mouthStatus == 1) {
                        // The mouth is open before the test has started, so the user is warned
                        // once and polling continues until a closed mouth is seen.
                        if (isSpeakInstruction != true) {
                            show_instructions_of_the_test_to_user("Please do not open mouth");
                            speak_instructions_of_the_test_to_user("Please do not open mouth");
                            isSpeakInstruction = true;
                        }
                    }
                    else {
                        // Any gate mouth result other than 0 or 1 is reported as no face.
                        show_instructions_of_the_test_to_user("No face detected");
                    }
                }
                else
                {
                    show_instructions_of_the_test_to_user("No face detected");
                    speak_instructions_of_the_test_to_user("No face detected");
                }
            }
        }
        else if(preparation==-2)
            iCheckingResult = FACE_NOT_FOUND;
        else
            iCheckingResult = START_FAIL;

        // timer2 and the countdown are stopped on every exit path, whether the test passed, failed
        // or never started.
        stopTimer2();
        stopTimerCountingdown();
        // Returns iCheckingResult; this method sets it only to FACE_NOT_FOUND or START_FAIL, so
        // other outcomes come from base-class state and callbacks.
        return iCheckingResult;
    }
}
