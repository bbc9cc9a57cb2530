/*
 * Binds a bank card in two server calls. The first sends the card number, phone and device IP to
 * request an SMS code and keeps the returned request_id and bank_account_id. The second sends the
 * typed code together with those two ids to confirm the binding. A successful first call locks the
 * card and phone fields and starts a 60-second countdown: a Timer fires on a background thread and
 * posts each tick to a main-thread Handler. Confirmation is refused until a request id exists, and
 * every click is ignored while no user is loaded.
 */
package com.mirito.wtkt;

import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.utils.NetWorkUtils;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @Description : 银行卡绑定（易宝）
 * @PackageName : com.mirito.wtkt
 */

public class BankCardYibaoBindActivity extends BaseActivity {

    private static final String TAG = "BankCardBindActivity";
    private AppContext mAppContext;
    private UserInfo user;
    private EditText mEtBankPhone;
    private EditText mEtBankNum;
    private EditText mEtCode;
    private TextView mTvVerifycode;
    private TextView mTvRealName;
    private TextView mTvIdCard;

    private String bankNum;
    private String phone;
    private String requestId;
    private String bankAccountId;
    private String verifyCode;
    /**
     * Countdown length in seconds; it sets both the starting label and the number of ticks.
     */
    private static int maxTime = 60;
    /**
     * Non-null means a countdown is running; createVerificationTimer uses this to avoid starting a
     * second timer.
     */
    private Timer mTimer;
    private int mVerificationCount;



    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_bank_card_bind_yibao);
        initTitleBar(true,getString(R.string.bind_card), null);
    }

    @Override
    protected void initView() {
        mAppContext = (AppContext) getApplicationContext();
        mEtBankPhone = (EditText) findViewById(R.id.et_bank_card_phone_num);
        mEtBankNum = (EditText) findViewById(R.id.et_bank_card_num);
        mEtCode = (EditText) findViewById(R.id.et_bank_card_phone_verifycode);
        mTvVerifycode = (TextView) findViewById(R.id.tv_request_msg_verifycode);
        mTvRealName = (TextView) findViewById(R.id.tv_bankcard_bind_real_name);
        mTvIdCard = (TextView) findViewById(R.id.tv_bankcard_bind_id_card);

    }

    @Override
    protected void initData() {
        // Read once here; if it is null, onClick refuses every action with a re-login toast.
        user = mAppContext.getUserInfo();
        if (user == null) {
            showToast("请重新登录");
        } else {
            mTvRealName.setText(user.getRealName());
            mTvIdCard.setText(StringUtils.formatIdNo(user.getIdNo()));
        }

    }

    @Override
    protected void setListener() {
        TextView mTvBind = (TextView) findViewById(R.id.tv_bank_bind);
        mTvBind.setOnClickListener(this);
        mTvVerifycode.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (user == null) {
            showToast("请重新登录");
            return;
        }
        switch (v.getId()) {
            case R.id.tv_bank_bind:
                //银行卡绑定
                confirmBindBankVerifyCode();
                break;
            case R.id.tv_request_msg_verifycode:
                //申请发送银行卡绑定的验证码
                applyBindBankVerifyCode();
                break;
            default:
                break;
        }

    }


    /**
     * 获取申请验证码时刷新控件使用状态
     */
    protected void refreshView() {
        mEtBankNum.setEnabled(false);
        mEtBankPhone.setEnabled(false);
    }

    /**
     * 创建验证码计时.
     */
    private void createVerificationTimer() {
        // Returns early if a timer is already running, so repeated successful requests cannot
        // start parallel countdowns.
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer();
        mVerificationCount = maxTime;
        // The Handler is created on the main thread, since this path starts from a Volley
        // response, so updateTime can touch views even though TimerTask runs on the Timer's own
        // thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        updateTime();
                        break;
                    default:
                        break;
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
        // With a delay of 0 the first tick arrives at once, so the label goes from 60 (set by
        // showCountDownView) to 59 almost immediately; after 60 ticks the count reaches 0 and the
        // timer is cancelled.
        mTimer.schedule(task, 0, 1000); // 立即启动任务，每1s执行一次

    }

    /**
     * 取消验证码计时,恢复正常使用.
     */
    private void cancelVerificationTimer() {
        // Stops the timer and clears the field so createVerificationTimer can start a new one. The
        // card and phone fields disabled by refreshView are not re-enabled here.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTvVerifycode.setClickable(true);
        mTvVerifycode.setBackgroundColor(ContextCompat.getColor(mAppContext,R.color.title_bg));
        mTvVerifycode.setText(getString(R.string.quest_verifycode));
    }

    /**
     * 更新计数器
     */
    private void updateTime() {
        // Decrements first and then shows the result, for example 60 becomes 59 on the first tick;
        // cancelling at exactly 0 relies on the count starting positive.
        mVerificationCount--;
        mTvVerifycode.setText(mVerificationCount + getString(R.string.request_time));
        if (mVerificationCount == 0) {
            cancelVerificationTimer();
        }

    }


    /**
     * 使用控件展示获取验证码的使用状态,同时开启计时器.
     */
    public void showCountDownView() {
        // Locks the inputs so the card number and phone cannot change after the code has been
        // requested for them, then disables the request button while the countdown runs.
        refreshView();
        mTvVerifycode.setClickable(false);
        mTvVerifycode.setBackgroundColor(ContextCompat.getColor(mAppContext,R.color.verify_code_color));
        mTvVerifycode.setText(maxTime + getString(R.string.request_time));
        createVerificationTimer();
    }

    /**
     * 申请绑定银行卡（发送短信验证码）
     */
    private void applyBindBankVerifyCode() {
        bankNum = mEtBankNum.getText().toString();
        // The only local checks are a card number of at least 9 characters, a phone number that
        // passes StringUtils, and an available network.
        if (bankNum.length() < 9) {
            showToast("请输入正确的银行卡号");
            return;
        }
        phone = mEtBankPhone.getText().toString();
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号");
            return;
        }

        if (!NetWorkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.net_error));
            return;
        }

        String userIp = "";// 用户ip
        // If the IP lookup throws, the request still goes out with an empty user_ip.
        try {
            userIp = NetWorkUtils.getWifiLocalIpAddress(this);
        } catch (SocketException e) {
            e.printStackTrace();
        }


        showProgressDialog(getString(R.string.get_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.APP_BIND_ACCOUNT_APPLY_YIBAO_OPT);
        map.put("user_id", user.getUserId());
        map.put("cardno", bankNum);
        map.put("phone", phone);
        map.put("user_ip", userIp);
        LogUtil.i(TAG, "=====userIp====" + userIp);
        // Signed over opt, user_id, cardno, phone and user_ip before sign itself is added to the
        // map.
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonRequest = new JSONObject(map);
        JsonObjectRequest ongoingRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                closeProgressDialog();
                LogUtil.i(TAG, "=====签约获取验证码=====" + jsonObject);
                int code = jsonObject.optInt(NetAddressUtils.ERROR);
                if (code == NetAddressUtils.SUCCESSCODE) {// 签约获取验证码成功
                    showToast("短信验证码已发送到你银行预留手机号" + phone);
                    // Both ids are kept for confirmBindBankVerifyCode; requestId being non-empty
                    // is what lets confirmation proceed.
                    requestId = jsonObject.optString("request_id");
                    bankAccountId = jsonObject.optString("bank_account_id");
                    showCountDownView();
                } else {
                    showMsgDialog(jsonObject.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only closes the dialog and logs; no countdown starts and no
                // toast is shown.
                closeProgressDialog();
                LogUtil.e(TAG, "======签约获取验证码=====失败===网络错误==" + volleyError.getMessage());
            }
        });
        ongoingRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(ongoingRequest);
    }
    /**
     * 易宝确认绑定银行卡
     */
    private void confirmBindBankVerifyCode() {
        verifyCode = mEtCode.getText().toString();
        // Requires at least 4 characters in the code and a requestId from a successful apply call
        // before anything is sent.
        if (verifyCode.length() < 4) {
            showToast("请输入正确的验证码");
            return;
        }
        if (TextUtils.isEmpty(requestId)){
            showToast("请先获取验证码");
            return;
        }

        showProgressDialog(getString(R.string.get_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.APP_BIND_ACCOUNT_CONFIRM_YIBAO_OPT);
        map.put("user_id", user.getUserId());
        map.put("request_id", requestId);
        // bankAccountId comes from the same apply response as requestId.
        map.put("bank_account_id", bankAccountId);
        map.put("validate_code", verifyCode);
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonRequest = new JSONObject(map);
        JsonObjectRequest ongoingRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                closeProgressDialog();
                LogUtil.i(TAG, "=====易宝确认绑卡=====" + jsonObject);
                int code = jsonObject.optInt(NetAddressUtils.ERROR);
                if (code == NetAddressUtils.SUCCESSCODE) {// 确认绑卡成功
                    // Success only shows a toast; the screen stays open and nothing else is
                    // refreshed here.
                    showToast("绑卡成功");
                } else {
                    showMsgDialog(jsonObject.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeProgressDialog();
                LogUtil.e(TAG, "======易宝确认绑卡====失败===网络错误==" + volleyError.getMessage());
            }
        });
        ongoingRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(ongoingRequest);
    }
    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks from being posted to the Handler after the activity
        // has been destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

}
