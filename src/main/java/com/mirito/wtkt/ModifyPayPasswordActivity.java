/*
 * Lets the signed-in user either set a first six-digit pay password or change an existing one,
 * choosing the mode from the cached user info in initData. In change mode the user must first
 * request an SMS code: a successful server reply starts a 60-second countdown that disables the
 * request button, driven by a Timer whose ticks are posted to a Handler. Submitting runs
 * checkInputs, which stores the validated code and password in fields. modifyPasswordConfirm then
 * reads those fields to build a signed POST. On success it reloads the cached user info and closes
 * the screen.
 */
package com.mirito.wtkt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ModifyPayPasswordActivity extends BaseActivity {

	/**
	 * Tag passed to LogUtil for the response and error log lines.
	 */
	private static final String TAG = "ModifyPayPasswordActivity";

	private TextView mTvPhone, mTvRequestVerifycode;
	private EditText mEtVerifycode, mEtNewPassword, mEtConfirmPassword;

	/**
	 * Non-null only while a countdown is running; createVerificationTimer uses this as its guard
	 * and cancelVerificationTimer resets it to null.
	 */
	private Timer mTimer = null;
	/**
	 * Seconds left in the countdown, reset to maxTime whenever a new timer starts.
	 */
	private int mVerificationCount = 0;
	/**
	 * 1 means set a new pay password (no SMS code), 2 means modify one (SMS code required);
	 * assigned in initData and read by checkInputs, modifyPasswordConfirm and its response
	 * callback.
	 */
	private int state;

	private RelativeLayout mRlPhone, mRlVerifycode;
	/**
	 * Countdown length in seconds, also shown as the button's first label in showCountDownView.
	 */
	private static int maxTime = 60;
	private String userId;
	private AppContext mAppContext;
	private String passwordConfirm;
	private String passwordNew;
	private String verifycode;

	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_modify_pay_password);
	}

	@Override
	protected void initView() {
		initTitleBar(true, getString(R.string.modify_pay_password), null);

		mRlPhone = (RelativeLayout) findViewById(R.id.rl_modify_paypassword_phone);
		mRlVerifycode = (RelativeLayout) findViewById(R.id.rl_modify_paypassword_verifycode);
		mTvPhone = (TextView) findViewById(R.id.tv_modify_paypassword_phone);
		mTvRequestVerifycode = (TextView) findViewById(R.id.tv_request_msg_verifycode);
		mEtVerifycode = (EditText) findViewById(R.id.ext_modify_paypassword_verifycode);
		mEtNewPassword = (EditText) findViewById(R.id.ext_modify_paypassword_new_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.ext_modify_paypassword_cofirm_password);
	}

	@Override
	protected void initData() {
		mAppContext = (AppContext) getApplicationContext();
		UserInfo user = mAppContext.getUserInfo();
		if (user != null) {
			userId = user.getUserId();
		} else {
			showToast("请重新登录");
			return;
		}

		// A user without a pay password gets set mode; otherwise the phone and code rows are
		// revealed and the bound mobile number is shown.
		if (!user.isHasPayPassword()) {// 设置支付密码
			initTitleBar(true, getString(R.string.set_pay_password), null);
			state = 1;
		} else {// 修改支付密码
			state = 2;
			initTitleBar(true, getString(R.string.modify_pay_password), null);
			mRlVerifycode.setVisibility(View.VISIBLE);
			mRlPhone.setVisibility(View.VISIBLE);
			mTvPhone.setText(user.getMobile());
		}
	}

	@Override
	protected void setListener() {
		mTvRequestVerifycode.setOnClickListener(this);
		findViewById(R.id.tv_modify_pay_password_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.tv_request_msg_verifycode:
			requestVerifyCode();
			break;
		case R.id.tv_modify_pay_password_confirm:// 提交
			checkInputs();
			break;
		default:
			break;
		}
	}

	private void checkInputs() {
		// Only modify mode asks for the SMS code; the value is kept in verifycode for the
		// rand_code parameter.
		if (state == 2) {// 修改支付密码有验证码
			verifycode = mEtVerifycode.getText().toString();
			if (TextUtils.isEmpty(verifycode)) {
				showToast("请输入验证码号");
				return;
			}
		}
		passwordNew = mEtNewPassword.getText().toString();
		// Both entries must pass the same StringUtils check before they are compared, so a
		// mismatch message only appears for two well-formed passwords.
		if (!StringUtils.isDealPassword(passwordNew)) {
			showToast("请输入6位的交易密码");
			return;
		}

		passwordConfirm = mEtConfirmPassword.getText().toString();
		if (!StringUtils.isDealPassword(passwordConfirm)) {
			showToast("请输入6位的交易密码");
			return;
		}

		if (!passwordNew.equals(passwordConfirm)) {
			showToast("两次输入的密码不一样");
			return;
		}

		// Reached only when every check above passed; each failed check shows its toast and
		// returns before this point.
		modifyPasswordConfirm();

	}

	private void createVerificationTimer() {
		// Repeated calls while a countdown runs return here, so timers never stack and the count
		// isn't restarted.
		if (mTimer != null) {
			return;
		}

		mTimer = new Timer();
		mVerificationCount = maxTime;
		// The TimerTask runs on the Timer's own background thread, so it only posts what == 1 and
		// the view update happens in handleMessage on the thread whose looper this Handler took,
		// here the one running the Volley success callback.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					updateTime();
				}
				super.handleMessage(msg);
			}
		};

		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		};
		// Zero delay with a 1000 ms period: the first tick fires at once, so the label goes from
		// 60 straight to 59, and the 60th tick reaches 0 about 59 seconds after start.
		mTimer.schedule(mTimerTask, 0, 1000);
		return;
	}

	/**
	 * Clearing mTimer lets the next successful code request start a fresh countdown; the button is
	 * re-enabled and gets its original text and colour back.
	 */
	private void cancelVerificationTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTvRequestVerifycode.setClickable(true);
		mTvRequestVerifycode.setText(getString(R.string.msg_verifycode));
		mTvRequestVerifycode.setTextColor(ContextCompat.getColor(mAppContext, R.color.title_bg));
	}

	private void updateTime() {
		// Decrement happens before display, e.g. 60 becomes 59 on the first tick; when it reaches
		// 0 the countdown is torn down and the label is replaced.
		mVerificationCount--;

		mTvRequestVerifycode.setText(mVerificationCount + getString(R.string.request_time));
		if (mVerificationCount == 0) {
			cancelVerificationTimer();
			return;
		}
	}

	public void showCountDownView() {
		// Disabling the button here blocks further code requests until cancelVerificationTimer
		// re-enables it.
		mTvRequestVerifycode.setClickable(false);
		mTvRequestVerifycode.setText(maxTime + getString(R.string.request_time));
		mTvRequestVerifycode.setTextColor(ContextCompat.getColor(mAppContext, R.color.verify_code_color));
		createVerificationTimer();
	}

	/**
	 * 请求验证码
	 */
	private void requestVerifyCode() {
		// Hides the keyboard and shows the progress dialog before the request; both callbacks
		// close that dialog.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtVerifycode.getWindowToken(), 0);

		showProgressDialog(getString(R.string.send_net_data), false);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("opt", NetAddressUtils.GET_VERIFYCODE_PAY_PASSWORD_OPT);
		params.put("user_id", userId);
		// The sign is computed after opt and user_id are in the map, so getSign sees both of them.
		params.put("sign", NetAddressUtils.getSign(params));

		JSONObject jsonParams = new JSONObject(params);

		JsonObjectRequest myJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				"https://203.0.113.10:19780/edu/app/services", jsonParams, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i(TAG, "response====>" + response);
						closeProgressDialog();

						// Only the success code starts the countdown; any other code shows the
						// server's msg text in a dialog and leaves the button usable.
						int errorCode = response.optInt(NetAddressUtils.ERROR);
						if (errorCode == NetAddressUtils.SUCCESSCODE) {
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
						// On a network failure the countdown never starts, so the user can tap the
						// request button again.
						closeProgressDialog();
						showToast(getString(R.string.net_error));
					}
				});

		// Caching is turned off so every request goes out over the network instead of being
		// answered from Volley's cache.
		myJsonObjectRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(myJsonObjectRequest);
	}

	private void modifyPasswordConfirm() {
		// The cached user is read again so the request carries the current user id; without a user
		// nothing is sent.
		UserInfo user = mAppContext.getUserInfo();
		if (user != null) {
			userId = user.getUserId();
		} else {
			showToast("请重新登录");
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtNewPassword.getWindowToken(), 0);

		showProgressDialog(getString(R.string.send_net_data), false);
		Map<String, Object> params = new HashMap<String, Object>();
		// state picks the operation; only modify mode adds rand_code, holding the code saved by
		// checkInputs.
		if (state == 1) {

			params.put("opt", NetAddressUtils.SET_PAY_PASSWORD_OPT);

		} else if (state == 2) {

			params.put("opt", NetAddressUtils.MODIFY_PAY_PASSWORD_OPT);
			params.put("rand_code", verifycode);
		}

		params.put("user_id", userId);
		// After checkInputs the new and confirm passwords are equal, so only the new one is sent.
		params.put("paypwd", passwordNew);
		params.put("sign", NetAddressUtils.getSign(params));

		JSONObject jsonParams = new JSONObject(params);

		JsonObjectRequest myJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				"https://203.0.113.10:19780/edu/app/services", jsonParams, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i(TAG, "=====修改交易密码====>" + response);
						closeProgressDialog();
						int errorCode = response.optInt(NetAddressUtils.ERROR);
						if (errorCode == NetAddressUtils.SUCCESSCODE) {
							if (state == 1) {
								showToast("设置成功");
							} else if (state == 2) {
								showToast("修改成功");
							}
							// Cached user info is reloaded before the screen closes so the rest of
							// the app sees the updated pay password state.
							mAppContext.reloadUserInfo();
							finish();
						} else {
							String msg = response.optString("msg");
							showMsgDialog(msg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "=====改交易密码===网络错误=>" + error.getMessage());
						closeProgressDialog();
						showToast(getString(R.string.net_error));
					}
				});

		myJsonObjectRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(myJsonObjectRequest);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no further ticks are posted to the Handler after the activity is
		// gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

}
