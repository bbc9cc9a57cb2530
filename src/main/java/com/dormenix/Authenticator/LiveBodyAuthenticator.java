/*
 * Runs a face liveness check. After an account check passes, it loads face-model assets into a
 * FaceEngine, picks three random actions, and runs a checker object for each one in turn, stopping
 * at the first failure. Progress goes to the UI as Messages on uiThreadHandler. Each Message
 * carries a "message" string array whose first entry is a key. The UI answers through three
 * Handlers, which store the latest gray frame, a continue flag and a cancel flag in fields that
 * the worker code polls. run lowers the priority of whatever thread calls it, and uiThreadHandler
 * must be assigned before run starts.
 */
package com.dormenix.Authenticator;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dormenix.CloudVerification.CloudVerifier;
import com.dormenix.FaceEngineLib.FaceEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Random;

/**
 * Shared state between the UI and the worker: the handlers below write the image and flag fields,
 * and run and the checkers it constructs with this object read them.
 */
public class LiveBodyAuthenticator implements Runnable {
	private String TAG = "LiveBodyAuthenticator";

	/**
	 * Set in run from the decoded assets; it is null if loadFaceEngine hit an IOException.
	 */
	protected FaceEngine _faceEngine;
	/**
	 * Receives every progress Message; it must be set by the caller before run, since both
	 * publishProgress overloads dereference it.
	 */
	public Handler uiThreadHandler;
	protected Properties _faceProps;
	/**
	 * Latest frame copied in by receiveImageDataHandler; it stays empty, with zero width and
	 * height, until the first frame arrives.
	 */
	protected byte[] _imageData = new byte[0];
	protected int _imageWidth = 0;
	protected int _imageHeight = 0;

	public LiveBodyAuthenticator(Context context) {
		_applicationContext = context;
	}

	/**
	 * Returns the stored array itself. A later frame replaces the field with a new clone, so a
	 * reference taken earlier keeps the old frame.
	 */
	public byte[] getGrayImage() {
		return _imageData;
	}

	public int getImageWidth() {
		return _imageWidth;
	}

