/*
 * Runs the blink liveness test. After starting the shared countdown, it polls frames until
 * checkFaceAvalability returns 1, then reads a per-frame eye status from checkEyeAction and counts
 * open/closed changes until enough blinks are seen. The loops end on pass, when the base class's
 * hasTimerFired or stopAllThread is set, or when a face failure or a long absence of a face is
 * recorded. The result is the shared iCheckingResult, and thresholds come from the authenticator's
 * properties with the base-class constants as defaults.
 */
package com.dormenix.Authenticator;

import android.util.Log;

import com.dormenix.FaceEngineLib.DetectionResult;

public class CheckingEyeBlink extends AbstractActionChecker {
	
	private String TAG = "CheckingEyeBlink";
			
	/**
	 * Set true only on pass; it is one of the stop conditions of both loops.
	 */
	protected boolean isEyeBlinking = false;
	
	CheckingEyeBlink(LiveBodyAuthenticator bg_face_verification_task)
	{
	  super(bg_face_verification_task);
	}
	
	public void setFacialOverlappingThreshold(float threshold)
	{
		// Sets the engine's eye-blink overlap threshold, which CheckingEyeClosing also uses.
		getFaceEngine().setFacialOverlappingThresholdOfEyeblinkTest(threshold);
	}

    /**
     * Returns 1 on pass, 0 if a timer fired, and -2 on face failure or after about half a second
     * with no face. The isFirst parameter only goes to checkFaceAvalability, while the too-small
     * rule below reads the inherited isFirst field.
     */
    public int checkEye(boolean isFirst, int waitingTime)
    {

    	Log.i(TAG, "checkEye ~ isTheFirst = " + Boolean.toString(isFirst) + " : WaitingTime = " + Integer.toString(waitingTime));
    	
        // Integer.valueOf throws NumberFormatException if a configured value is not a whole
        // number.
        int iNoFaceDetectionThreshold = Integer.valueOf(getFaceConfigProperties().getProperty("NoFaceDetectionThreshold", Integer.toString(i_NoFaceDetectionThreshold)));
        int iMinNumberOfBlinks = Integer.valueOf(getFaceConfigProperties().getProperty("MinimumNumOfEyeblinks", Integer.toString(i_MinNumberOfBlinks)));
        
        isEyeBlinking = false;
        
        int iRes_preparing = this.preparingToEnterTheTest();
        
        if (iRes_preparing == 1) {
			
        	int continuousNoFaceNumber = 0;
        	
        	// This outer loop waits for a usable face; any result other than 1 or -2 shows and
        	// speaks "No face detected" and tries the next frame.
        	while (!stopAllThread && !hasTimerFired && !isEyeBlinking) {

    			byte[] bytes = getGrayImage();
    			DetectionResult detectionResult = new DetectionResult();//面部范围
    			int face_availability = getFaceEngine().checkFaceAvalability(bytes, getImageWidth(), getImageHeight(), isFirst, detectionResult);
    			
    			if (face_availability == -2){
    
    				face_availability_check_failed_during_testing_time();
                    isEyeBlinking = false;
    				break;
    			}                  
    			else if (face_availability == 1) {

    				// The capture and prompts happen once, when the face is first accepted.
    				captureImage("eye_blink_test.jpg");
                    show_instructions_of_the_test_to_user("Please blink your eyes");
                    speak_instructions_of_the_test_to_user("Please blink your eyes");
            		
            		int smallNumber = 0;

            		int continuousOpeningNumber=0;
            		int continuousClosedNumber=0;
             
            		int eyeBlinkCounter=0;

                       while (!isEyeBlinking && !stopAllThread && !hasTimerFired) {

                        bytes = getGrayImage();
                        
            			//检测眼睛状态
            			int currentEyeStatus =  getFaceEngine().checkEyeAction(bytes, getImageWidth(), getImageHeight());
            			
            			// Any frame with a face resets the no-face streak and the 500 ms timer, so
            			// only an unbroken run of no-face frames can time out.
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
                	    	// Reads the inherited isFirst field, not the parameter. When that
                	    	// field is true, small faces only show a hint; otherwise
                	    	// MAX_CONTI_FAIL_NO, 8, consecutive too-small frames fail the test.
                	    	if (!this.isFirst && smallNumber>=MAX_CONTI_FAIL_NO) {
                	    		face_availability_check_failed_during_testing_time();
                	    		isEyeBlinking = false;
                	    		break;
                	    	}
                	    	
                          show_instructions_of_the_test_to_user("Face too small");
                        } 
            			else if (currentEyeStatus == -2) {
            				
            				face_availability_check_failed_during_testing_time();
                            isEyeBlinking = false;
            				break;
            			}
            			
            			// no face in the frame
            			if (currentEyeStatus == NOFACE)
            			{
            				continuousNoFaceNumber++;
							// Only the first no-face frame of a run starts the timer, because
							// startTimer ignores calls until stopTimer; the hint appears from the
							// sixth such frame.
							startTimer(500);				
	            				Log.i("checkEye", "continuousNoFaceNumber: " + Integer.toString(continuousNoFaceNumber));
	            				if (continuousNoFaceNumber > 5)
	            				{
	            					show_instructions_of_the_test_to_user("No face detected");
	            				}

							//增加计时器；
							if(isTimeOut())
							{
								// Stops the no-face timer so the next test starts with a cleared
								// count; FACE_NOT_FOUND is then returned.
								stopTimer();
								iCheckingResult = FACE_NOT_FOUND;
								break;
							}

            			}
						else if (currentEyeStatus == 0 || currentEyeStatus == 1)
                        {
                             
                              show_instructions_of_the_test_to_user("Please blink your eyes");

            			    	// Status 0 raises continuousOpeningNumber and lowers
            			    	// continuousClosedNumber by one. Status 1 raises
            			    	// continuousClosedNumber and sets a positive
            			    	// continuousOpeningNumber to -1, so the next 0 only brings it back
            			    	// to 0.
            			    	if(currentEyeStatus==0)
            			    	{
            				    	continuousOpeningNumber++;
            				    	if(continuousClosedNumber > 0)
            				    	{
            				    		continuousClosedNumber--;
            				    	}
            			    	}
            			    	if(currentEyeStatus==1)
            			    	{
            				    	continuousClosedNumber++;
            				    	if(continuousOpeningNumber > 0)
            				    	{
            				    		continuousOpeningNumber=-1;
            				    	}
            			    	}
            			    					    	
            			}
         
            			
            			
            			// Checked on every frame that gets this far. Statuses 1,1,0 give closed 2,
            			// then opening 1 and closed 1, which adds one; a further 0 gives opening 2
            			// and closed 0, which adds nothing.
            			if(continuousOpeningNumber>0 && continuousClosedNumber>0)
            			{
            				eyeBlinkCounter++;
            			}
            			// With the default of 4, four counted frames pass;
            			// test_passed_successfully cancels the countdown and sets stopAllThread.
            			if(eyeBlinkCounter>=iMinNumberOfBlinks)
            			{
            				isEyeBlinking = true;
    				    	test_passed_successfully();
                            Log.i(TAG, "Eye blinking test passed");
            			}
            		    
                	    Log.i(TAG, "EyeBlinkingCount = " + Integer.toString(eyeBlinkCounter));
            			
                	 }
                       

    				// Leaves the face search after the inner loop, whatever its outcome.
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
        
		// Cancels the countdown for every outcome, so its task cannot later call timerFire and
		// change the result to 0.
		stopTimerCountingdown();
        return iCheckingResult;	
    }
	
}
