/*
 * Runs the account-cancellation flow: the user enters a phone number, requests an SMS code, then
 * submits the number, the code and the signed-in user id. A successful code request disables the
 * code button and starts a 60-step countdown. A Timer drives it by posting to a main-thread
 * Handler each second. A successful submit clears the login state, posts LogoutSuccessBus and
 * calls CacheActivity.finishActivity. This screen and LogoutBeforActivity both add themselves to
 * CacheActivity.activityList. onDestroy stops any countdown still running.
 */
package com.mirito.wtkt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmetia.LogoutSuccessBus;
import com.mirito.utils.CacheActivity;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LogoutActivity extends BaseActivity {

    private String TAG = "LogoutActivity";
    private AppContext mAppContext;
    private UserInfo mUseInfo;

    private EditText mExtPhone;
    private EditText mExtVerifycode;
    private TextView mTvRequestVerifyCode;
    private Timer mTimer;
    /**
     * Seconds left in the countdown; meaningful only while mTimer is non-null.
     */
    private int mVerificationCount;
    /**
     * Countdown start in seconds; static, so shared by all instances.
     */
    private static int maxTime = 60;
    private Button commit_btn;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_logout);
    }

    @Override
    protected void initView() {
        if (!CacheActivity.activityList.contains(this)) {//添加堆栈管理
            CacheActivity.addActivity(this);
        }
        initTitleBar(true, "注销账户", null);
        mExtPhone = (EditText) findViewById(R.id.ext_regist_username);
        mExtVerifycode = (EditText) findViewById(R.id.ext_regist_verifycode);
        mTvRequestVerifyCode = (TextView) findViewById(R.id.tv_request_msg_verifycode);
        commit_btn = (Button) findViewById(R.id.commit_btn);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        mUseInfo = mAppContext.getUserInfo();
    }

    @Override
    protected void setListener() {
        mTvRequestVerifyCode.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_request_msg_verifycode:
                requestVerifyCode(NetAddressUtils.APP_LOGOUT_GETSMSCODE);//获取验证码
                break;
            case R.id.commit_btn:
                // The user is re-read at click time. Without a signed-in user, nothing is sent and
                // nothing is shown.
                mUseInfo = mAppContext.getUserInfo();
                if (mUseInfo != null) {
                    backups(mUseInfo.getUserId());
                }
        }
    }

    /**
     * Holds the number from the last code request; the submit path reads the text field again
     * instead.
     */
    private String phone;

    /**
     * 请求验证码
     *
     * @param opt
     */
    private void requestVerifyCode(int opt) {
        phone = mExtPhone.getText().toString();
        // An empty number, or one shorter than 11 characters, gets a toast and no request. Longer
        // input passes, so 12 digits is accepted.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        } else if (phone.length() < 11) {
            showToast("请输入正确的手机号");
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard and shows a progress dialog, which both reply paths close.
        imm.hideSoftInputFromWindow(mExtVerifycode.getWindowToken(), 0);
        showProgressDialog(getString(R.string.send_net_data), false);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", opt);
        map.put("mobile", phone);
        // The sign is computed over opt and mobile before it is added to the map.
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest loginRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.server.example/edu/app/services",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "response====>" + response);
                closeProgressDialog();
                int error = response.optInt(NetAddressUtils.ERROR);
                // Only the success code starts the countdown. Other codes show the server's msg
                // text in a dialog, and network failures only toast.
                if (error == NetAddressUtils.SUCCESSCODE) {
                    showCountDownView();
                    showToast("发送成功");
                } else {
                    String msg = response.optString("msg");
                    showMsgDialog(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showToast(getString(R.string.net_error));
            }
        });
        loginRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(loginRequest);
    }

    private void backups(String userId) {
        String mobile = mExtPhone.getText().toString();
        // Same phone checks as the code request, plus a non-empty code. The sign covers opt,
        // user_id, rand_code and mobile.
        if (mobile.length() <= 0) {
            showToast("请输入手机号");
            return;
        } else if (mobile.length() < 11) {
            showToast("请输入正确的手机号");
            return;
        }
        String verifyCode = mExtVerifycode.getText().toString();
        if (verifyCode.length() <= 0) {
            showToast("请输入验证码");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.APP_BACKUPS_LOGOUT);
        map.put("user_id", userId);
        map.put("rand_code", verifyCode);
        map.put("mobile", mobile);
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.server.example/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======response======" + response);
                // On success the login flag is cleared and the user set to null before
                // LogoutSuccessBus is posted. An error of -3 opens LogoutTipsActivity; any other
                // code or a network error is only logged.
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    Toast.makeText(LogoutActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    mAppContext.setLoginIn(false);
                    mAppContext.setUser(null);
                    EventBus.getDefault().post(new LogoutSuccessBus());
                    CacheActivity.finishActivity();
                } else if (response.optInt(NetAddressUtils.ERROR) == -3) {
                    Intent intent = new Intent(LogoutActivity.this, LogoutTipsActivity.class);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.e(TAG, "======error============" + volleyError);
            }
        });
        request.setShouldCache(false);
        // Volley allows 16000 ms for the first attempt and one retry. The retry timeout grows by
        // 16000 × 1.0, so it waits 32000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(16000, 1, 1.0f));
        VolleyUtil.mRequestQueue.add(request);
    }


    /**
     * 显示倒计时
     */
    public void showCountDownView() {
        // Disables the button and shows the full count of 60 before the timer's first tick, which
        // fires at once and shows 59.
        mTvRequestVerifyCode.setClickable(false);
        mTvRequestVerifyCode.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.verify_code_color));
        mTvRequestVerifyCode.setText(maxTime + getString(R.string.request_time));
        createVerificationTimer();
    }

    /**
     * 开启定时器
     */
    private void createVerificationTimer() {
        //定时器已存在时不再重复创建
        if (mTimer != null) {
            return;
        }

        mTimer = new Timer(); //每一秒减去一秒,当到0时，取消掉
        mVerificationCount = maxTime;
        // A Handler built without a looper binds to the current thread. This runs from a Volley
        // reply on the main thread, so updateTime touches the view there, not on the Timer thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    updateTime();
                }
                super.handleMessage(msg);
            }
        };

        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // The first tick fires at once, then one every 1000 ms. With maxTime 60, the count reaches
        // 0 on the 60th tick, about 59 s after start, and the timer is cancelled.
        mTimer.schedule(task, 0, 1000); // 立即启动任务，每1s执行一次

    }

    /**
     * 取消定时器
     */
    private void cancelVerificationTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Restores the button's clickable state, colour and label so a new code can be requested.
        mTvRequestVerifyCode.setClickable(true);
        mTvRequestVerifyCode.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.title_bg));
        mTvRequestVerifyCode.setText(getString(R.string.msg_verifycode));
    }

    /**
     * 时间更新
     */
    private void updateTime() {
        mVerificationCount--;
        mTvRequestVerifyCode.setText(mVerificationCount + getString(R.string.request_time));
        // The count is decremented before this check, so the 0 label is replaced at once by the
        // reset text.
        if (mVerificationCount == 0) {
            cancelVerificationTimer();
        }
    }

    @Override
    protected void onDestroy() {
        // 当定时器没结束而退出页面时，取消定时器，并把定时器变量置空
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }
}
