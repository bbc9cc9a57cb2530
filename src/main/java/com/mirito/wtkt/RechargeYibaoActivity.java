/*
 * Runs a bank-card top-up in three network steps against one service endpoint. On start it loads
 * the user's bound cards; a code request then creates an order and triggers an SMS code; a submit
 * sends that code with the order to confirm the payment. Each step is a signed JSON POST queued on
 * the shared Volley queue, and its callbacks update the views directly. State passes through
 * fields: the chosen card sets bankAccountId, the code request stores amount and orderId, and the
 * submit needs orderId before it sends. A one-second Timer drives the resend countdown, which
 * locks the amount field until it ends.
 */
package com.mirito.wtkt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.utils.MoneyNumUtils;
import com.mirito.utils.NetWorkUtils;
import com.mirito.utils.ResourceUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.BankBindInfo;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 易宝充值
 */
public class RechargeYibaoActivity extends BaseActivity {

	private static final String TAG = "RechargeActivity";

	/**
	 * Length of the resend countdown in seconds; it sets both the first label and the starting
	 * count.
	 */
	private static int maxTime = 60;// 60s
	private LinearLayout mLlTop;
	private TextView mTvBillAmount;
	private TextView mTvAccountBalance;
	private EditText mExtAmount;
	private ImageView mIvBankLog;
	private TextView mTvBankName;
	private TextView mTvBankcardNum;
	// 卡信息
	private LinearLayout mLlBankHint;
	private TextView mTvBankHint;
	// 验证码
	private TextView mTvVerifycode;
	private EditText mEtCode;
	private Timer mTimer;
	/**
	 * Seconds left in the countdown, reset to maxTime each time a timer is created and lowered by
	 * one per tick.
	 */
	private int mVerificationCount;
	private UserInfo user;
	private ArrayList<BankBindInfo> mBanks;
	private AppContext mAppContext;
	private String userId;
	/**
	 * Server id of the chosen card, sent with the code request; it stays 0 until a card is
	 * selected.
	 */
	private int bankAccountId;
	private String bankNum;
	/**
	 * Set only by a successful code request; rechargeSubmit refuses to send while it is empty.
	 */
	protected String orderId;//订单的序列号
	private int rechargeState;// 充值状态0=默认充值 1=提现不足 2=支付不足
	private float payMoney;
	/**
	 * Amount text read when the code was requested, later passed to the success screen, so it is
	 * the amount of the order rather than any later edit.
	 */
	private String amount;

	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_recharge_yibao);
	}

	@Override
	protected void initView() {
		initTitleBar(true, getString(R.string.recharge), null);
		mLlTop = (LinearLayout) findViewById(R.id.ll_recharge_top);
		mTvBillAmount = (TextView) findViewById(R.id.tv_reharge_bill_amount);
		mTvAccountBalance = (TextView) findViewById(R.id.tv_account_toatl_balance);
		mExtAmount = (EditText) findViewById(R.id.ext_recharge_amount);
		mIvBankLog = (ImageView) findViewById(R.id.iv_recharge_bind_bank_log);
		mTvBankName = (TextView) findViewById(R.id.tv_recharge_bind_bank_name);
		mTvBankcardNum = (TextView) findViewById(R.id.tv_recharge_bind_bank_num);
		mLlBankHint = (LinearLayout) findViewById(R.id.ll_bank_card_hint);
		mTvBankHint = (TextView) findViewById(R.id.tv_bank_card_hint);
		//验证码
		mTvVerifycode = (TextView) findViewById(R.id.tv_request_msg_verifycode);
		mEtCode = (EditText) findViewById(R.id.et_bank_card_phone_verifycode);
	}

	@Override
	protected void initData() {
		mAppContext = (AppContext) getApplicationContext();
		mBanks = new ArrayList<BankBindInfo>();
		// Defaults to 0 when the caller sets no state; state 0 leaves mLlTop with its layout
		// visibility.
		rechargeState = getIntent().getIntExtra(mAppContext.RECHARGE_STATE, 0);
		if (rechargeState == 1) {// 提现不足进入充值
			mLlTop.setVisibility(View.GONE);
		} else if (rechargeState == 2) {// 支付不足进入充值
			mLlTop.setVisibility(View.VISIBLE);
			payMoney = getIntent().getFloatExtra(mAppContext.PAY_AMOUNT, 0.00f);
			SpannableStringBuilder builder = MoneyNumUtils.getDecimalFormatType(this, String.valueOf(payMoney), 48);
			mTvBillAmount.setText(builder);
			if (mAppContext.getUserInfo() != null) {
				SpannableStringBuilder builder1 = MoneyNumUtils.getDecimalFormatType(this, mAppContext.getUserInfo().getAvailableBalance(),
						48);
				mTvAccountBalance.setText(builder1);
				// The suggested top-up is the shortfall truncated toward zero, plus one. For
				// example, a bill of 100.5 and a balance of 30.2 give (int)70.3 + 1 = 71, which
				// the Double round trip below shows as "71.0".
				String extaStr = String.valueOf((int) (payMoney - Float.parseFloat(mAppContext.getUserInfo().getAvailableBalance())) + 1);
				mExtAmount.setText(Double.parseDouble(extaStr) + "");
				Editable etext = mExtAmount.getText();
				// Moves the cursor to the end of the prefilled amount so typing continues after
				// it.
				Selection.setSelection(etext, etext.length());
			}
		}
		user = mAppContext.getUserInfo();
		if (user != null) {
			userId = user.getUserId();
			// Cards are loaded only when a user is present; without one, userId stays null and no
			// request is made.
			getMyBankNet();
		} else {
			showToast("请重新登录");
		}
	}

	@Override
	protected void setListener() {
		mTvVerifycode.setOnClickListener(this);
		TextView mTvRecharge = (TextView) findViewById(R.id.tv_recharge);
		mTvRecharge.setOnClickListener(this);
		RelativeLayout rl_recharge_bind_bank = (RelativeLayout) findViewById(R.id.rl_recharge_bind_bank);
		rl_recharge_bind_bank.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_request_msg_verifycode:// 获取验证码
			rechargeGetCode();
			break;
		case R.id.tv_recharge:// 提交充值
			rechargeSubmit();
			break;
		case R.id.rl_recharge_bind_bank:// 选择银行卡
			bankCardPick();
			break;
		}
	}

	/**
	 * 银行卡选择
	 */
	private void bankCardPick() {
		if (mBanks.size() > 0) {
			Intent intent = new Intent(this, BankCardPickerActivity.class);
			// Passes the whole list; the picker is always told that the first entry is selected.
			intent.putExtra("banks", mBanks);
			intent.putExtra("selected_bank_index", 0);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// The picker's result code is used as the index into mBanks, so it must lie between 0
			// and size minus one.
			BankBindInfo select = mBanks.get(resultCode);
			refreshSelectBankView(select);
		}
	}

	/**
	 * 我的绑卡信息
	 * 
	 * @param response
	 */
	protected void showMyBindBankData(JSONObject response) {
		int error = response.optInt(NetAddressUtils.ERROR);
		if (error == NetAddressUtils.SUCCESSCODE) {
			try {
				JSONArray jsonArray = response.optJSONArray("bank_account");
				int length = jsonArray.length();
				if (length > 0) {
					// Cards are appended to mBanks, so each call of this method adds to the list
					// rather than replacing it.
					for (int i = 0; i < length; i++) {
						BankBindInfo bban = mAppContext.mGson.fromJson(jsonArray.get(i).toString(), BankBindInfo.class);
						mBanks.add(bban);
					}
					// The first card is selected by default, so a code can be requested without
					// opening the picker.
					refreshSelectBankView(mBanks.get(0));
				}
			} catch (JsonSyntaxException e1) {
				// Gson and JSONArray errors are only printed; cards parsed before the failure stay
				// in mBanks, but no card is auto-selected.
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showToast("获取失败：" + response.optString("msg"));
		}
	}

	/**
	 * 刷新选择银行卡视图
	 * 
	 * @param select
	 */
	private void refreshSelectBankView(BankBindInfo select) {
		if (select != null) {
			mTvBankName.setText(select.getBankName());
			bankNum = select.getBankAccount();
			bankAccountId = select.getBankAccountId();
			// Shows only the last four characters, e.g. an account ending in 1234 shows 尾号1234;
			// the account string needs at least four characters.
			mTvBankcardNum.setText("尾号" + bankNum.substring(bankNum.length() - 4, bankNum.length()));
			// Picks the logo drawable from the bank_ prefix and the card's id.
			ResourceUtils.updateDrawable(this, mIvBankLog, "bank_", String.valueOf(select.getId()));
			// The hint row is made visible only when the card carries a description.
			if (!TextUtils.isEmpty(select.getDescription())) {
				mLlBankHint.setVisibility(View.VISIBLE);
				mTvBankHint.setText(select.getDescription().replaceAll("/r/n", " "));
			}
		}
	}

	/**
	 * 更新user 跳转充值成功界面
	 */
	private void jumpToSuccess() {
		// 更新user
		mAppContext.reloadUserInfo();
		Intent intent = new Intent(this, RechargeSuccessActivity.class);
		intent.putExtra(mAppContext.RECHARGE_AMOUNT, amount);
		startActivity(intent);
		// Closing this screen keeps back navigation from returning to a confirmed order.
		finish();
	}

	/**
	 * 创建定时器
	 */
	private void createVerificationTimer() {
		// This guard keeps a second code request during a countdown from starting another Timer;
		// cancelVerificationTimer clears the field so a new timer can start.
		if (mTimer != null) {
			return;
		}
		mTimer = new Timer();
		mVerificationCount = maxTime;
		// The Handler binds to the thread that calls this method, which is the main thread when it
		// is reached from a Volley response, so handleMessage and updateTime may change views. The
		// TimerTask runs on the Timer's background thread and only posts a message.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					updateTime();
				}
				super.handleMessage(msg);
			}
		};
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// 需要做的事:发送消息
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The first tick fires at once and then every 1000 ms, so the label drops from 60 to 59
		// immediately and reaches 0 on the 60th tick, about 59 seconds later.
		mTimer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 取消定时器
	 */
	private void cancelVerificationTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Restores everything showCountDownView disabled: the amount field, the clickable code
		// button, its colour and its label.
		mExtAmount.setEnabled(true);
		mTvVerifycode.setClickable(true);
		mTvVerifycode.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.title_bg));
		mTvVerifycode.setText(getString(R.string.quest_verifycode));
	}

	/**
	 * 更新时间
	 */
	private void updateTime() {
		mVerificationCount--;
		String seconds = getString(R.string.request_time);
		mTvVerifycode.setText(mVerificationCount + seconds);
		// At 0 the timer is cancelled and the button is restored for a new request.
		if (mVerificationCount == 0) {
			cancelVerificationTimer();
		}
	}

	/**
	 * 显示获取验证码倒计时
	 */
	public void showCountDownView() {
		// Locking the amount keeps the field equal to the amount stored for this order until the
		// countdown ends.
		mExtAmount.setEnabled(false);
		mTvVerifycode.setClickable(false);
		mTvVerifycode.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.down_verify_color));
		mTvVerifycode.setText(maxTime + getString(R.string.request_time));
		createVerificationTimer();
	}

	/**
	 * 获取我的绑卡信息
	 */
	private void getMyBankNet() {
		showProgressDialog(getString(R.string.send_net_data), false);
		Map<String, Object> bankMap = new HashMap<String, Object>();
		bankMap.put("opt", NetAddressUtils.APP_MY_BANK_ACCOUNT_YIBAO_OPT);
		bankMap.put("user_id", userId);
		// The sign is computed over the map before it is added, so it does not cover itself; any
		// field put after this line is not signed.
		String signBank = NetAddressUtils.getSign(bankMap);
		bankMap.put("sign", signBank);
		JSONObject jsonObject = new JSONObject(bankMap);
		final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						LogUtil.i(TAG, "======获取我的绑卡信息===========" + response);
						showMyBindBankData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						// On a network failure only a log line is written; mBanks stays empty and
						// the card picker will not open.
						LogUtil.e(TAG, "======获取我的绑卡信息=====失败===网络错误==" + error.getMessage());
					}
				});
		stringRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(stringRequest);
	}

	/**
	 * 获取验证码
	 */
	private void rechargeGetCode() {
		amount = mExtAmount.getText().toString();
		// Only emptiness is checked here; the amount text goes to the server as typed.
		if (amount.length() <= 0) {
			showToast("充值金额不能为空");
			return;
		}
		if (!NetWorkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.net_error));
			return;
		}
		// If the Wi-Fi address lookup throws, this initial value is sent as user_ip.
		String ipAddress = "";
		try {
			ipAddress = NetWorkUtils.getWifiLocalIpAddress(this);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the blocking progress dialog appears.
		imm.hideSoftInputFromWindow(mExtAmount.getWindowToken(), 0);
		showProgressDialog(getString(R.string.send_net_data), false);
		Map<String, Object> bankMap = new HashMap<String, Object>();
		bankMap.put("opt", NetAddressUtils.APP_PAY_RECHARGE_YIBAO_OPT);
		bankMap.put("user_id", userId);
		bankMap.put("amount", amount);
		bankMap.put("bank_account_id", bankAccountId);
		bankMap.put("user_ip", ipAddress);
		String signBank = NetAddressUtils.getSign(bankMap);
		bankMap.put("sign", signBank);
		JSONObject jsonObject = new JSONObject(bankMap);
		final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i(TAG, "======response======" + response);
						closeProgressDialog();
						int error = response.optInt(NetAddressUtils.ERROR);
						if (error == NetAddressUtils.SUCCESSCODE) {
							showToast("短信验证码已发送到你银行预留手机号");
							orderId = response.optString("order_id");
							// The countdown starts only after success, so a failed request leaves
							// the button usable.
							showCountDownView();
						} else {// 错误提示
							showMsgDialog(response.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "======error============" + error);
						closeProgressDialog();
						showMsgDialog(getString(R.string.net_error));
					}
				});
		stringRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(stringRequest);
	}

	/**
	 * 充值认证
	 */
	private void rechargeSubmit() {
		String code = mEtCode.getText().toString();
		// Codes shorter than four characters are rejected locally; longer ones are left to the
		// server to judge.
		if (code.length() < 4) {
			showToast("请输入正确的验证码");
			return;
		}
		// Makes sure a code request has succeeded and created an order to confirm.
		if (TextUtils.isEmpty(orderId)) {
			showToast("请先获取验证码");
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mExtAmount.getWindowToken(), 0);
		showProgressDialog(getString(R.string.send_net_data), false);
		Map<String, Object> bankMap = new HashMap<String, Object>();
		bankMap.put("opt", NetAddressUtils.APP_PAY_RECHARGE_CONFIRM_YIBAO_OPT);
		bankMap.put("user_id", userId);
		bankMap.put("order_id", orderId);
		bankMap.put("validate_code", code);
		String signBank = NetAddressUtils.getSign(bankMap);
		bankMap.put("sign", signBank);
		JSONObject jsonObject = new JSONObject(bankMap);
		final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i(TAG, "======response======" + response);
						closeProgressDialog();
						int error = response.optInt(NetAddressUtils.ERROR);
						if (error == NetAddressUtils.SUCCESSCODE) {
							jumpToSuccess();
						} else if(error == -5 || error == -6 || error == -7){
							showToast(response.optString("msg"));
							finish();
						}else{
							showMsgDialog(response.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "======error============" + error);
						closeProgressDialog();
						showMsgDialog(getString(R.string.net_error));
					}
				});
		// 设置超时时间最大重试次数超时时间倍增
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f);
		// The timeout is 30 s with one retry; Volley adds the timeout times the 1.0 multiplier
		// before retrying, so the retry waits up to 60 s.
		stringRequest.setRetryPolicy(retryPolicy);
		stringRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
