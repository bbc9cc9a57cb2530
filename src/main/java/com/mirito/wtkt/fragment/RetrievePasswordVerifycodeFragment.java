/*
 * Shows the code-entry step for the phone number passed in arguments, runs a 60-second resend
 * countdown and posts two kinds of signed request. initData fills the hint text and starts the
 * countdown. A java.util.Timer ticks each second on its own thread and passes each tick to a
 * Handler, so updateTime changes the label on the Handler's thread. Tapping the countdown label
 * asks for a new code and restarts the countdown on success. Tapping next sends the entered code
 * and calls jumpToVerifycode(2) on the host when the server reports success.
 */
package com.mirito.wtkt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.R;
import com.mirito.wtkt.RetrievePasswordActivity;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RetrievePasswordVerifycodeFragment extends BaseFragment {

    private RetrievePasswordActivity mActivity;
    private String TAG = "RetrievePasswordVerifycodeFragment";
    private View contentView;
    private EditText mExtVerifycode;
    private TextView mTvTimeToast;
    private TextView mTvSendToast;
    /**
     * maxTime is static, so every instance shares it; it seeds mVerificationCount and the first
     * label text.
     */
    private static int maxTime = 60;//倒计时秒数
    /**
     * After createVerificationTimer sets it to maxTime, only updateTime changes it.
     */
    private int mVerificationCount;//倒计时秒数

    /**
     * A non-null mTimer means a countdown is running; cancelVerificationTimer sets it back to null
     * so a later countdown can start.
     */
    private Timer mTimer;

    private static String PHONENUM = "phone_num";

    private String phone;//手机号码

    public static RetrievePasswordVerifycodeFragment newInstance(String phoneNum) {
        RetrievePasswordVerifycodeFragment retrievePasswordVerifycodeDialog =
                new RetrievePasswordVerifycodeFragment();

        Bundle bundle = new Bundle();
        bundle.putString(PHONENUM, phoneNum);
        retrievePasswordVerifycodeDialog.setArguments(bundle);
        return retrievePasswordVerifycodeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_retrievepassword_verifycode, container, false);

        Bundle bundle = getArguments();
        if (null != bundle) {
            // Without arguments phone stays null, and the hint text and both requests then carry
            // that null.
            phone = bundle.getString(PHONENUM);
        }

        return contentView;
    }

    @Override
    protected void initActivity() {
        mActivity = (RetrievePasswordActivity) getActivity();
    }

    @Override
    protected void initView() {

        //验证码编辑框
        mExtVerifycode = (EditText) contentView.findViewById(R.id.ext_phone_verifycode);

        //验证码倒计时
        mTvTimeToast = (TextView) contentView.findViewById(R.id.tv_phone_verifycode_request_msg);

        mTvSendToast = (TextView) contentView.findViewById(R.id.tv_verifycode_send_check_hint);
    }

    @Override
    protected void initData() {
        // The hint wraps the phone number in two string resources, so onCreateView must have read
        // phone before this runs.
        mTvSendToast.setText(getString(R.string.request_verifycode_send) +
                phone + getString(R.string.request_verifycode_check));
        //倒计时
        showCountDownView();
    }

    @Override
    protected void setListener() {
        // The same label shows the countdown and acts as the resend button; showCountDownView and
        // cancelVerificationTimer switch its clickability.
        mTvTimeToast.setOnClickListener(this);//点击获取验证码
        TextView tvBind = (TextView) contentView.findViewById(R.id.tv_phone_verifycode_next);
        tvBind.setOnClickListener(this);//点击下一步
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_phone_verifycode_next:
                checkVerifyCode();
                break;
            case R.id.tv_phone_verifycode_request_msg:
                requestVerifyCode(phone);
                break;
            default:
                break;
        }
    }


    //验证验证码是否正确
    private void checkVerifyCode() {
        String verifyCode = mExtVerifycode.getText().toString();
        // Only codes shorter than 2 characters are rejected here; any longer input is left for the
        // server to judge.
        if (verifyCode.length() < 2) {
            showToast("请输入正确的验证码");
            return;
        }


        InputMethodManager imm =
                (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                mExtVerifycode.getWindowToken(), 0);

        showProgressDialog(getString(R.string.send_net_data), false);

        Map<String, Object> verifyCodeRequestObj = new HashMap<>();
        verifyCodeRequestObj.put("opt", NetAddressUtils.RETRIEVE_VERIFYCODE_OPT);
        verifyCodeRequestObj.put("mobile", phone);
        verifyCodeRequestObj.put("rand_code", verifyCode);
        // getSign receives the map holding only opt, mobile and rand_code, so sign must stay the
        // last entry added.
        verifyCodeRequestObj.put("sign", NetAddressUtils.getSign(verifyCodeRequestObj));

        JSONObject jsonObject = new JSONObject(verifyCodeRequestObj);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i(TAG, "response====>" + response);
                        closeProgressDialog();
                        // optInt yields 0 when the field is absent or not a number, so a response
                        // without it is compared as 0.
                        if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                            // The value 2 is passed to the host unchanged.
                            mActivity.jumpToVerifycode(2);
                        }else{
                            showMsgDialog(mActivity,response.optString("msg"));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======error============" + error);
                closeProgressDialog();
                showToast(getString(R.string.net_error));
            }
        });
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);
    }


    //开始倒计时
    private void createVerificationTimer() {
        // Returns early while a timer exists, so repeated calls never stack timers, and
        // mVerificationCount is left as it is.
        if (null != mTimer) {
            return;
        }
        mTimer = new Timer();
        mVerificationCount = maxTime;
        // A Handler built with no arguments handles messages on the thread that creates it;
        // updateTime changes views, so that must be the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1)
                    updateTime();
                super.handleMessage(msg);
            }
        };

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        // The first run has no delay, then one follows every 1000 ms. Trace: showCountDownView
        // shows 60, the immediate tick shows 59, and the sixtieth tick shows 0 and calls
        // cancelVerificationTimer, about 59 seconds after the start.
        mTimer.schedule(task, 0, 1000);//1秒刷新频率
    }


    //取消倒计时
    private void cancelVerificationTimer() {
        if (null != mTimer) {
            // Timer.cancel stops further runs, and clearing the field lets createVerificationTimer
            // start again; the label then becomes clickable and shows the request text.
            mTimer.cancel();
            mTimer = null;
        }
        mTvTimeToast.setClickable(true);
        mTvTimeToast.setText(mActivity.getString(R.string.msg_verifycode));
    }


    //更新倒计时时间
    private void updateTime() {
        // The count drops before it is shown, so the first tick already shows maxTime minus one.
        mVerificationCount--;
        mTvTimeToast.setText((mVerificationCount) + mActivity.getString(R.string.request_time));
        if (0 == mVerificationCount) {
            cancelVerificationTimer();
        }
    }


    //显示倒计时时间
    private void showCountDownView() {
        // The label is disabled before the timer starts so a resend cannot be tapped during the
        // countdown; it shows maxTime until the first tick.
        mTvTimeToast.setClickable(false);
        mTvTimeToast.setText(maxTime + mActivity.getString(R.string.request_time));
        createVerificationTimer();
    }


    //请求再次发送验证码
    public void requestVerifyCode(final String phone) {

        InputMethodManager imm =
                (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                mExtVerifycode.getWindowToken(), 0);

        showProgressDialog(getString(R.string.send_net_data), false);

        Map<String, Object> verifyCodeRequestObj = new HashMap<>();
        // Same opt and fields as the phone step's request, so the server is asked to send a fresh
        // code to the same number.
        verifyCodeRequestObj.put("opt", NetAddressUtils.RETRIEVE_PHONE_OPT);
        verifyCodeRequestObj.put("mobile", phone);
        verifyCodeRequestObj.put("sign", NetAddressUtils.getSign(verifyCodeRequestObj));

        JSONObject jsonObject = new JSONObject(verifyCodeRequestObj);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i(TAG, "response====>" + response);
                        closeProgressDialog();
                        if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                            // Resend is reachable once the countdown has ended and mTimer is null,
                            // so this starts a new countdown from maxTime.
                            showCountDownView();
                            showToast("发送成功");
                        }else{
                            showMsgDialog(mActivity,response.optString("msg"));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======error============" + error);
                closeProgressDialog();
                showToast(getString(R.string.net_error));
            }
        });
        // Caching is off so every resend really reaches the server.
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);
    }

    @Override
    protected String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
