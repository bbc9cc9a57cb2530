/*
 * Runs a camera-based face liveness check and returns the collected results to the caller. OpenCV
 * camera frames arrive in onCameraFrame, and each gray frame is posted as a byte array to a
 * LiveBodyAuthenticator that runs on its own thread. The authenticator talks back by posting
 * string-array messages to the main-thread handler field, which switches instruction and countdown
 * images, slides a cartoon view in and out, saves color frames and gathers JSON results. Each
 * onResume builds a fresh authenticator, wires its three handlers and starts its thread after 500
 * ms; onPause and onDestroy post a cancel message. A finishing message calls proceed2Result, which
 * returns RESULT_OK with every gathered result as one JSON array string.
 */
package com.dormenix.livebodyauthentication;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dormenix.Authenticator.LiveBodyAuthenticator;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Acts as its own camera listener, so the camera view calls onCameraViewStarted, onCameraFrame and
 * onCameraViewStopped on this object.
 */
public class LiveBodyAuthenticationActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {

    /**
     * The four slide paths of the cartoon view: the two IN paths start a frame animation when the
     * slide ends, and the two OUT paths hide the cartoon and instruction views when it ends.
     */
    private enum CartonMove {LEFT_MOVEIN, LEFT_MOVEOUT, RIGHT_MOVEIN, RIGHT_MOVEOUT}
    /**
     * Chooses which animation drawable animation() plays once a slide-in ends; NONE sets no
     * background and only clears the still image.
     */
    private enum FacialType {NONE, SMILE, EYEBLINK, HEADSHAKE, MOUTH, HEADLSHAKE, HEADRSHAKE, EYECLOSE}

    private final static String TAG = "DormeNixAuthen";

    /**
     * Acquired in onCreate through initWake and released in onDestroy through stopWake, so the
     * screen stays bright for the whole check.
     */
    PowerManager.WakeLock mWakeLock = null;
    private PortraitCameraView mOpenCvCameraView;
    /**
     * Latest camera frames, replaced on every onCameraFrame; the "captureImage" message reads
     * mRgba on the main thread to save a color picture.
     */
    private Mat mRgba, mGray;

    private FrameLayout layoutLiveAuth;
    private ImageView cartonView;
    private ImageView countDownNumber;
    private ImageView instructionView;

    /**
     * Gathers the JSON objects from "facialResult" and "loginError" messages in arrival order;
     * proceed2Result sends the whole array back as a single string.
     */
    protected JSONArray listOfFacialResults = new JSONArray();
    private FacialType animType = FacialType.NONE;
    /**
     * Read by the slide listener only in its start and end callbacks, so a value set by the
     * handler after startAnimation returns is still the one those callbacks see.
     */
    private CartonMove movePath = CartonMove.LEFT_MOVEIN;
    private AnimationDrawable cartonAnimation;

    /**
     * Overwritten by the "iSelectedImageIndex" message with the parsed number; it starts at 1.
     */
    int iSelectedImageIndex = 1;