	public int getImageHeight() {
		return _imageHeight;
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object; its messages must carry imageData, imageWidth and imageHeight.
	 */
	public Handler receiveImageDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data =  msg.getData();
			// Cloned so the sender can reuse its own buffer without changing the frame stored
			// here.
			_imageData = data.getByteArray("imageData").clone();
			_imageWidth = data.getInt("imageWidth");
			_imageHeight = data.getInt("imageHeight");
		}
    };

    /**
     * The UI sets this flag to end the wait in finishAnimation early.
     */
    public Handler continueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			shouldContinue = data.getBoolean("shouldContinue");
		}
    };
    
    /**
     * A true value stops the wait in finishAnimation and makes verifying_living_face return after
     * its current trial.
     */
    public Handler cancelThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			shouldCancelThread = data.getBoolean("shouldCancelThread");
		}
	};
    
    /**
     * Result of the account check; it holds -99 while the check thread has not yet answered.
     */
    private int available = -1;

	/**
	 * run overwrites this with two easy actions and one action from list_of_easy_actions2, so its
	 * initial contents are never tested.
	 */
	protected String[] list_of_actions         = new String[]{"Smiling", "Eye-blinking", "Head-shaking"};
	protected String[] list_of_easy_actions    = new String[]{"Smiling", "Eye-blinking", "OpenMouth"};
	protected String[] list_of_easy_actions2    = new String[]{"TurnLeft", "TurnRight", "Head-shaking"};
    private int num_of_passed_tests = 0;
    int actionIdx = 0;
    /**
     * With a value of 1, each action gets a single attempt before the run stops.
     */
    protected int iMaximumTrialOfEachTest = 1;
    /**
     * Passed unchanged to every checker.
     */
    protected float fFacialOverlappingThreshold = -1.f;
    private boolean shouldContinue = false;
    private boolean shouldCancelThread = false;
    
    protected Context _applicationContext;
	/**
	 * The account check gates everything else, so no models are loaded and no actions run when it
	 * fails.
	 */
	public void run() {
		
        int flag = checkAccessToken();
        if(flag !=0){
            // Sends loginError with the code, for example -99 when the check thread did not answer
            // in time.
            publishProgress("loginError",Integer.toString(flag));
        	return;
        }

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	
		// The models load only after the check has passed; a null engine is stored if any asset
		// fails to load.
		_faceEngine   = loadFaceEngine(_applicationContext);
		// Shuffling and then taking the first two entries gives two distinct easy actions, for
		// example OpenMouth then Smiling; the third action is always one of TurnLeft, TurnRight or
		// Head-shaking.
		shuffleArray(list_of_easy_actions);

        // Construct a new action array
	list_of_actions[0] = list_of_easy_actions[0];
        list_of_actions[1] = list_of_easy_actions[1];
        shuffleArray(list_of_easy_actions2);
        list_of_actions[2] = list_of_easy_actions2[0];

        _faceProps    = getFaceConfigProperties(_applicationContext);
		

		publishProgress("iSelectedImageIndex", Integer.toString(0));

	verifying_living_face();

	Log.i(TAG, "It's all over, Buddy!");
	} 
	
    private void startAnimation(String action) {
    	// switch to action animation
        publishProgress("start_animation", action);
    } 
    
    /**
     * Runs the cloud check on a separate thread and polls for its answer. It returns 0 on success;
     * run treats any other value, including -99 on timeout, as a login error.
     */
    private int checkAccessToken() {
    	 available = -99;
	 
         new Thread(){
         	public void run() {
         		CloudVerifier cV = new CloudVerifier();
         		CloudVerifier.getAccountSettings(_applicationContext);
         		available = cV.checkValidity();
         	}
         }.start();
 	
 		// Polls every 10 ms for at most 300 sleeps. count is tested before it is incremented, so
 		// the loop exits once count reaches 301, which takes about three seconds.
 		int count = 1;
         
         //Give enough time for checkValidity to be finished
         while(available == -99){
         	if(count++ > 300) break;
         	
         	try{
     			Thread.sleep(10);
     		}
     		catch(InterruptedException e){
     			e.printStackTrace();
     		}
         }
         
         switch(available){
             case 0:
             	break;
             case 1001:
             	break;
             case 1003:
             	break;
         	default:
         		break;
         }
         return available;
	}
    
    /**
     * Sends finish_animation, then waits until the UI answers through continueHandler, the run is
     * cancelled, or seven 50 ms sleeps (count 0 to 6) have passed, about 350 ms.
     */
    private void finishAnimation(String action) {
        int count = 0;
        // present the action result and wait
        // until the UI is ready for next
        // verification action
        shouldContinue = false;
        publishProgress("finish_animation", action);

        while(!shouldContinue && !shouldCancelThread){
            if( count > 6 ) break;
            count++;
            try{
                Thread.sleep(50);
            }
            catch(InterruptedException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Logs the pair, then sends it as the two-entry array [key, value] under "message".
     */
    public void publishProgress(String key, String value){
    	Log.i(TAG,key+":"+value);
    	Bundle outData = new Bundle();
        outData.putStringArray("message", new String[]{key, value});
        Message outMessage = uiThreadHandler.obtainMessage();
        outMessage.setData(outData);
        uiThreadHandler.sendMessage(outMessage);

    }
    
    /**
     * Sends the key followed by all given values as one array; for example, facialResult with
     * three values becomes a four-entry array. An empty array sends nothing.
     */
    public void publishProgress(String key, String[] strArrayVals){
    	Log.i(TAG,key+"params"+":");
    	
    	int len = strArrayVals.length;
    	if (len == 0) return;
    	
    	Bundle outData = new Bundle();
    	String[] strArray = new String[len+1];
    	strArray[0] = key;
    	for(int i=1; i<=len; i++){
    		strArray[i] = strArrayVals[i-1];
    	}
        outData.putStringArray("message", strArray);
        Message outMessage = uiThreadHandler.obtainMessage();
        outMessage.setData(outData);
        uiThreadHandler.sendMessage(outMessage);        
    }

	/** get instance of face engine */
	public FaceEngine getFaceEngine(){
		return _faceEngine;
	}

	/**
	 * Runs the actions in list order, giving each one up to iMaximumTrialOfEachTest attempts, and
	 * stops at the first action that fails all of them. result keeps the last checker's return
	 * value, and that value picks the final message.
	 */
	private void verifying_living_face(){
	    shouldContinue = false;
	    boolean testSuccess = false;
	    int result = 0;
	           actionIdx = 0;
	                String action = "";
	    	        String testImageName = "";

                    // Only the first checker created in the session gets isFirst set; each later
                    // checker keeps its own default.
                    boolean isFirstTime = true;

            while(actionIdx < list_of_actions.length){
	    		action = list_of_actions[actionIdx];
	    		startAnimation(action);
						
                for(int nTrial = 0; nTrial < iMaximumTrialOfEachTest;nTrial++){
					// A checker return value of 1 means pass; any other value fails this trial.
					if(action.compareTo("Smiling") == 0){ 
	                	Log.i(TAG,"Smiling test");
		    			testImageName = "smile_test.jpg";
		    			CheckingSmile testD = new CheckingSmile(this);
		    				testD.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
		                    testD.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
		                    if(isFirstTime){	testD.isFirst = isFirstTime; isFirstTime = false;}
			    			result = testD.checkSmiling( true, 0);
			    			if (result==1) {
			    				publishProgress("test_passed",action);
			    				testSuccess = true;
			    			}
			    			else{
			    				publishProgress("test_failed",action);
			    				testSuccess = false;
			    			}
	                 }
	                else if (action.compareTo("OpenMouth") == 0){
	                	Log.i(TAG,"OpenMouth test");
	                	testImageName = "OpenMouth_test.jpg";
	                	CheckingMouth testD1 = new CheckingMouth(this);
	                	testD1.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
	                	testD1.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
	                	if(isFirstTime){	testD1.isFirst = isFirstTime; isFirstTime = false;}
		    			result = testD1.checkMouthOpening(true, 0);
		    			if (result==1) {
				             	publishProgress("test_passed",action);
		    				testSuccess = true;
		    		    }
		    			else{
		    				publishProgress("test_failed",action);
		    				testSuccess = false;
		    			}
	                }
	                else if(action.compareTo("Eye-blinking") == 0){
	                	Log.i(TAG,"Eye-blinking test");
		    			testImageName = "eye_blink_test.jpg";
		    			CheckingEyeBlink testD1 = null;
		    				testD1 = new CheckingEyeBlink(this);
		    				testD1.setFacialOverlappingThresholdAcrossTests(fFacialOverlappingThreshold);
		    			    testD1.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
		    			    if(isFirstTime){	testD1.isFirst = isFirstTime; isFirstTime = false;}
		    			result = testD1.checkEye( true, 0);
		    			if (result==1) {
				             	publishProgress("test_passed",action);
		    				testSuccess = true;
		    			}
		    			else{
		    				publishProgress("test_failed",action);
		    				testSuccess = false;
		    			}
	                }
	                else if(action.compareTo("TurnLeft") == 0){
	                	Log.i(TAG,"TurnLeft test");
	    			    testImageName = "TurnLeft_test.jpg";
	                    CheckingLeftProfile testD2 = new CheckingLeftProfile(this);
	                    testD2.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
	                    testD2.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
	                    if(isFirstTime){	testD2.isFirst = isFirstTime; isFirstTime = false;}
		    			result = testD2.checkLeftProfileOrientation(true, 0);
		    			if (result==1) {
		    				publishProgress("test_passed",action);
		    				testSuccess = true;
		    			}
		    			else{
		    				publishProgress("test_failed",action);
		    				testSuccess = false;
		    			}	
	    			}
	                else if(action.compareTo("Head-shaking") == 0){
	                	Log.i(TAG,"Head-shaking test");
		    			testImageName = "head_shake_test.jpg";
		    			CheckingHeadShake testD2 = new CheckingHeadShake(this);
		    				testD2.setFacialOverlappingThresholdAcrossTests(fFacialOverlappingThreshold);
		                    testD2.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
		                    if(isFirstTime){	testD2.isFirst = isFirstTime; isFirstTime = false;}
			    			result = testD2.checkHeadOrientation(true, 0);
			    			if (result==1) {
		    				publishProgress("test_passed",action);
		    				testSuccess = true;
		    			}
		    			else{
		    				publishProgress("test_failed",action);
		    				testSuccess = false; 
		    			}	
	    			}   
                    else if(action.compareTo("TurnRight") == 0){
                    	Log.i(TAG,"TurnRight test");
        		    	testImageName = "TurnRight_test.jpg";
                        CheckingRightProfile testD2 = new CheckingRightProfile(this);
                        testD2.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
                        testD2.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
                        if(isFirstTime){	testD2.isFirst = isFirstTime; isFirstTime = false;}
    			    	result = testD2.checkRightProfileOrientation(true, 0);
    			    	if (result==1) {
    			    		publishProgress("test_passed",action);
    			    		testSuccess = true;
    			    	}
    					else{
    						publishProgress("test_failed",action);
    						testSuccess = false;
    					}        	    		
            		}
                    else if(action.compareTo("CloseEyes") == 0){
                    	Log.i(TAG,"CloseEyes test");
        		    	testImageName = "CloseEyes_test.jpg";
                        CheckingEyeClosing testD2 = new CheckingEyeClosing(this);
                        testD2.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
                        testD2.setFacialOverlappingThreshold(fFacialOverlappingThreshold);
                        if(isFirstTime){	testD2.isFirst = isFirstTime; isFirstTime = false;}
    			    	result = testD2.checkEyeClosing(true, 0);
    			    	if (result==1) {
    			    		publishProgress("test_passed",action);
    			    		testSuccess = true;
    			    	}
    					else{
    						publishProgress("test_failed",action);
    						testSuccess = false;
    					}        	    		
            		}
                    
	                // Pauses half a second after each trial, then honours a cancel. Returning here
	                // sends neither facialResult nor a final status.
	                try{
	                	Thread.sleep(500);
	            	}
	            	catch(InterruptedException e){
	            		e.printStackTrace();
	            	}
	                if(shouldCancelThread){ Log.i(TAG, "Processing thread is canceled"); return;}
	    				    				
	                if(testSuccess){ break;}
	                } //end of trials
	
	                // Waits for the UI before the result is reported and the next action starts.
	                if(testSuccess){ 
	            		finishAnimation("test_passed");
	            	}
	            	else{
	            		finishAnimation("test_failed");
	            	}
					
					// Example message: facialResult, Smiling, smile_test.jpg, YES.
					publishProgress("facialResult",new String[]{ action , testImageName , (testSuccess ? "YES" : "NO") });
					
				// A failed action ends the whole run, and the remaining actions are never tried.
				if(testSuccess){
	            	num_of_passed_tests++;
					actionIdx++;
				}
				else{
	                break;
				}
		}
	        // Partial success overrides the checker's code. With one pass followed by a failure,
	        // result becomes -2 and OutOfBoundary is sent, even if the failing checker returned 0.
	        if(num_of_passed_tests > 0 && num_of_passed_tests != list_of_actions.length){
	             result = -2;
	        }
		
	       Log.i(TAG,"num_of_passing_test = " + Integer.toString(num_of_passed_tests) + "list_of_actions.length = " + Integer.toString(list_of_actions.length) );
		
		// With no passes, a 0 from the failing checker sends timeout, and any other code except 1
		// sends unknown. A final 1 means every action passed.
		switch(result){
			case -2:	                
	                 publishProgress("TestHasFailed_OutOfBoundary","");
	                 break;
			case 0:	                
	                 publishProgress("TestHasFailed_timeout","");
	                 break;
			case 1:	                
	                 if (num_of_passed_tests == list_of_actions.length )
	                    publishProgress("AllTestsHavePassed","All tests have passed");
	                 break;
			default:
			         publishProgress("TestHasFailed_Unknown","");
	                 break;
		}
	}//end of verifying_living_face
	    
	/**
	 * On a read failure the trace is printed and an empty Properties is returned, so callers get
	 * no keys rather than an exception.
	 */
	public static Properties getFaceConfigProperties(Context con){
		Properties prop = new Properties();
		try {
			prop.load( con.getAssets().open("face.properties", AssetManager.ACCESS_STREAMING));
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return prop;
	}

	/**
	 * Three assets go through AesUtil.decodeSingleFile into private directories. getTempData2 then
	 * only rebuilds File objects for those same paths, so the engine reads whatever that step left
	 * there. The shape predictor is copied byte for byte by getTempData. Any IOException makes the
	 * method return null.
	 */
	public static FaceEngine loadFaceEngine(Context con){
		AssetManager asset = con.getAssets();
		try {
			InputStream faceModelFile = asset.open("face20151109_mi.xml", 0);
			InputStream faceMouthAngleDetectorMatexSvmModelFile = asset.open("HeadMouthDetector_mi.SVM", 0);
			InputStream faceConfigPropertiesFile = asset.open( "RT-smile1207_mi.bin", 0);

			// These paths must match the ones getTempData2 builds: getDir(name) plus a separator
			// and the same name.
			String faceModelFileName = con.getDir("face20151109_mi.xml", con.MODE_PRIVATE)+ File.separator + "face20151109_mi.xml";
			String faceMouthAngleDetectorModelFilename = con.getDir("HeadMouthDetector_mi.SVM", con.MODE_PRIVATE)+ File.separator + "HeadMouthDetector_mi.SVM";
			String faceConfigPropertiesFileName = con.getDir("RT-smile1207_mi.bin", con.MODE_PRIVATE)+ File.separator + "RT-smile1207_mi.bin";

			AesUtil.decodeSingleFile(faceModelFile,faceModelFileName,"REPLACE_WITH_KEY");
			AesUtil.decodeSingleFile(faceMouthAngleDetectorMatexSvmModelFile, faceMouthAngleDetectorModelFilename, "REPLACE_WITH_KEY");
			AesUtil.decodeSingleFile(faceConfigPropertiesFile, faceConfigPropertiesFileName, "REPLACE_WITH_KEY");

			final TempFile face_model_file_data = getTempData2(con, "face20151109_mi.xml");
			final TempFile faceMouthAngleDetectorMatexSvmModelFile2 = getTempData2(con, "HeadMouthDetector_mi.SVM");
			final TempFile faceConfigPropertiesFile2 = getTempData2(con, "RT-smile1207_mi.bin");

			final TempFile shape_predictor_data = getTempData(con, "shape_predictor.dat");

			return new FaceEngine(face_model_file_data.tempFile.getAbsolutePath(), shape_predictor_data.tempFile.getAbsolutePath(),
					faceConfigPropertiesFile2.tempFile.getAbsolutePath(), faceMouthAngleDetectorMatexSvmModelFile2.tempFile.getAbsolutePath());
		} catch (IOException e) {
			// Here, we fail to load the model files, so we return a null
			// object
			e.printStackTrace();
			return null;
		}
	}


	
	/**
	 * Copies an asset byte for byte into a private directory named after it, in 4096-byte chunks.
	 * On an IOException it logs the error and returns the TempFile with whatever fields were
	 * already set.
	 */
	protected static TempFile getTempData(Context c, String assetName) {
        AssetManager mAssets = c.getAssets();
        TempFile tempData = new TempFile();

        try {
            InputStream is;
            is = mAssets.open(assetName, AssetManager.ACCESS_STREAMING);
           
            tempData.tempDir = c.getDir(assetName, 0);
            tempData.tempFile = new File(tempData.tempDir, assetName);
            FileOutputStream os = new FileOutputStream(tempData.tempFile);
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) != -1;) {
                os.write(buffer, 0, n);
            }

            is.close();
            os.close();
        } catch (IOException e) {
        	e.printStackTrace();
            Log.e("getTempData", "Failed to load file" + assetName
                    + ". Exception thrown: " + e);
            
        }

        return tempData;
    }
	/**
	 * Creates no file; it only points to where a file of this name sits in its private directory.
	 */
	private static TempFile getTempData2(Context c, String assetName) {
		TempFile tempData = new TempFile();

		tempData.tempDir = c.getDir(assetName, 0);
		tempData.tempFile = new File(tempData.tempDir, assetName);

		return tempData;
	}
	
	/**
	 * Holds the directory and the file of one asset copy.
	 */
	static class TempFile {
        File tempDir;
        File tempFile;
        @Override
        protected void finalize() throws Throwable {
        	super.finalize();
        }
    }
	
	/**
	 * Fisher–Yates shuffle, done in place. For a three-entry array, i=2 swaps with a random index
	 * from 0 to 2, then i=1 swaps with 0 or 1, so each of the six orders is equally likely.
	 */
	void shuffleArray(String[] ar)
	  {
	    Random rnd = new Random();
	    for (int i = ar.length - 1; i > 0; i--)
	    {
	      int index = rnd.nextInt(i + 1);
	      // Simple swap
	      String a = ar[index];
	      ar[index] = ar[i];
	      ar[i] = a;
	    }
	  }
	/**
	 * Same in-place shuffle, for int arrays.
	 */
	void shuffleArray(int[] ar)
	  {
	    Random rnd = new Random();
	    for (int i = ar.length - 1; i > 0; i--)
	    {
	      int index = rnd.nextInt(i + 1);
	      // Simple swap
	      int a = ar[index];
	      ar[index] = ar[i];
	      ar[i] = a;
	    }
	  }
}
