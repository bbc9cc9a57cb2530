/*
 * Base class for liveness action tests. A subclass's checking loop pulls gray frames from the
 * shared LiveBodyAuthenticator, passes them to its FaceEngine, and stops once hasTimerFired or
 * stopAllThread is set, then returns iCheckingResult. preparingToEnterTheTest starts a countdown
 * Timer that publishes a number every second and records a timeout when the count runs out.
 * test_passed_successfully and face_availability_check_failed_during_testing_time instead cancel
 * that Timer and record 1 or -2. Two separate 100 ms tick counters measure short spans, such as
 * how long no face has been seen. UI text, speech and image capture are sent out as
 * publishProgress messages.
 */
package com.dormenix.Authenticator;

import android.util.Log;

import com.dormenix.FaceEngineLib.DetectionResult;
import com.dormenix.FaceEngineLib.FaceEngine;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class AbstractActionChecker {

	
	
	private String TAG = "AbstractActionChecker";
	
	/**
	 * Outcome returned by the subclass check methods: 0 when a timer fires, 1 on pass, -2 on face
	 * failure; subclasses also store FACE_NOT_FOUND and START_FAIL here.
	 */
	int   iCheckingResult =0;
	
	public  boolean isFirst=false;

	/**
	 * Set from Timer threads and by the pass and fail helpers; the checking loops poll it together
	 * with stopAllThread to know when to stop.
	 */
	protected  boolean hasTimerFired =false;

	protected  boolean stopAllThread = false;
	
	/**
	 * Ticks every 100 ms while started; startTimer, isTimeOut and stopTimer share it with
	 * currentSeconds, timerSeconds and isStarted.
	 */
	private Timer countingTimer;
	
	//用于和计时器读数比对倒计时
	private int currentSeconds = 0;
	

	
	//计时器超时时间
	private int timerSeconds = 0;
	
	//是否开启计时器;
	private boolean isStarted = false;
    
	
	//用于和计时器读数比对倒计时
	private Timer countingTimer2;
	private int currentSeconds2 = 0;
	//计时器超时时间
	private int timerSeconds2 = 0;
	//是否开启计时器;
	private boolean isStarted2 = false;
		
	
	//入场检测 倒计时
	private int maxCounter = 10;
	/**
	 * Counts down from maxCounter, one step per countdown tick, and is restored to maxCounter
	 * whenever a countdown starts or stops.
	 */
	private int currentCounter = maxCounter;
	
	/**
	 * Shared by resetTimer and startTimerCountingdown, which each replace it with a new Timer;
	 * stopTimerCountingdown and the pass and fail helpers cancel whichever Timer it holds at that
	 * moment.
	 */
	Timer timer = new Timer();

	// 检测器返回的状态：没有人脸、人脸太小、多张人脸
	protected static final int NOFACE = -360;
	protected static final int FACE_TOO_SMALL = -3;
	protected static final int TOOMANYFACE = -4;
	// 连续失败多少帧算失败
	protected static final int MAX_CONTI_FAIL_NO = 8;
	// 检测结果：没有找到人脸、启动失败
	protected static final int FACE_NOT_FOUND = -2;
	protected static final int START_FAIL = -100;

	/**
	 * Defaults used when the face config properties lack a key; for example, MinimumNumOfEyeblinks
	 * falls back to i_MinNumberOfBlinks.
	 */
	protected final  int i_MinNumberOfBlinks = 4;

	protected final  int i_MinNumberOfEyeclosing = 5;

	protected final  float f_HeadShakingThreshold = 12.0f;
	protected final  int i_PassedHeadShakingThreshold = 4;

	protected final  float f_LeftProfileThreshold = 6.0f;
	protected final  int   i_PassedLeftProfileThreshold = 3;

	protected final  float f_RightProfileThreshold = 6.0f; 
	protected final  int   i_PassedRightProfileThreshold = 3;

	protected final  int i_MinNumberOfMouthopening = 5;

	protected final  int  i_NoFaceDetectionThreshold = 20;

	// processing time for each test, in milliseconds
	protected final  int i_ProcessingTime4EachTest = 5000;
	
	/**
	 * Created once and reused by every resetWaitingTimer call, unlike timer, which is replaced on
	 * each start.
	 */
	Timer waitingTimer = new Timer();
	boolean hasWaitingTimerFired = false;
	
	/**
	 * Passes the value straight to the face engine owned by the authenticator.
	 */
	public void setFacialOverlappingThresholdAcrossTests(float threshold)
	{
		getFaceEngine().setFacialOverlappingThresholdAcrossTests(threshold);
	}
	

	
	
	/**
	 * 计时器处理逻辑
	 */
	void timerFire()
	{
			// Runs on a Timer thread; setting both flags makes the polling loops exit at their
			// next check, and 0 is the timeout outcome.
			hasTimerFired = true;
			stopAllThread = true;
			this.iCheckingResult = 0;//超时
			Log.i(TAG, "Main timer has Fired");
	}
	
	/**
	 * Arms a one-shot task that calls timerFire after millisSeconds. It stores a fresh Timer in
	 * the shared field, so later cancels hit this one; preparingTimerCountingdown uses it with a
	 * 5000 ms limit.
	 */
	void resetTimer(long millisSeconds)
	{
	    
    	Log.i(TAG, "Start reseting main timer!!!");
	    timer = new Timer();
    	//create a new task
	    TimerTask rTask = new TimerTask() {

			@Override
			public void run() {
				timerFire();
			}

 
	    };
	    
   	timer.schedule(rTask, millisSeconds);
   	Log.i(TAG, "Reset main timer to " + Long.toString(millisSeconds) + " ms");
	}

	/**
	 * 开启倒计时计时器
	 * @param seconds 计时器计时毫秒数
	 */
	void startTimer(int seconds){
		// The argument is a millisecond budget measured in 100 ms ticks. While the timer is
		// started, further calls are ignored, so repeated no-face frames keep the first start
		// time.
		if(!isStarted) {
			timerSeconds = seconds;
			countingTimer = new Timer();
			isStarted = true;
			// The first tick runs at once and then every 100 ms, so for startTimer(500)
			// currentSeconds reaches 5 after about 400 ms.
			countingTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					currentSeconds+=1;
				}
			}, 0, 100);
		}
	}
	
	/**
	 * 计时器是否超时
	 * @return true超时，false未超时
	 */
	boolean isTimeOut(){
		Log.i(TAG, "current time:" + currentSeconds);
		
		// With timerSeconds 500 this is true once currentSeconds is 5 or more; after stopTimer
		// both values are 0, so it is true at once.
		return(currentSeconds*100 >= timerSeconds);
	}
	
	/**
	 * 关闭计时器
	 */
	void stopTimer(){
		// Clears the count and the isStarted guard so the next startTimer creates a new Timer,
		// since a cancelled java.util.Timer accepts no new tasks.
		currentSeconds = 0;
		timerSeconds = 0;
		isStarted = false;
		if(countingTimer != null) {
			countingTimer.cancel();
			countingTimer.purge();
		}
	}
	
	
	
	

	/**
	 * 开启倒计时计时器
	 * @param seconds 计时器计时毫秒数
	 */
	void startTimer2(int seconds){
		// Same scheme as startTimer but with its own counter and guard, so both spans can run at
		// the same time.
		if(!isStarted2) {
			timerSeconds2 = seconds;
			countingTimer2 = new Timer();
			isStarted2 = true;
			countingTimer2.schedule(new TimerTask() {
				@Override
				public void run() {
					currentSeconds2+=1;
				}
			}, 0, 100);
		}
	}
	
	/**
	 * 计时器是否超时
	 * @return true超时，false未超时
	 */
	boolean isTimeOut2(){
		Log.i(TAG, "current time2:" + currentSeconds2 + ", timerSeconds2:" + timerSeconds2);
		
		// Uses > rather than >=, so with timerSeconds2 500 it turns true only at currentSeconds2
		// 6.
		return(currentSeconds2*100 > timerSeconds2);
	}
	
	/**
	 * 关闭计时器
	 */
	void stopTimer2(){
		currentSeconds2 = 0;
		timerSeconds2 = 0;
		isStarted2 = false;
		// countingTimer2 is null until startTimer2 first runs, so this also works when no timer
		// was ever started.
		if(countingTimer2 != null) {
			countingTimer2.cancel();
			countingTimer2.purge();
		}
	}	

	/**
	 * With maxCounter 10 and the 1000 ms delay used by preparingToEnterTheTest, 10 is published at
	 * about 1 s and 0 at about 11 s. At about 12 s the counter is -1, so the task takes the else
	 * branch and calls timerFire.
	 */
	void startTimerCountingdown(long millisSeconds)
	{
		currentCounter = maxCounter;
		timer = new Timer();
	    //create a new task
	    TimerTask rTask = new TimerTask() {

			@Override
			public void run() {

				// The else branch is also taken on the next tick once stopAllThread or
				// hasTimerFired is set, which shuts the countdown down.
				if (currentCounter >= 0&& currentCounter <= maxCounter&&!stopAllThread&&!hasTimerFired) {
					_bg_face_verification_task.publishProgress("CountDown", Integer.toString(currentCounter));
					currentCounter--;
				} else {
					//等待下一次定时，此次timer就关闭
					timer.cancel();
					timer.purge();

					currentCounter = maxCounter;
					_bg_face_verification_task.publishProgress("CountDown", "off");
					
					//如果数字跑完（超时的情况下）

		 			timerFire();
				 
				}

			}
	    };
	    
   	timer.schedule(rTask, millisSeconds, 1000);
   	Log.i(TAG, "Reset main timer to " + Long.toString(millisSeconds) + " ms");
	}

	/**
	 * Cancels whatever Timer the shared field holds and restores the counter, so the next
	 * countdown starts again at maxCounter.
	 */
	void stopTimerCountingdown()
	{
		timer.cancel();
		timer.purge();

		currentCounter = maxCounter;
	}

	/**
	 * Runs on waitingTimer's thread; checkingFaceDuringTransition's loop ends when it sees this
	 * flag.
	 */
	protected void waitingTimerFired()
	{
			hasWaitingTimerFired = true;
			Log.i(TAG, "WaitingTimer has fired");
	}
	
	/**
	 * Schedules one task on the shared waitingTimer; unlike resetTimer, it creates no new Timer.
	 */
	void resetWaitingTimer(long millisSeconds)
	{
	    //create a new task
	    TimerTask rTask = new TimerTask() {

			@Override
			public void run() {
				waitingTimerFired();
			}

 
	    };
	    
   	waitingTimer.schedule(rTask, millisSeconds);
   	Log.i(TAG, "Reset waitingTimer to " + Long.toString(millisSeconds) + " ms");
	}
	
	/**
	 * 动作检测间隙的人脸保护(规定时间检测人脸状态)
	 *
	 * @param duration 等待时间（毫秒）
	 * @return 1 等待结束，-2 人脸检测失败
	 */
	private int checkingFaceDuringTransition(long duration) {
		// Cleared before the timer is armed. Clearing it afterwards could erase a fire that
		// already happened with a short duration, and the loop would then never end.
		hasWaitingTimerFired = false;
		// 重置等待时间
		resetWaitingTimer(duration);


		Log.i(TAG, "face check during transition!!");

		// check face condition
		while (!hasWaitingTimerFired) {

			// 获取页面灰度图
			byte[] bytes = getGrayImage();
			// 检查人脸状态
			DetectionResult detectionResult = new DetectionResult();
			// Frames are checked back to back until the wait ends; only -2 stops early, and any
			// other value just continues.
			int face_availability = getFaceEngine()
					.checkFaceAvalability(bytes, getImageWidth(),
							getImageHeight(), false, detectionResult);

			Log.i(TAG, "Transition facial score = " + Integer.toString(face_availability));
			// check result
			if (face_availability == -2) {
				Log.i(TAG, "face_availability_check_failed() during transition");

				//结束等待线程
				if (!hasWaitingTimerFired) {
					// Setting the flag and cancelling keeps a pending waitingTimerFired task from
					// running after return.
					hasWaitingTimerFired = true;
					waitingTimer.cancel();
					waitingTimer.purge();
				}

				return -2;
			}
		}

		return 1;
	}
	
	
	/**
	 * Starts the countdown with a 1 s first delay and always reports 1, which the subclass check
	 * methods treat as ready.
	 */
	public int preparingToEnterTheTest()
	{
		startTimerCountingdown(1000);
		
		return 1;
	}

	public int preparingToLeaveTheTest()
	{
		stopTimerCountingdown();
		return 1;
	}
	
	//重置测试倒计时
	public int preparingTimerCountingdown()
	{
		// Arms timerFire after i_ProcessingTime4EachTest, which is 5000 ms.
		resetTimer(i_ProcessingTime4EachTest);
		
		return 1;
	}

	public void captureImage(String imgName)
	{
		// Only publishes a captureImage message carrying the file name; nothing waits for a reply.
		_bg_face_verification_task.publishProgress("captureImage", imgName);
	}
	

	protected byte[] getGrayImage()
	{
		// Every call fetches the authenticator's current frame; the check loops call it once per
		// frame.
		return _bg_face_verification_task.getGrayImage();
	}
	
	protected int getImageWidth()
	{
		return _bg_face_verification_task.getImageWidth();
	}
	
	protected int getImageHeight()
	{
		return _bg_face_verification_task.getImageHeight();
	}
	
	protected FaceEngine getFaceEngine()
	{
		return _bg_face_verification_task._faceEngine;
	}
	
	protected Properties getFaceConfigProperties()
	{
		return _bg_face_verification_task._faceProps;
	}
    
	protected void face_availability_check_failed_during_testing_time()
	{
		if(!hasTimerFired)
		{
			hasTimerFired = true;
			// Cancelling stops any pending countdown tick from calling timerFire and replacing the
			// -2 result with 0.
			timer.cancel();
			timer.purge();
		}
		stopAllThread = true;
		this.iCheckingResult = -2;
	}

	protected void test_passed_successfully()
	{
		if(!hasTimerFired)
		{	
			hasTimerFired = true;
			// Same sequence as the failure helper, but it records 1.
			timer.cancel();
			timer.purge();
		}
		stopAllThread = true;
		this.iCheckingResult = 1;
	}

	protected void show_instructions_of_the_test_to_user(String strInstrution)
	{
		// The message key updateInstruction carries display text; the speak key below carries text
		// to be spoken.
		_bg_face_verification_task.publishProgress("updateInstruction", strInstrution);
	}

	protected void speak_instructions_of_the_test_to_user(String strInstrution)
	{
		_bg_face_verification_task.publishProgress("speak", strInstrution);
	}

	
	AbstractActionChecker(LiveBodyAuthenticator bg_face_verification_task)
	{
		// Every accessor above dereferences this authenticator, so it must be non-null before any
		// check runs.
		this._bg_face_verification_task = bg_face_verification_task;
	}

	protected  LiveBodyAuthenticator _bg_face_verification_task;
}
