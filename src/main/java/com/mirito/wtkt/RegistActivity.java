/*
 * Lets a new user sign up with a phone number, an SMS verification code and a password, and logs
 * the user in once the server accepts. Tapping the get-code view checks the number and posts a
 * code request; on success a 60-second countdown keeps that view disabled until it ends. Tapping
 * register checks the fields locally, then posts them; a successful reply is parsed into a
 * UserInfo, given the typed mobile and password, passed to AppContext.login, and the screen
 * closes. Both requests go through send, which shows a progress dialog that each reply path closes
 * again.
 */
package com.mirito.wtkt;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirito.utils.LogUtil;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册：手机号、短信验证码和登录密码；注册成功即登录
 */
public class RegistActivity extends BaseActivity {
    private static final String TAG = "RegistActivity";
    /**
     * Length of the resend countdown in seconds; startCountDown turns it into 60 * 1000L = 60000
     * ms.
     */
    private static final int MAX_TIME = 60;
    private AppContext mAppContext;
    private EditText mEtMobile;
    private EditText mEtVerifycode;
    private EditText mEtPassword;
    private EditText mEtPasswordConfirm;
    private TextView mTvGetCode;
    /**
     * Kept so onDestroy can cancel a running countdown; it is null until the first code request
     * succeeds.
     */
    private CountDownTimer mTimer;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_regist);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.regist), null);
        mEtMobile = (EditText) findViewById(R.id.et_regist_mobile);
        mEtVerifycode = (EditText) findViewById(R.id.et_regist_verifycode);
        mEtPassword = (EditText) findViewById(R.id.et_regist_password);
        mEtPasswordConfirm = (EditText) findViewById(R.id.et_regist_password_confirm);
        mTvGetCode = (TextView) findViewById(R.id.tv_regist_get_code);
    }

    @Override
    protected void initData() {
        // Cast to AppContext for its Gson instance and for login, both used after registration
        // succeeds.
        mAppContext = (AppContext) getApplicationContext();
    }

    @Override
    protected void setListener() {
        mTvGetCode.setOnClickListener(this);
        findViewById(R.id.tv_regist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_regist_get_code) {
            requestVerifyCode();
        } else if (v.getId() == R.id.tv_regist) {
            regist();
        }
    }

    /**
     * Posts a code request for the trimmed mobile; a number that fails StringUtils.isPhoneNumber
     * gets a toast and nothing is sent.
     */
    private void requestVerifyCode() {
        String mobile = mEtMobile.getText().toString().trim();
        if (!StringUtils.isPhoneNumber(mobile)) {
            showToast("请输入正确的手机号");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.REGIST_VERIFYCODE_OPT);
        map.put("mobile", mobile);
        send(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                // Only the server's success code starts the countdown; any other code shows the
                // server's msg and leaves the view enabled so the user can ask again.
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showToast("验证码已发送");
                    startCountDown();
                } else {
                    showMsgDialog(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Disables the get-code view and counts down from MAX_TIME, showing the seconds left on each
     * tick; onFinish puts back the request label and enables the view again. While the view is
     * disabled a second timer can't be started from it.
     */
    private void startCountDown() {
        mTvGetCode.setEnabled(false);
        mTimer = new CountDownTimer(MAX_TIME * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59400 ms left shows 59 followed by the
                // request_time text.
                mTvGetCode.setText(millisUntilFinished / 1000 + getString(R.string.request_time));
            }

            @Override
            public void onFinish() {
                mTvGetCode.setEnabled(true);
                mTvGetCode.setText(getString(R.string.quest_verifycode));
            }
        }.start();
    }

    /**
     * Checks run in this order: phone format, a code of at least 2 characters, a password of 6 to
     * 20 characters with no space, then a matching confirmation; the first failure shows a toast
     * and stops. The password is not trimmed, so a leading or trailing space fails the no-space
     * check instead of being dropped.
     */
    private void regist() {
        final String mobile = mEtMobile.getText().toString().trim();
        String verifyCode = mEtVerifycode.getText().toString().trim();
        final String password = mEtPassword.getText().toString();
        if (!StringUtils.isPhoneNumber(mobile)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (verifyCode.length() < 2) {
            showToast("请输入正确的验证码");
            return;
        }
        // Both bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        if (password.length() < 6 || password.length() > 20) {
            showToast("密码格式不正确");
            return;
        }
        if (password.contains(" ")) {
            showToast("密码不含空格");
            return;
        }
        // The confirmation is compared untrimmed, so "abc123" and "abc123 " count as different.
        if (!password.equals(mEtPasswordConfirm.getText().toString())) {
            showToast("两次输入的密码不一样");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.REGIST_OPT);
        map.put("mobile", mobile);
        map.put("rand_code", verifyCode);
        map.put("login_pwd", password);
        send(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                LogUtil.i(TAG, "======注册======" + response);
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showToast("注册成功");
                    // Gson maps the whole reply onto UserInfo. The login name and password come
                    // from the final copies taken when register was tapped, so edits made while
                    // the request is in flight don't change them.
                    UserInfo user = mAppContext.mGson.fromJson(response.toString(), UserInfo.class);
                    user.setLoginName(mobile);
                    user.setLoginPwd(password);
                    // Registration doubles as login: the new account is handed to AppContext
                    // before the screen closes.
                    mAppContext.login(user);
                    finish();
                } else {
                    showMsgDialog(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Shared by both requests. It shows the progress dialog and then posts. The error listener
     * closes the dialog and shows a network-error toast, so each success listener passed in must
     * close the dialog itself.
     */
    private void send(Map<String, Object> map, Response.Listener<JSONObject> listener) {
        showProgressDialog(getString(R.string.send_net_data), false);
        VolleyUtil.post(map, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showToast(getString(R.string.net_error));
                LogUtil.e(TAG, "======注册======失败===网络错误==" + error.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a countdown that is still running, so its ticks don't update the view after the
        // activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