    /**
     * Loads the three native libraries in a fixed order, with the STL runtime first. If
     * System.loadLibrary fails for any of them, the method logs the error and loads all three
     * again by absolute path under the app's data folder. It returns true on either path; errors
     * thrown by the fallback System.load calls are not caught here, so they reach the caller.
     */
    public static boolean loadSoFiles(String packageName){
        boolean success = true;
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("opencv_java");
            System.loadLibrary("FaceEngineLib");
            Log.i(TAG, " System.loadLibrary loaded successfully");
        }
        catch (UnsatisfiedLinkError e) {
            Log.v(TAG, "Native code library failed to load.\n" + e);
            success = false;
        }
        catch (Exception e){
            Log.v(TAG, "Exception: "+ e);
            success = false;
        }
        // Fallback path, for example /data/data/<package>/lib/libopencv_java.so, built from the
        // package name the caller passes in.
        if(!success){
            System.load(new File("/data/data/" + packageName + "/lib/libgnustl_shared.so").getAbsolutePath());
            System.load(new File("/data/data/" + packageName + "/lib/libopencv_java.so").getAbsolutePath());
            System.load(new File("/data/data/" + packageName + "/lib/libFaceEngineLib.so").getAbsolutePath());
            success = true;
            Log.i(TAG, " System.loadLibrary(second) loaded successfully");
        }
        return success;
    }

    /**
     * Schedules a single run on the Timer's own thread, not the main thread, after waitingTime
     * milliseconds; onResume passes 500. A Thread can be started only once, so each onResume must
     * create a new processingThread before calling this.
     */
    private void startAuthenTimer(long waitingTime){
        authenTimer = new Timer();
        authenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs only once, so cancelling here ends the timer's background thread
                // and purge drops the finished task.
                authenTimer.cancel();
                authenTimer.purge();

                // Starts the authenticator's run loop; a null thread means there is nothing to
                // start yet.
                if(processingThread != null){
                    processingThread.start();
                }
            }
        }, waitingTime);
    }

    /**
     * Sets the animation drawable named for animType as the view's background, starts it, and then
     * clears the foreground image so the frames show through. The view passed in must be an
     * ImageView, and each named resource must be an animation-list, since the background is cast
     * to AnimationDrawable. An OutOfMemoryError while the frames load is only logged; the view
     * then shows no new animation and cartonAnimation keeps its old value.
     */
    private void animation(View layout){
        ImageView layoutPar = (ImageView)layout;
        switch (animType){
            case EYEBLINK:{
                try {
                    layoutPar.setBackgroundResource(
                            MResource.getIdByName(getApplication(), "drawable", "blink_carton"));
                    cartonAnimation = (AnimationDrawable) layoutPar.getBackground();
                    cartonAnimation.start();
                }catch (OutOfMemoryError oom){
                    Log.i(TAG, "Exception: "+oom.getMessage());
                    oom.printStackTrace();
                }
            }
            break;
            case HEADSHAKE:{
                try {
                    layoutPar.setBackgroundResource(
                            MResource.getIdByName(getApplication(), "drawable", "head_carton"));
                    cartonAnimation = (AnimationDrawable) layoutPar.getBackground();
                    cartonAnimation.start();
                }catch (OutOfMemoryError oom){
                    Log.i(TAG, "Exception: "+oom.getMessage());
                    oom.printStackTrace();
                }
            }
            break;
            case HEADLSHAKE:{
                try {
                    layoutPar.setBackgroundResource(
                            MResource.getIdByName(getApplication(), "drawable", "lhead_carton"));
                    cartonAnimation = (AnimationDrawable) layoutPar.getBackground();
                    cartonAnimation.start();
                }catch (OutOfMemoryError oom){
                    Log.i(TAG, "Exception: "+oom.getMessage());
                    oom.printStackTrace();
                }
            }
            break;
            case HEADRSHAKE:{
                try {
                    layoutPar.setBackgroundResource(
                            MResource.getIdByName(getApplication(), "drawable", "rhead_carton"));
                    cartonAnimation = (AnimationDrawable) layoutPar.getBackground();
                    cartonAnimation.start();
                }catch (OutOfMemoryError oom){
                    Log.i(TAG, "Exception: "+oom.getMessage());
                    oom.printStackTrace();
                }
            }
            break;
            case MOUTH:{
                try {
                    layoutPar.setBackgroundResource(
                            MResource.getIdByName(getApplication(), "drawable", "mouth_carton"));
                    cartonAnimation = (AnimationDrawable) layoutPar.getBackground();
                    cartonAnimation.start();
                }catch (OutOfMemoryError oom){
                    Log.i(TAG, "Exception: "+oom.getMessage());
                    oom.printStackTrace();
                }
            }
            break;
            case SMILE: {
                try {
                    layoutPar.setBackgroundResource(
                            MResource.getIdByName(getApplication(), "drawable", "smile_carton"));
                    cartonAnimation = (AnimationDrawable) layoutPar.getBackground();
                    cartonAnimation.start();
                }catch (OutOfMemoryError oom){
                    Log.i(TAG, "Exception: "+oom.getMessage());
                    oom.printStackTrace();
                }
            }
            break;
            case EYECLOSE:{
                try {
                    layoutPar.setBackgroundResource(
                            MResource.getIdByName(getApplication(), "drawable", "eyeclosing_carton"));
                    cartonAnimation = (AnimationDrawable) layoutPar.getBackground();
                    cartonAnimation.start();
                }catch (OutOfMemoryError oom){
                    Log.i(TAG, "Exception: "+oom.getMessage());
                    oom.printStackTrace();
                }
            }
            break;
            // No animation: the background stays as it was and only the foreground image is
            // cleared below.
            case NONE:{

            }
            break;
        }
        // Resource id 0 removes the foreground image so the background animation is visible.
        layoutPar.setImageResource(0);
    }

    /**
     * Slides cartonView horizontally for 300 ms by pixel offsets from its layout position. Left
     * paths move by the view's own width and right paths by the full screen width: with a 200 px
     * view on a 1080 px screen, LEFT_MOVEIN runs from -200 to 0 and RIGHT_MOVEOUT runs from 0 to
     * 1080. When the slide ends, the listener either starts the frame animation or hides the
     * views, and then tells the authenticator to continue.
     */
    private void doAnimation(CartonMove scrollPath){
        int screenWidth;
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();

        // false lets each child animation keep its own interpolator instead of sharing the set's
        // interpolator.
        AnimationSet animPack = new AnimationSet(false);

        float fromXDelta = 0;
        float toXDelta = 0;

        switch(scrollPath){
            case LEFT_MOVEIN:
                fromXDelta = -cartonView.getWidth();
                toXDelta = 0;
                break;
            case LEFT_MOVEOUT:
                fromXDelta = 0;
                toXDelta = -cartonView.getWidth();
                break;
            case RIGHT_MOVEIN:
                fromXDelta = screenWidth;
                toXDelta = 0;
                break;
            case RIGHT_MOVEOUT:
                fromXDelta = 0;
                toXDelta = screenWidth;
                break;
            // Every enum value is handled above; if another value were added, both offsets would
            // stay 0 and the view would not move.
            default:
                break;
        }

        // ABSOLUTE makes the deltas raw pixel values, and both Y values are 0, so the motion is
        // horizontal only.
        TranslateAnimation scroll = new TranslateAnimation(Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE, toXDelta, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        scroll.setInterpolator(new AccelerateDecelerateInterpolator());	// speeds up, then slows down
        scroll.setDuration(300);

        animPack.addAnimation(scroll);
        cartonView.startAnimation(animPack);

        animPack.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation){
                // During the slide, a still smile frame covers the view, whatever background
                // animation it holds.
                cartonView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "smile_0"));

                // On slide-out, the instruction image fades out over the same 300 ms; it is made
                // visible when the fade starts so that the fade can be seen.
                if(movePath == CartonMove.LEFT_MOVEOUT || movePath == CartonMove.RIGHT_MOVEOUT) {
                    instructionView.animate()
                            .alpha(0.0f)
                            .setDuration(300)
                            .setListener(new Animator.AnimatorListener(){
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    instructionView.setVisibility(View.VISIBLE);
                                }
                                @Override
                                public void onAnimationRepeat(Animator animation) {}
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Alpha goes back to 1 after the fade, so the next time the
                                    // view is made visible it is fully opaque instead of staying
                                    // transparent.
                                    instructionView.setAlpha(1.0f);
                                }
                                @Override
                                public void onAnimationCancel(Animator animation) {}
                            });
                }
            }
            public void onAnimationRepeat(Animation animation){}
            public void onAnimationEnd(Animation animation){
                // On arrival the still image is cleared and the animation for animType starts;
                // after a slide-out both views are hidden.
                if(movePath == CartonMove.LEFT_MOVEIN || movePath == CartonMove.RIGHT_MOVEIN) {
                    cartonView.setImageResource(0);
                    cartonView.setVisibility(View.VISIBLE);
                    animation(cartonView);
                }
                else{
                    cartonView.setVisibility(View.INVISIBLE);
                    instructionView.setVisibility(View.INVISIBLE);
                }

                // Posts shouldContinue=true to the authenticator after every slide ends, so each
                // slide's end is the point where the authenticator is told to go on. Paths that
                // start no slide, such as an unknown animation name, send no such message.
                Bundle msg = new Bundle();
                msg.putBoolean("shouldContinue", true);
                Message message = continueHandler.obtainMessage();
                message.setData(msg);
                continueHandler.sendMessage(message);
            }
        });
    }

    /**
     * Thin wrapper; every call site goes through here to doAnimation.
     */
    private void startAnimation(CartonMove scrollMode){
        doAnimation(scrollMode);
    }

    /**
     * Builds an OpenCV loader callback and calls its success branch directly instead of going
     * through an asynchronous manager load, so the camera view is enabled at once. This depends on
     * the static block having loaded OpenCV already. The default branch is never reached from
     * here, because SUCCESS is passed.
     */
    private void loadCVResume(){
        BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    case LoaderCallbackInterface.SUCCESS:
                    {
                        Log.i(TAG, "OpenCV loaded successfully");
                        mOpenCvCameraView.enableView();
                    } break;
                    default:
                    {
                        super.onManagerConnected(status);
                    } break;
                }
            }
        };
        mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
    }

    /**
     * The authenticator's handlers, taken from it on each onResume: frames go to
     * sendImageDataHandler, end-of-slide signals go to continueHandler and stop requests go to
     * cancelThreadHandler.
     */
    protected Handler sendImageDataHandler, continueHandler, cancelThreadHandler;
    protected LiveBodyAuthenticator backgroundAuthenticator;
    private Timer authenTimer;
    /**
     * A new Thread around the current authenticator, created in onResume and started by the timer.
     */
    protected Thread processingThread;

    /**
     * Sets up the views once. It loads the layout by resource name, takes the wake lock, caps the
     * camera frame size and registers this activity for frames. The countdown and instruction
     * views stay hidden until authenticator messages show them, and the instruction view holds a
     * start prompt from the beginning.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "called onCreate");
        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();
        int flag = startIntent.getIntExtra("flag", 1);
        // Layout, view ids and drawables are all looked up by name through MResource rather than
        // through generated R constants.
        setContentView(MResource.getIdByName(getApplication(), "layout", "live_body_authentication_activity"));

        initWake();
        mOpenCvCameraView = (PortraitCameraView) findViewById(MResource.getIdByName(getApplication(), "id", "camera_activity_java_surface_view"));

        mOpenCvCameraView.disableFpsMeter();

        // Frames are no larger than this, which also bounds the per-frame buffer that
        // sendImageDataToAuthenticator allocates.
        mOpenCvCameraView.setMaxFrameSize(704, 528);

        mOpenCvCameraView.setVisibility(View.VISIBLE);
        mOpenCvCameraView.setCvCameraViewListener(this);

        layoutLiveAuth = (FrameLayout) findViewById(MResource.getIdByName(getApplication(), "id", "layoutLiveAuthentication"));
        cartonView = (ImageView)findViewById(MResource.getIdByName(getApplication(), "id", "cartonImageView"));

        countDownNumber = (ImageView)findViewById(MResource.getIdByName(getApplication(), "id", "countDownImage"));
        countDownNumber.setVisibility(View.INVISIBLE);

        instructionView = (ImageView)findViewById(MResource.getIdByName(getApplication(), "id", "textInstruction"));
        instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_please_start"));
        instructionView.setVisibility(View.INVISIBLE);
    }

    /**
     * Paths already written by "captureImage", so each file name is saved at most once per
     * activity instance, even when the write failed.
     */
    private ArrayList<String> listOfSaveImages = new ArrayList<>();
    /**
     * Built during field initialisation on the main thread, so the no-argument Handler uses the
     * main looper and handleMessage may touch views. Each message carries a string array under
     * "message": element 0 is the command and the elements after it are its arguments.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] message = msg.getData().getStringArray("message");

            // Reads message[1] for every command, so every message must carry at least two
            // elements; "facialResult" needs four.
            Log.i(TAG, "message[0] = " + message[0] + " ,message[1] = " + message[1]);

            switch (message[0]){
                case "captureImage":
                    // Saves the latest color frame under the app's files folder, named by
                    // message[1]; for example "a.jpg" becomes <filesDir>/a.jpg.
                    File saveFolder = getFilesDir();
                    String savePath = saveFolder.getAbsolutePath() + "/" + message[1];
                    if(!listOfSaveImages.contains(savePath)){
                        Mat saveTMP = mRgba.clone();
                        // Camera frames are RGBA while Highgui.imwrite expects BGR order, so the
                        // channels are swapped into a copy and the live frame is left untouched.
                        Imgproc.cvtColor(mRgba, saveTMP, Imgproc.COLOR_RGBA2BGRA);
                        boolean wasImageWrittenSuccessfully = Highgui.imwrite(savePath, saveTMP);
                        // The path is recorded whether or not the write succeeded, so a failed
                        // name is not tried again.
                        listOfSaveImages.add(savePath);
                        Log.i(TAG, "save image to " + savePath + " wasImageWrittenSuccessfully = " + Boolean.toString(wasImageWrittenSuccessfully));
                    }
                    break;
                case "facialResult":
                    // Arguments are the test name, the saved file name and the result. For example
                    // ["facialResult","Smiling","s.jpg","pass"] appends
                    // {"name":"Smiling","save_path":"<filesDir>/s.jpg","result":"pass"}; the brace
                    // string built next is only logged.
                    savePath = getFilesDir().getAbsolutePath() + "/" + message[2];
                    String facialResultInString = "{name=" + message[1] + ":save_path=" + savePath + ":result=" + message[3] + "}";
                    JSONObject facialResult = new JSONObject();
                    try {
                        facialResult.put("name", message[1]);
                        facialResult.put("save_path", savePath);
                        facialResult.put("result", message[3]);
                    }catch (Exception e){}
                    listOfFacialResults.put(facialResult);
                    Log.i(TAG, "facialResult: " + facialResultInString);
                    break;
                case "speak":
                    break;
                case "loginError":
                    // Fixed message used for any code other than the three listed below.
                    String errorMSG = "\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    // Integer.parseInt throws NumberFormatException if message[1] is not a number;
                    // nothing here catches it.
                    int errorCode = Integer.parseInt(message[1]);
                    switch (errorCode){
                        case -1:
                            errorMSG = "\ufffd\u02fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06bb\ufffd\ufffd\ufffd\u02b9\ufffd\ufffd\u0228\ufffd\ufffd";
                            break;
                        case 1001:
                            errorMSG = "\ufffd\u02fb\ufffd\ufffd\ufffd\uecbb\ufffd\ufffd";
                            break;
                        case 1003:
                            errorMSG = "\ufffd\ufffd\u05a4\ufffd\ufffd\u0333\ufffd\ufffd\ufffd\ufffd\ucce3";
                            break;
                    }
                    // The error entry goes into the same result array, and the activity then
                    // finishes right away with whatever results it has gathered.
                    JSONObject error = new JSONObject();
                    try {
                        error.put("error", errorCode);
                        error.put("errorMsg", errorMSG);
                    }catch (Exception e){}
                    listOfFacialResults.put(error);
                    proceed2Result(4);
                    break;
                // Maps the test name to its animation and slides the cartoon in from the left. An
                // unknown name sets NONE and starts no slide, so no continue signal follows.
                case "start_animation":
                    switch (message[1]){
                        case "Eye-blinking":{
                            animType = FacialType.EYEBLINK;
                            startAnimation(CartonMove.LEFT_MOVEIN);
                        }
                        break;
                        case "Head-shaking":{
                            animType = FacialType.HEADSHAKE;
                            startAnimation(CartonMove.LEFT_MOVEIN);
                        }
                        break;
                        case "OpenMouth":{
                            animType = FacialType.MOUTH;
                            startAnimation(CartonMove.LEFT_MOVEIN);
                        }
                        break;
                        case "TurnLeft":{
                            animType = FacialType.HEADLSHAKE;
                            startAnimation(CartonMove.LEFT_MOVEIN);
                        }
                        break;
                        case "TurnRight":{
                            animType = FacialType.HEADRSHAKE;
                            startAnimation(CartonMove.LEFT_MOVEIN);
                        }
                        break;
                        case "CloseEyes":{
                            animType = FacialType.EYECLOSE;
                            startAnimation(CartonMove.LEFT_MOVEIN);
                        }
                        break;
                        case "Smiling":{
                            animType = FacialType.SMILE;
                            startAnimation(CartonMove.LEFT_MOVEIN);
                        }
                        break;
                        default:{
                            animType = FacialType.NONE;
                        }
                        break;
                    }
                    // Set after startAnimation returns, but the slide callbacks run later on this
                    // same thread, so they already see LEFT_MOVEIN.
                    movePath = CartonMove.LEFT_MOVEIN;
                    break;
                // A failed test leaves to the left and a passed test to the right. Any other value
                // only sets movePath and starts no slide.
                case "finish_animation":
                    switch (message[1]){
                        case "test_failed":{
                            movePath = CartonMove.LEFT_MOVEOUT;
                            startAnimation(CartonMove.LEFT_MOVEOUT);
                        }
                        break;
                        case "test_passed":{
                            movePath = CartonMove.RIGHT_MOVEOUT;
                            startAnimation(CartonMove.RIGHT_MOVEOUT);
                        }
                        break;
                        default:{
                            movePath = CartonMove.LEFT_MOVEOUT;
                        }
                        break;
                    }
                    break;
                // "off" hides the number, and "0" through "10" show the matching drawable. Any
                // other value leaves the current number image as it is. The instruction view is
                // shown in every case, including "off".
                case "CountDown":{
                    if(message[1].equals("off")){
                        countDownNumber.setVisibility(View.INVISIBLE);
                    } else{
                        switch (message[1]){
                            case "0":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown0"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            case "1":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown1"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            case "2":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown2"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            case "3":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown3"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            case "4":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown4"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            case "5":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown5"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            case "6":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown6"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            case "7":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown7"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            case "8":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown8"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            case "9":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown9"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            case "10":{
                                countDownNumber.setImageResource(MResource.getIdByName(getApplication(), "drawable", "countdown10"));
                                countDownNumber.setVisibility(View.VISIBLE);
                            }
                            break;
                            default:{
                            }
                            break;
                        }
                    }
                    instructionView.setVisibility(View.VISIBLE);
                }
                break;
                // Maps each prompt text to its image. The two head-frame texts and unknown texts
                // keep the current image, but the view is still made visible.
                case "updateInstruction":{
                    switch (message[1]){
                        case "Please smile": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_please_smile"));
                        }
                        break;
                        case "Please blink your eyes": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_please_blink_your_eyes"));
                        }
                        break;
                        case "Please shake your left profile": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_please_shake_your_left_head"));
                        }
                        break;
                        case "Please shake your right profile": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_please_shake_your_right_head"));
                        }
                        break;
                        case "Please open mouth": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "please_open_mouth"));
                        }
                        break;
                        case "Please shake your head": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_please_shake_your_head"));
                        }
                        break;
                        case "Please close your eyes": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_please_close_your_eyes"));
                        }
                        break;
                        case "Please do not open mouth": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "please_not_open_mouth"));
                        }
                        break;
                        case "Please do not smile": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_please_dont_smile"));
                        }
                        break;
                        case "Face too small": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_face_too_small"));
                        }
                        break;
                        case "Face inside head frame": {

                        }
                        break;
                        case "Face out of head frame": {

                        }
                        break;
                        case "No face detected": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_no_face_detected"));
                        }
                        break;
                        default: {}
                        break;
                    }
                    instructionView.setVisibility(View.VISIBLE);
                }
                break;
                // All three failure kinds and full success end the same way. The caller tells them
                // apart only through the results gathered so far.
                case "TestHasFailed_OutOfBoundary":
                case "TestHasFailed_Unknown":
                case "TestHasFailed_timeout":{
                    proceed2Result(4);
                }
                break;
                case "AllTestsHavePassed":{
                    proceed2Result(4);
                }
                break;
                case "iSelectedImageIndex":{
                    // Throws NumberFormatException for a non-numeric argument.
                    iSelectedImageIndex = Integer.parseInt(message[1]);
                    Log.i(TAG, "iSelectedImageIndex = " + Integer.toString(iSelectedImageIndex));
                }
                break;
                // Shows the success text for the named test and hides the countdown. movePath is
                // set here but no slide starts; a later "finish_animation" message starts the
                // slide.
                case "test_passed":{
                    instructionView.setVisibility(View.VISIBLE);
                    countDownNumber.setVisibility(View.INVISIBLE);

                    movePath = CartonMove.RIGHT_MOVEOUT;

                    switch (message[1]){
                        case "Eye-blinking": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_successful_blink"));
                        }
                        break;
                        case "Head-shaking": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_successful_head_shake"));
                        }
                        break;
                        case "OpenMouth": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "open_mouth_successful"));
                        }
                        break;
                        case "TurnLeft": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_successful_left_head_shake"));
                        }
                        break;
                        case "TurnRight": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_successful_right_head_shake"));
                        }
                        break;
                        case "CloseEyes": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_successful_eyeclose"));
                        }
                        break;
                        case "Smiling": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_successful_smile"));
                        }
                        break;
                        default: {}
                        break;
                    }
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {100, 400};   // wait 100 ms, then vibrate 400 ms
                    vibrator.vibrate(pattern, -1);           // -1: play the pattern once, no repeat
                }
                break;
                // Same as "test_passed" but with the failure texts, a left exit path and no
                // vibration.
                case "test_failed":{
                    instructionView.setVisibility(View.VISIBLE);
                    countDownNumber.setVisibility(View.INVISIBLE);
                    movePath = CartonMove.LEFT_MOVEOUT;

                    switch (message[1]){
                        case "Eye-blinking": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_failed_blink"));
                        }
                        break;
                        case "Head-shaking": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_failed_head_shake"));
                        }
                        break;
                        case "OpenMouth": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_failed_mouth"));
                        }
                        break;
                        case "TurnLeft": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_failed_left_head_shake"));
                        }
                        break;
                        case "TurnRight": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_failed_right_head_shake"));
                        }
                        break;
                        case "CloseEyes": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_failed_eyeclose"));
                        }
                        break;
                        case "Smiling": {
                            instructionView.setImageResource(MResource.getIdByName(getApplication(), "drawable", "text_failed_smile"));
                        }
                        break;
                        default: {}
                        break;
                    }
                }
                break;
            }
        }
    };

    /**
     * Takes a screen-bright wake lock with no timeout, so it is held until stopWake. The null
     * check keeps a second call from acquiring a second lock.
     */
    private void initWake(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "dormenix");
            mWakeLock.acquire();
        }
    }

    /**
     * Safe to call more than once: after the release the field is null, so a repeat call does
     * nothing.
     */
    private void stopWake(){
        if(mWakeLock != null){
            mWakeLock.release(); // release the screen light
            mWakeLock = null;
        }
    }

    static {
        // Runs once when the class loads and tries to load OpenCV's bundled native code. Failure
        // is only logged, and loadCVResume later enables the camera either way.
        if (!OpenCVLoader.initDebug()) {
            Log.i(TAG, "initDebug FAILED");
        }
        else{
            Log.i(TAG, "initDebug SUCCESS");
        }
    }

    /**
     * cancelThreadHandler is replaced in every onResume, so the cancel goes to the authenticator
     * that this resume cycle started.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
        // The check stops with the camera; onResume starts a new one.
        cancelBackgroundThread();
    }

    /** Asks the current authenticator's thread to stop. */
    private void cancelBackgroundThread() {
        // Needs cancelThreadHandler, which only onResume sets, so onResume must have run before
        // this is called.
        Bundle msg = new Bundle();
        msg.putBoolean("shouldCancelThread", true);
        Message message = cancelThreadHandler.obtainMessage();
        message.setData(msg);
        cancelThreadHandler.sendMessage(message);
    }

    /**
     * Only code 4 does anything; any other value returns without finishing. The caller gets
     * RESULT_OK with the "facialResult" extra holding the JSON array, for example
     * [{"name":"Smiling","save_path":"...","result":"pass"}].
     */
    protected void proceed2Result(int resultCode){
        if(resultCode == 4) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("facialResult", listOfFacialResults.toString());
            setResult(RESULT_OK, resultIntent);
            Log.i(TAG, "facial check finished");
            finish();
        }
    }

    boolean hasBackgroundThreadStarted = false;

    /**
     * Each resume starts a new check. It enables the camera, makes sure the native libraries are
     * loaded, builds a new authenticator, gives it the UI handler, takes its three handlers, and
     * starts its thread 500 ms later.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        loadCVResume();

        loadSoFiles(getPackageName());

        backgroundAuthenticator = new LiveBodyAuthenticator(getApplicationContext());
        // Gives the authenticator the main-thread handler above, which is how all of its UI
        // commands reach this activity.
        backgroundAuthenticator.uiThreadHandler = handler;

        sendImageDataHandler = backgroundAuthenticator.receiveImageDataHandler;
        continueHandler = backgroundAuthenticator.continueHandler;
        cancelThreadHandler = backgroundAuthenticator.cancelThreadHandler;

        // The authenticator is passed as the Runnable, so its run method is the body of this
        // thread.
        processingThread = new Thread(backgroundAuthenticator);

        startAuthenTimer(500);
    }

    /**
     * Tears down in three steps: asks the authenticator to stop, turns off the camera, then
     * releases the wake lock taken in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelBackgroundThread();

        if (mOpenCvCameraView != null){
            Log.i(TAG, "Destroy camera");
            mOpenCvCameraView.disableView();
        }
        stopWake();
    }

    /**
     * The incoming size is not used; these empty Mats are placeholders until onCameraFrame
     * replaces them with the frame's own matrices.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        Log.i(TAG, " onCameraViewStarted() called");
        mGray = new Mat();
        mRgba = new Mat();
    }

    /**
     * Frees the native memory of whichever Mats are current, which after any frame are the last
     * frame's matrices.
     */
    @Override
    public void onCameraViewStopped() {
        Log.i(TAG, " onCameraViewStopped() called");
        mGray.release();
        mRgba.release();
    }

    /**
     * Holds the buffer most recently posted to the authenticator.
     */
    protected byte[] imageData = new byte[0];
    private void sendImageDataToAuthenticator(Mat inputImage){
        // One byte per pixel, because only the single-channel gray frame is sent here. At the
        // 704x528 cap that is 371,712 bytes. Each frame gets its own buffer, as the worker thread
        // may still be reading the last one.
        int imageArraySize = inputImage.cols() * inputImage.rows();
        imageData = new byte[imageArraySize];
        Bundle msg = new Bundle();
        // Mat.get copies the pixels row by row into the array, which fits the gray Mat's one byte
        // per pixel exactly.
        inputImage.get(0, 0, imageData);
        msg.putByteArray("imageData", imageData);
        msg.putInt("imageWidth", inputImage.cols());
        msg.putInt("imageHeight", inputImage.rows());
        Message message = sendImageDataHandler.obtainMessage();
        message.setData(msg);
        sendImageDataHandler.sendMessage(message);
        return;
    }

    /**
     * Runs on the camera's worker thread for each frame. It stores both frames, posts the gray one
     * to the authenticator and returns the RGBA frame unchanged for display.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        mRgba = inputFrame.rgba();
        mGray = inputFrame.gray();
        Log.i(TAG, "imgWidth = " + Integer.toString(mRgba.width()) + " imgHeight = " + Integer.toString(mRgba.height()));
        sendImageDataToAuthenticator(mGray);
        return mRgba;
    }

    /**
     * The back key is ignored without calling super, so the check ends only through proceed2Result
     * or the activity lifecycle.
     */
    @Override
    public void onBackPressed(){
        return;
    }
}
