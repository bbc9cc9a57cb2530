/*
 * Runs the eye-closing liveness test with the same structure as the blink test: wait for a usable
 * face, then read a checkEyeAction status per frame until enough frames of status 0 and at least
 * one of status 1 are counted. After each availability check, the detection result is handed to
 * the engine through set_Eye_blinking_first_detected_face_bbox. The loops end on pass, on the
 * base-class timer flags, on face failure, or after about half a second without a face, and the
 * shared iCheckingResult is returned.
 */
package com.dormenix.Authenticator;

import android.util.Log;

import com.dormenix.FaceEngineLib.DetectionResult;

public class CheckingEyeClosing extends AbstractActionChecker 
{


	private String TAG = "CheckingEyeClosing";

	CheckingEyeClosing(LiveBodyAuthenticator bg_face_verification_task)
	{
	  super(bg_face_verification_task);
	}
	
	public void setFacialOverlappingThreshold(float threshold)
	{
		// Reuses the engine's eye-blink overlap threshold rather than a setting of its own.
		getFaceEngine().setFacialOverlappingThresholdOfEyeblinkTest(threshold);
	}
	

    /**
     * Returns 1 on pass, 0 when a timer fired, and -2 on face failure or no face; the isFirst
     * parameter is passed only to checkFaceAvalability.
     */
    public int checkEyeClosing(boolean isFirst, int waitingTime)
    {

    	Log.i(TAG, "checkEye ~ isTheFirst = " + Boolean.toString(isFirst) + " : WaitingTime = " + Integer.toString(waitingTime));

        int iNoFaceDetectionThreshold = Integer.valueOf(getFaceConfigProperties().getProperty("NoFaceDetectionThreshold", Integer.toString(i_NoFaceDetectionThreshold)));
        // Defaults to i_MinNumberOfEyeclosing, 5; a non-numeric property value throws
        // NumberFormatException.
        int iMinNumberOfEyeclosing = Integer.valueOf(getFaceConfigProperties().getProperty("MinimumNumOfEyeclose", Integer.toString(i_MinNumberOfEyeclosing)));
        
        
        int iRes_preparing = this.preparingToEnterTheTest();
        if (iRes_preparing == 1) 
        {
        	// Declared outside the loops, unlike in checkEye; entering the inner loop resets the
        	// open, closed and too-small counts.
        	int continuousClosedNumber = 0;
			int continuousOpeningNumber=0;
        	int continuousNoFaceNumber = 0;
        	int smallNumber = 0;

        	// Both flags are set true only together, on pass, so they act as a single done
        	// condition.
        	boolean closedEyeDone =false;
        	boolean openingEyeDone =false;
        	
        	while (!stopAllThread && !hasTimerFired && !(closedEyeDone && openingEyeDone)) 
        	{
        		
    			byte[] bytes = getGrayImage();
    			DetectionResult detectionResult = new DetectionResult();//面部范围
    			//检测面部范围
    			int face_availability = getFaceEngine().checkFaceAvalability(bytes, getImageWidth(), getImageHeight(), isFirst, detectionResult);
    			// Called for every frame, even when no face was found or the check failed, so the
    			// engine receives whatever detectionResult holds at that point.
    			getFaceEngine().set_Eye_blinking_first_detected_face_bbox(detectionResult);
    			
    			if (face_availability == -2){
    				face_availability_check_failed_during_testing_time();
    				break;
    			}
				else if (face_availability == 1) {

    				captureImage("CloseEyes_test.jpg");
                    show_instructions_of_the_test_to_user("Please close your eyes");
                    speak_instructions_of_the_test_to_user("Please close your eyes");
                    
            		smallNumber = 0;
            		continuousOpeningNumber=0;
            		continuousClosedNumber=0;            		
    		
                    while ((!closedEyeDone || !openingEyeDone) && !stopAllThread && !hasTimerFired) 
                    {

                        bytes = getGrayImage();
                        
            			//检测眼睛动作
            			int currentEyeStatus =  getFaceEngine().checkEyeAction(bytes, getImageWidth(), getImageHeight());
            			
            			Log.i("checkEyeClosing", "currentEyeStatus: "+ Integer.toString(currentEyeStatus));
            			
            			// A frame with a face clears the no-face streak and the 500 ms timer, so
            			// only consecutive no-face frames time out.
            			if (currentEyeStatus!=NOFACE)
            			{
            				continuousNoFaceNumber=0;
            				stopTimer();
            			}

            			if (currentEyeStatus!=FACE_TOO_SMALL)
            			{
            				smallNumber=0;
            			}

                	    if (currentEyeStatus == FACE_TOO_SMALL) {
                	    	smallNumber++;	
                	    	// Uses the inherited isFirst field; when it is false, 8 consecutive
                	    	// too-small frames fail the test.
                	    	if (!this.isFirst && smallNumber>=MAX_CONTI_FAIL_NO) {
                	    		face_availability_check_failed_during_testing_time();
                	        	closedEyeDone =false;
                	        	break;
                	    	}
                	    	
                          show_instructions_of_the_test_to_user("Face too small");
                        } 
            			
            			else if (currentEyeStatus == -2) {
            				face_availability_check_failed_during_testing_time();
                            closedEyeDone =false;
            				break;
            			}
            			
            			// no face in the frame
            			if (currentEyeStatus == NOFACE)
            			{
            				continuousNoFaceNumber++;
            				// startTimer only takes effect on the first no-face frame of a run;
            				// the hint shows from the sixth.
            				startTimer(500);

	            				Log.i("checkEyeClosing", "continuousNoFaceNumber: " + Integer.toString(continuousNoFaceNumber));
	            				if (continuousNoFaceNumber > 5)
	            				{
	            					show_instructions_of_the_test_to_user("No face detected");
	            				}

							//增加计时器
							if(isTimeOut())
							{
								stopTimer();
								iCheckingResult = FACE_NOT_FOUND;
								break;
							}
							
            			}
						else if (currentEyeStatus == 0 || currentEyeStatus == 1)
                        {
                        	// Unlike checkEye, status 1 feeds continuousOpeningNumber and status 0
                        	// feeds continuousClosedNumber. Neither is lowered or reset inside the
                        	// loop, so they are totals rather than runs.
                        	if(currentEyeStatus==1)
                        	{
                        		continuousOpeningNumber++;
                        		show_instructions_of_the_test_to_user("Please close your eyes");
                        	}

                        	else if(currentEyeStatus==0)
                        	{
                        		continuousClosedNumber++;
                        	}
                                                       
            			}

            			Log.i(TAG, "Eye continuous closed: "+ continuousClosedNumber+", Eye continuous opening: "+ continuousOpeningNumber);
            			
            			// Statuses 1,0,0,0,0,0 give opening 1 and closed 5, which meets the
            			// default of 5; the order of the frames does not matter.
            			if(continuousClosedNumber>=iMinNumberOfEyeclosing && continuousOpeningNumber>0)
            			{
				    		test_passed_successfully();
                        	Log.i(TAG, "Eye closing test passed");
        					closedEyeDone = true;
        					openingEyeDone = true;
            			}
                        
                 	    Log.i(TAG, "EyeClosingCount = " + Integer.toString(continuousClosedNumber));
                        
                	}
                       
    				// Leaves the face search once the inner loop has ended.
    				break;
    			}
    			else {
    				show_instructions_of_the_test_to_user("No face detected");
    				speak_instructions_of_the_test_to_user("No face detected");
    			}

    			// a recorded failure also ends the face search
    			if (iCheckingResult == FACE_NOT_FOUND) {
    				break;
    			}
			}
			
		} else if (iRes_preparing == -2)
		{
			iCheckingResult = FACE_NOT_FOUND;
		} else {
			iCheckingResult = START_FAIL;
		}
        
        // Clears the second tick counter and cancels its Timer if one exists; this also works when
        // none was started.
        stopTimer2();
		// Cancels the countdown for every outcome, so it cannot later call timerFire and overwrite
		// the returned result with 0.
		stopTimerCountingdown();
        return iCheckingResult;	
    }

	

}
