/*
 * Shows the signed-in user's bound bank cards, one recharge card and one auto-debit card, and lets
 * the user add whichever is not yet bound. Each time the page resumes, getMyBankNet posts a signed
 * request, and the Volley callback passes the JSON reply to showView. showView fills each card
 * panel from the first entry of its array and records whether that card is bound. The two bound
 * flags enable or disable the add buttons and decide whether the customer-service row is shown.
 * Tapping an add button sends an identity-verified user to the bind screen with a card type, and
 * sends anyone else to verification first.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.utils.ResourceUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.BankBindInfo;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡绑定页面
 */
public class BankCardMyActivity extends BaseActivity {
	private static final String TAG = "BankCardMyActivity";
	private ImageView mIvAutomatiCardLog;
	private TextView mTvAutomatiCardBankName;
	private TextView mTvAutomatiCardBankUserName;
	private TextView mTvAutomatiCardBankNum;
	private ImageView mIvRechargeCardLog;
	private TextView mTvRechargeCardBankName;
	private TextView mTvRechargeCardBankUserName;
	private TextView mTvRechargeCardBankNum;
	private LinearLayout mLlAutomaticAdd;
	private LinearLayout mLlRechargeAdd;
	private RelativeLayout mRlAutomatiCard;
	private RelativeLayout mRlRechargeCard;
	private LinearLayout mLlCustomerService;
	/**
	 * Set only by showView. If a reply is missing the auto-debit array it becomes false, but if
	 * the reply fails or the first entry parses to null it keeps its earlier value.
	 */
	private boolean isBindBankAutomatic;
	private boolean isBindBankAccount;
	private AppContext mAppContext;
	/**
	 * Read once in initData, so requests and click checks use that snapshot. A null value blocks
	 * both the network request and the add actions.
	 */
	private UserInfo user;
	private String userId;

	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_bank_card);
	}

	@Override
	protected void initView() {
		// 初始化标题栏                            标题，标题后面第二个按钮
		initTitleBar(true, getString(R.string.bind_card), null);
		// 自动扣款的界面的id
		mLlAutomaticAdd = (LinearLayout) findViewById(R.id.ll_bind_card_automatic_repayment_add);
		mRlAutomatiCard = (RelativeLayout) findViewById(R.id.rl_automatic_bind_card_automatic);
		mIvAutomatiCardLog = (ImageView) findViewById(R.id.iv_automatic_bank_card_log);
		mTvAutomatiCardBankName = (TextView) findViewById(R.id.tv_automatic_bank_card_name);
		mTvAutomatiCardBankUserName = (TextView) findViewById(R.id.tv_automatic_bank_card_user_name);
		mTvAutomatiCardBankNum = (TextView) findViewById(R.id.tv_automatic_bank_card_num);
		// 充值卡的id
		mLlRechargeAdd = (LinearLayout) findViewById(R.id.ll_bind_card_recharge_add);
		mRlRechargeCard = (RelativeLayout) findViewById(R.id.rl_bind_card_recharge);
		mIvRechargeCardLog = (ImageView) findViewById(R.id.iv_recharge_bank_card_log);
		mTvRechargeCardBankName = (TextView) findViewById(R.id.tv_recharge_bank_card_name);
		mTvRechargeCardBankUserName = (TextView) findViewById(R.id.tv_recharge_bank_card_user_name);
		mTvRechargeCardBankNum = (TextView) findViewById(R.id.tv_recharge_bank_card_num);
		// 客户服务id
		mLlCustomerService = (LinearLayout) findViewById(R.id.ll_contact_customer_service);
	}

	@Override
	protected void initData() {
		mAppContext = ((AppContext) getApplicationContext());

		user = mAppContext.getUserInfo();
	}

	@Override
	protected void setListener() {
		mLlAutomaticAdd.setOnClickListener(this);
		mLlRechargeAdd.setOnClickListener(this);
		TextView phone = (TextView) findViewById(R.id.tv_phone_num_dail);
		phone.setOnClickListener(this);
		// Both add buttons stay disabled until showView handles a successful reply. A network
		// error or a null user leaves them disabled, so a card can't be added before its bound
		// state is known.
		mLlAutomaticAdd.setEnabled(false);// 默认先不可点击
		mLlRechargeAdd.setEnabled(false);
	}

	/**
	 * 这个方法的 父类是 Activity
	 */
	@Override
	protected void onResume() {
		// Runs on every resume, including the return from the bind or verification screens, so a
		// newly bound card shows up without restarting the activity.
		getMyBankNet();// 每次回到页面时重新获取绑卡信息
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_bind_card_automatic_repayment_add://自动扣款
			// This null check is repeated in each add branch because getMyBankNet can't load data
			// without a user either.
			if (user == null) {
				showToast("请重新登录");
				return;
			}
			if (user.isIdentifyVerification()) {//判断用户是否实名认证了
				Intent intent_bank_bind = new Intent(
						BankCardMyActivity.this,
						BankCardBindActivity.class);
				//bindCardType,1 代表充值卡  2代表自动扣款
				intent_bank_bind.putExtra(AppContext.BIND_CARD, 2);
				startActivity(intent_bank_bind);
			} else {
				showToast("先实名认证");
				Intent intent = new Intent(this,IdentifyVerificationActivity.class);
				intent.putExtra(mAppContext.IDENDITY_VERIFICATION_STATE, 0);
				startActivity(intent);
			}
			break;
		case R.id.ll_bind_card_recharge_add:
			if (user == null) {
				showToast("请重新登录");
				return;
			}
			if (user.isIdentifyVerification()) {
				Intent intent_bank_bind_recharge = new Intent(
						BankCardMyActivity.this,
						BankCardBindActivity.class);
				intent_bank_bind_recharge.putExtra(AppContext.BIND_CARD, 1);
				startActivity(intent_bank_bind_recharge);
			} else {
				showToast("先实名认证");
				Intent intent = new Intent(this,IdentifyVerificationActivity.class);
				intent.putExtra(mAppContext.IDENDITY_VERIFICATION_STATE, 0);
				startActivity(intent);
			}
			break;
		case R.id.tv_phone_num_dail:// 联系客户
			// A tel: URI with ACTION_VIEW opens the dialer with the number filled in rather than
			// placing the call directly.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
					+ getString(R.string.phone_num_data)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 网络请求回来显示view
	 */
	protected void showView(JSONObject responsObj) {
		if (responsObj.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
			try {
				JSONArray jsonArray = responsObj
						.optJSONArray("bank_account");// 充值卡绑定银行卡
				// Only the first element is used, so at most one recharge card is shown even if
				// the array holds more.
				if (jsonArray != null && jsonArray.length() > 0) {
					BankBindInfo bankInfo = mAppContext.mGson.fromJson(jsonArray.get(0).toString(),
							BankBindInfo.class);
					if (bankInfo != null) {
						mRlRechargeCard.setVisibility(View.VISIBLE);
						mTvRechargeCardBankName.setText(bankInfo.getBankName());
						mTvRechargeCardBankUserName.setText(bankInfo.getAccountName());
						// The lookahead adds a space after each group of four digits except one
						// ending the string: "1234567890" becomes "1234 5678 90", and "12345678"
						// becomes "1234 5678" with no trailing space.
						mTvRechargeCardBankNum.setText(bankInfo.getBankAccount()
								.replaceAll("\\d{4}(?!$)", "$0 ")); 
						// The card's numeric id picks both the logo, through a "bank_" prefix, and
						// the background colour below.
						ResourceUtils.updateDrawable(this, mIvRechargeCardLog, "bank_",
								String.valueOf(bankInfo.getId()));
						updateBackGroundColor(mRlRechargeCard, bankInfo.getId());
						isBindBankAccount = true;
					}
					
				} else {
					isBindBankAccount = false;
					mRlRechargeCard.setVisibility(View.GONE);
				}
				// The add button is enabled only while no recharge card is bound, which keeps it
				// to one card per type.
				mLlRechargeAdd.setEnabled(!isBindBankAccount);
				JSONArray scanJsonArray = responsObj
						.optJSONArray("withhold_bank_account");//自动扣款
				
				if (scanJsonArray != null && scanJsonArray.length() > 0) {
					BankBindInfo bankInfo = mAppContext.mGson.fromJson(scanJsonArray.get(0).toString(),
							BankBindInfo.class);
					if (bankInfo != null) {
						mRlAutomatiCard.setVisibility(View.VISIBLE);
						mTvAutomatiCardBankName.setText(bankInfo.getBankName());
						mTvAutomatiCardBankUserName.setText(bankInfo.getAccountName());
						mTvAutomatiCardBankNum.setText(bankInfo.getBankAccount()
								.replaceAll("\\d{4}(?!$)", "$0 "));
						ResourceUtils.updateDrawable(this, mIvAutomatiCardLog, "bank_",
								String.valueOf(bankInfo.getId()));
						updateBackGroundColor(mRlAutomatiCard, bankInfo.getId());
						isBindBankAutomatic = true;
					}
				} else {
					mRlAutomatiCard.setVisibility(View.GONE);
					isBindBankAutomatic = false;
				}
				mLlAutomaticAdd.setEnabled(!isBindBankAutomatic);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// A failed result code changes neither flag, so the add buttons and panels stay as
			// they were.
			showToast(("获取失败：" + responsObj.optString("msg")));
		}

		// This runs after success, failure or a caught exception alike, so it can rely on flags
		// left over from an earlier reply.
		if (!isBindBankAutomatic && !isBindBankAccount) {
			mLlCustomerService.setVisibility(View.GONE);
		} else {
			mLlCustomerService.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 设置颜色
	 * @param rlBankItemLayout
	 * @param id
	 */
	private void updateBackGroundColor(RelativeLayout rlBankItemLayout, int id) {
		// Each id maps to an opaque ARGB colour, and several ids share one. Ids not listed, such
		// as 7, 9 or anything above 24, leave the layout's existing background unchanged.
		switch (id) {
		case 1:
			rlBankItemLayout.setBackgroundColor(0xFFF35968);
			break;
		case 2:
			rlBankItemLayout.setBackgroundColor(0XFFF66271);
			break;
		case 3:
			rlBankItemLayout.setBackgroundColor(0XFF227AC7);
			break;
		case 4:
			rlBankItemLayout.setBackgroundColor(0XFF008C77);
			break;
		case 5:
			rlBankItemLayout.setBackgroundColor(0xFFF35968);
			break;
		case 6:
			rlBankItemLayout.setBackgroundColor(0xFF5658B2);
			break;
		case 8:
			rlBankItemLayout.setBackgroundColor(0xFF2C5C9E);
			break;
		case 10:
			rlBankItemLayout.setBackgroundColor(0XFFBE2977);
			break;
		case 11:
			rlBankItemLayout.setBackgroundColor(0XFF5658B2);
			break;
		case 12:
			rlBankItemLayout.setBackgroundColor(0XFF5DA975);
			break;
		case 13:
			rlBankItemLayout.setBackgroundColor(0XFFF35968);
			break;
		case 14:
			rlBankItemLayout.setBackgroundColor(0XFFF35968);
			break;
		case 15:
			rlBankItemLayout.setBackgroundColor(0XFFED844C);
			break;
		case 16:
			rlBankItemLayout.setBackgroundColor(0XFF008C77);
			break;
		case 20:
			rlBankItemLayout.setBackgroundColor(0xFFF35968);
			break;
		case 21:
			rlBankItemLayout.setBackgroundColor(0XFFCCB77E);
			break;
		case 22:
			rlBankItemLayout.setBackgroundColor(0XFF227AC7);
			break;
		case 23:
			rlBankItemLayout.setBackgroundColor(0XFF339F4D);
			break;
		case 24:
			rlBankItemLayout.setBackgroundColor(0XFFF66271);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取网络银行绑定的信息
	 */
	private void getMyBankNet() {
		if (user != null) {
			userId = user.getUserId();
			showProgressDialog(getString(R.string.send_net_data), false);
			Map<String, Object> mLinkMap = new HashMap<String, Object>();
			mLinkMap.put("opt", NetAddressUtils.GET_BANK_MY_OPT);
			mLinkMap.put("user_id", userId);
			// The sign is computed while the map holds only opt and user_id, so it covers those
			// two values and not itself. Adding more parameters after this line would leave them
			// out of the signature.
			mLinkMap.put("sign", NetAddressUtils.getSign(mLinkMap));
			JSONObject jsonObject = new JSONObject(mLinkMap);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// 对数据的处理
							closeProgressDialog();
							LogUtil.i(TAG, "======获取我的绑卡信息===========" + response);
							showView(response);

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							closeProgressDialog();
							LogUtil.e(TAG, "======获取我的绑卡信息=====失败===网络错误=="
									+ error.getMessage());
						}

					});
			// With caching off, every resume fetches the live binding state instead of a stored
			// reply.
			jsonObjectRequest.setShouldCache(false);
			VolleyUtil.mRequestQueue.add(jsonObjectRequest);
		} else {
			showToast("请重新登录");
		}
	}

}
