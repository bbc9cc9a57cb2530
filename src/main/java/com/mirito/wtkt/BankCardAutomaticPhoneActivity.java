/*
 * Completes signing of automatic repayment for a bank card with an SMS code. initData reads the
 * user id, then the order number, phone, bank code and card number from the launching intent, and
 * starts a countdown that blocks asking for a new code. The resend label calls getAutoVerifyCode,
 * whose success replaces orderNo with the server's new order number and restarts the countdown.
 * The next label sends that order number with the typed code through submitOpen. A failed signing
 * opens the failure screen, while network errors only close the progress dialog and log.
 */
package com.mirito.wtkt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BankCardAutomaticPhoneActivity extends BaseActivity {
	private static final String TAG = "BankCardAutomaticPhoneActivity";

	/**
	 * Countdown length in seconds; each timer tick lowers mVerificationCount by one, starting from
	 * this value.
	 */
	private static int maxTime = 60;
	private TextView mTvTimeToast;
	private Timer mTimer;
	private int mVerificationCount; // 验证码获取时可点击的时间，用于作时间刷新时的变量

	private AppContext mAppContext;
	/**
	 * orderNo starts from the intent and is overwritten by each successful code request, so
	 * submitOpen sends the order number from the latest one.
	 */
	private String phone, bankCode, bankCardNum, orderNo, userId;
	private EditText mExtVerifycode;
	private TextView mTvSendToast;

	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_bankcard_automatic_phone);
	}

	@Override
	protected void initView() {
		initTitleBar(true, getString(R.string.automatic_contract_signing), null);
		mExtVerifycode = (EditText) findViewById(R.id.ext_phone_verifycode);
		mTvTimeToast = (TextView) findViewById(R.id.tv_phone_verifycode_request_msg);
		mTvSendToast = (TextView) findViewById(R.id.tv_verifycode_send_check_hint);
	}

	@Override
	protected void setListener() {
		mTvTimeToast.setOnClickListener(this);
		TextView tv_phone_verifycode_next = (TextView) findViewById(R.id.tv_phone_verifycode_next);
		tv_phone_verifycode_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_phone_verifycode_next:
			submitOpen();
			break;
		case R.id.tv_phone_verifycode_request_msg:
			getAutoVerifyCode(phone);
			break;
		default:
			break;
		}
	}
	
	protected void jumpToFailPage() {
		Intent it = new Intent(this, BankCardAutomaticFailActivity.class);
		startActivity(it);
	}

	@Override
	protected void initData() {
		mAppContext = (AppContext) getApplicationContext();
		UserInfo userInfo = mAppContext.getUserInfo();
		if (userInfo!= null) {
			userId = userInfo.getUserId();
		}else {
			showToast("请重新登录");
		}
		orderNo = this.getIntent().getStringExtra(mAppContext.ORDER_NO);
		phone = this.getIntent().getStringExtra(mAppContext.PHONE_NUM);
		bankCode = this.getIntent().getStringExtra(mAppContext.BANK_CODE);
		bankCardNum = this.getIntent().getStringExtra(mAppContext.BANK_CARD_NUM);
		// The countdown starts on entry, so the resend label is disabled for about a minute after
		// the screen opens.
		showCountDownView();
		mTvSendToast.setText(getString(R.string.request_verifycode_send) + phone
				+ getString(R.string.request_verifycode_check));
	}

	private void submitOpen() {
		String str_ext_phone_verifycode = mExtVerifycode.getText().toString();
		// Any code of two or more characters passes; shorter input stops here without a request.
		if (str_ext_phone_verifycode.length() < 2) {
			showToast("请输入正确的验证码");
			return;
		}
		// 提交前收起软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mExtVerifycode.getWindowToken(), 0);

		showProgressDialog(getString(R.string.get_net_data), false);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("opt", NetAddressUtils.BIND_AUTO_BANK_OPT);// 操作指令
		params.put("user_id", userId);
		params.put("order_no", orderNo);
		params.put("rand_code", str_ext_phone_verifycode);
		params.put("sign", NetAddressUtils.getSign(params));
		JSONObject jsonObject = new JSONObject(params);

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						LogUtil.i(TAG, "=====签约自动还款====="+response);
						// On success only a toast is shown and this screen stays open. Any other
						// error code shows the server message and opens the failure screen on top
						// of this one.
						if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
							showToast("签约成功");
						}else {
							showToast(response.optString("msg"));
							jumpToFailPage();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						LogUtil.e(TAG, "=======签约自动还款=====失败===网络错误=="+error.getMessage());
					}
				});
		request.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(request);
	}

	@SuppressLint("HandlerLeak")
	private void createVerificationTimer() {
		// A running timer is kept rather than duplicated, so two countdowns never tick the same
		// counter.
		if (mTimer != null) {
			return;
		}
		mTimer = new Timer();
		mVerificationCount = maxTime;
		// TimerTask runs on a background thread, so each tick posts a message to this Handler. The
		// Handler then updates the label on the thread that created it.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					updateTime();
					break;
				}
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
		// The first tick fires at once, then every 1000 ms. With maxTime 60 the label reads 59,
		// 58, and so on, reaching 0 on the 60th tick, about 59 seconds after the start.
		mTimer.schedule(task, 0, 1000);
	}

	private void cancelVerificationTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// 重置界面文案
		mTvTimeToast.setClickable(true);
		mTvTimeToast.setText(getString(R.string.msg_verifycode));
	}

	private void updateTime() {
		mVerificationCount--;
		mTvTimeToast.setText(mVerificationCount + getString(R.string.request_time));
		// On the tick that reaches 0, the timer is cancelled and the label text set just above is
		// replaced by the resend prompt.
		if (mVerificationCount == 0)
			cancelVerificationTimer();
	}

	private void showCountDownView() {
		// * 修改界面。设置倒计时的时间
		mTvTimeToast.setClickable(false);
		mTvTimeToast.setText(maxTime + getString(R.string.request_time));
		// * 设置计时器，倒计时时间完成后，让按钮可点击
		createVerificationTimer();
	}
	
	private void getAutoVerifyCode(String bankPhone) {

		showProgressDialog(getString(R.string.get_net_data), false);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("opt", NetAddressUtils.GET_AUTO_VERIFY_CODE_OPT);// 操作指令
		params.put("user_id", userId);
		params.put("bank_code", bankCode);
		params.put("bank_account", bankCardNum);
		params.put("bank_phone", bankPhone);
		params.put("sign", NetAddressUtils.getSign(params));
		JSONObject jsonObject = new JSONObject(params);

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						LogUtil.i(TAG, "=====签约获取验证码====="+response);
						if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
							// The new order number must replace the old one, since submitOpen
							// sends whatever value is stored here.
							orderNo = response.optString("order_no");
							showCountDownView();
							showToast("发送成功");
						}else {
							// On failure the countdown is not restarted, so the resend label stays
							// clickable.
							showMsgDialog(response.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						LogUtil.e(TAG, "======签约获取验证码=====失败===网络错误=="+error.getMessage());
					}
				});

		request.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(request);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
