/*
 * Collects a user's bank card details and either binds a card for top-up (source 1) or requests a
 * signing verification code for automatic repayment (source 2), where the source comes from an
 * intent extra. initView reads that source and initData loads the user and fetches the bank list.
 * Picking a bank in the shared popup runs refreshView, which may fetch that bank's provinces and
 * cities; picking a province filters the cached cities, and picking a city fetches branches. The
 * next button validates the form and posts the request for the current source; a bind response is
 * handed to MobileSecurePayer, whose result comes back through mHandler. Selections live in shared
 * fields (bankCode, isNotUseBranch, province/city ids and names, branchBankName) that the popup
 * callbacks fill and the submit methods read, and every request signs its params with
 * NetAddressUtils.getSign before adding "sign".
 */
package com.mirito.wtkt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.ApplyBasicBean;
import com.mirito.wtkt.bean.BankBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.iface.PopWindowSelect;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.mirito.wtkt.widget.SelectPopupWindow;
import com.zenbevio.pay.utils.Base64Helper;
import com.zenbevio.pay.utils.MobileSecurePayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 银行卡绑定（从充值银行卡列表界面和签约还款界面跳转）
 */
public class BankCardBindActivity extends BaseActivity {
	private static final String TAG = "BankCardBindActivity";
	private TextView mTvRealName;
	private TextView mTvIdCard;
	private TextView mTvNext;// 充值界面下一步
	private TextView mTvAutomticSkipNext;// 签约界面 自动还款跳转界面
	private RelativeLayout mRlNextBankPhone;// 签约还款界面
	private TextView mTvBankName;
	private TextView mTvBankArea;
	private TextView mTvBankBranchName;
	private EditText mTvBankPhone;
	private EditText mTvBankNum;

	private UserInfo user;
	private AppContext mAppContext;

	/**
	 * Full bank beans from the server, filled in the same order as bankArrays, so a popup index
	 * from the bank list picks the matching bean in refreshView.
	 */
	private ArrayList<BankBean> banks;
	private ArrayList<ApplyBasicBean> bankArrays;
	private ArrayList<ApplyBasicBean> provinceArrays;
	private ArrayList<ApplyBasicBean> cityArrays;
	private ArrayList<ApplyBasicBean> branchBankArray;
	/**
	 * Raw "cities" array from the area response, kept unparsed so selectCity can filter it by
	 * province_code each time a province is picked.
	 */
	protected JSONArray citiesJsonArray;// 城市数组

	/**
	 * 0 means no province is chosen; refreshView resets it to 0 whenever a bank is picked.
	 */
	protected Long provinceId = 0L;// 省份ID
	protected Long cityId = 0L;// 所在城市ID

	protected String userId;// 用户Id
	private SelectPopupWindow mSelectPopupWindow;
	/**
	 * Read in initView with default 0; with 0 neither flow is set up and the next button does
	 * nothing.
	 */
	private int bindCardState;// 绑卡来源,1充值界面绑卡，2代扣自动签约绑卡
	private LinearLayout mLlBankBranch;// 开户支行隐藏

	/**
	 * When true, the submit methods skip the area and branch checks and the branch row is hidden.
	 */
	private boolean isNotUseBranch;// 不使用网点
	/**
	 * Stays null until the first bank pick; refreshView compares it with the picked bank's code to
	 * decide whether provinces must be fetched again.
	 */
	protected String bankCode = null;
	protected String bankName;
	protected String cityName;
	protected String provinceName;
	protected String branchBankName;
	protected String phone;// 手机号码
	private int pay_type_flag = 1;


	/**
	 * 更新界面
	 * 
	 * @param index
	 */

	protected void refreshView(int index) {
		// Every bank pick clears the area and branch selection, so a region chosen for one bank is
		// never submitted with another.
		provinceName = "";
		provinceId = 0L;
		cityName = "";
		cityId = 0L;
		mTvBankArea.setText("");
		branchBankName = null;
		mTvBankBranchName.setText(branchBankName);
		if (banks != null) {
			// index is the position in the bank popup, which lines up with banks only because
			// getAllBankListData adds to both lists in one loop.
			BankBean bank = banks.get(index);
			if (bank != null) {
				if (bankCode == null) {
					bankCode = bank.getBankCode();
					if (bank.isNotUseBranch()) {// 不使用网点
						isNotUseBranch = true;
						mLlBankBranch.setVisibility(View.GONE);
					} else {
						isNotUseBranch = false;
						mLlBankBranch.setVisibility(View.VISIBLE);
						// Asynchronous; until the response arrives, the area popup shows whatever
						// provinceArrays held before.
						getBankProvincesCitiesNet();
					}
				} else if (!bankCode.equals(bank.getBankCode())) {
					bankCode = bank.getBankCode();
					if (bank.isNotUseBranch()) {// 不使用网点
						isNotUseBranch = true;
						mLlBankBranch.setVisibility(View.GONE);
					} else {
						isNotUseBranch = false;
						mLlBankBranch.setVisibility(View.VISIBLE);
						getBankProvincesCitiesNet();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Bank, area and branch fields open the popup in states 1, 2 and 4; state 3 (cities) is
		// only reached from a province pick.
		switch (v.getId()) {
			case R.id.tv_bank_card_name:// 选择银行名称
				selectData(1);
				break;
			case R.id.tv_bank_card_area:// 选择地区
				selectData(2);
				break;
			case R.id.tv_bank_card_branch_name:// 选择开户支行
				selectData(4);
				break;
			case R.id.tv_bank_bind_next:// 绑定充值银行卡下一步
				// Same button, two flows: source 2 asks for a signing code, source 1 binds for
				// top-up.
				if (bindCardState == 2) {
					getAutoVerifyCode();
				} else if (bindCardState == 1) {
					bindBankCardNet();
				}
				break;
			case R.id.tv_automtic_skip_next:// 签约界面跳过前往自动还款
				// This button only becomes visible when getBindBankAutomaticState reports the user
				// as signed.
				startActivity(new Intent(this, BankCardUploadActivity.class));
				finish();
				break;
		}
	}

	/**
	 * 根据选择的id查询城市列表
	 * 
	 * @param provinceId
	 */
	protected void selectCity(Long provinceId) {

		// With no cities, this returns before opening a popup and leaves cityArrays as it was.
		int length = citiesJsonArray.length();
		if (length > 0) {
			cityArrays = new ArrayList<>();
		} else {
			return;
		}
		try {
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = citiesJsonArray.getJSONObject(i);
				// The JSON code is compared with the unboxed provinceId; for example, a city with
				// province_code 110000 is kept when provinceId is 110000L.
				if (jsonObject.optLong("province_code") == provinceId) {
					ApplyBasicBean bean = new ApplyBasicBean(
							jsonObject.optLong("city_code"), jsonObject.optString("city"));
					cityArrays.add(bean);
				}
			}
			// Opens the city list right after the province pick, so choosing an area is one
			// province-then-city gesture.
			selectData(3);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param state
	 *            1 银行列表 2省列表 3市列表 4支行网点列表
	 */

	private void selectData(final int state) {
		// One popup serves all four lists; setData swaps in the list and a new callback on each
		// call.
		if (mSelectPopupWindow == null) {
			mSelectPopupWindow = new SelectPopupWindow(BankCardBindActivity.this);
		}
		ArrayList<ApplyBasicBean> temp = null;
		switch (state) {
			case 1:
				temp = bankArrays;
				break;
			case 2:
				temp = provinceArrays;
				break;
			case 3:
				temp = cityArrays;
				break;
			case 4:
				temp = branchBankArray;
				break;
		}
		mSelectPopupWindow.setData(temp, 0, state != 2, new PopWindowSelect() {

			@Override
			public void onItemSelected(int index, ApplyBasicBean bean) {
				// state is captured from the enclosing call, so the callback knows which list the
				// index and bean came from.
				switch (state) {
					case 1:
						bankName = bean.getName();
						mTvBankName.setText(bean.getName());
						// Resets area and branch and may start the province fetch for the new
						// bank.
						refreshView(index);
						break;
					case 2:
						// 选择的省
						provinceName = bean.getName();
						provinceId = bean.getId();
						// The area text is not set here; it is only written after a city is picked
						// in state 3.
						selectCity(provinceId);
						break;
					case 3:
						cityName = bean.getName();
						cityId = bean.getId();
						// The submit methods test this text to decide whether an area was chosen,
						// so a province without a city counts as no area.
						mTvBankArea.setText(provinceName + "   " + cityName);
						branchBankName = null;
						mTvBankBranchName.setText(branchBankName);
						// A new city invalidates the old branch list, so branches are fetched
						// again for the new province and city names.
						getBankBranchNet();
						break;
					case 4:
						branchBankName = bean.getName();
						mTvBankBranchName.setText(branchBankName);
						break;
				}
			}
		});

		// If the popup is still showing, as during the province-to-city chain, only its data is
		// swapped.
		if (!mSelectPopupWindow.isShowing()) {
			mSelectPopupWindow.showAtLocation(findViewById(R.id.tv_bank_card_name),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	protected void initData() {
		// Lists start empty, so a popup opened before a response arrives shows an empty list
		// rather than failing on null.
		bankArrays = new ArrayList<>();
		provinceArrays = new ArrayList<>();
		cityArrays = new ArrayList<>();
		provinceArrays = new ArrayList<>();
		branchBankArray = new ArrayList<>();
		// Uses mAppContext, which initView sets, so this relies on initView having run first.
		user = mAppContext.getUserInfo();
		if (user != null) {
			userId = user.getUserId();
			String name = user.getRealName();
			String idno = user.getIdNo();
			mTvRealName.setText(name);
			// The ID number goes through StringUtils.formatIdNo before display.
			mTvIdCard.setText(StringUtils.formatIdNo(idno));
		} else {
			showToast("请重新登录");
		}
		// The bank list is fetched even when no user is logged in.
		getAllBankListData();
	}

	@Override
	protected void setListener() {
		mTvNext.setOnClickListener(this);
		mTvAutomticSkipNext.setOnClickListener(this);
		mTvBankName.setOnClickListener(this);
		mTvBankArea.setOnClickListener(this);
		mTvBankBranchName.setOnClickListener(this);

	}

	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_bank_card_bind);
	}

	@Override
	protected void initView() {
		mAppContext = (AppContext) getApplicationContext();
		// Source flag: 1 for top-up binding, 2 for repayment signing, 0 when the extra is absent.
		bindCardState = getIntent().getIntExtra(AppContext.BIND_CARD, 0);
		mTvRealName = (TextView) findViewById(R.id.tv_bankcard_bind_real_name);
		mTvIdCard = (TextView) findViewById(R.id.tv_bankcard_bind_id_card);
		mTvNext = (TextView) findViewById(R.id.tv_bank_bind_next);
		mTvAutomticSkipNext = (TextView) findViewById(R.id.tv_automtic_skip_next);
		mRlNextBankPhone = (RelativeLayout) findViewById(R.id.rl_bank_card_phone);
		mLlBankBranch = (LinearLayout) findViewById(R.id.ll_bank_bind_branch);
		String title = null;
		if (bindCardState == 1) {// 从充值界面至此
			title = getString(R.string.bind_card_recharge);
			mRlNextBankPhone.setVisibility(View.GONE);
			mTvNext.setText(getString(R.string.bind_immediately));
		} else if (bindCardState == 2) {// 从自动签约还款界面至此
			title = getString(R.string.automatic_contract_signing);
			mRlNextBankPhone.setVisibility(View.VISIBLE);
			mTvNext.setText(getString(R.string.next));
			// Only the signing flow asks whether the user is already signed; the answer decides
			// whether the skip button appears.
			getBindBankAutomaticState();
		}
		initTitleBar(true, title, null);
		// These views are looked up after the title bar is set up but before any listener is
		// attached in setListener.
		mTvBankName = (TextView) findViewById(R.id.tv_bank_card_name);
		mTvBankArea = (TextView) findViewById(R.id.tv_bank_card_area);
		mTvBankBranchName = (TextView) findViewById(R.id.tv_bank_card_branch_name);
		mTvBankPhone = (EditText) findViewById(R.id.et_bank_card_phone_num);
		mTvBankNum = (EditText) findViewById(R.id.et_bank_card_num);
	}

	/**
	 * 获取当前用户状态 ：用户未签约为0， 已签约为1
	 */

	protected void getBindBankAutomaticState() {
		user = mAppContext.getUserInfo();
		if (user == null) {
			showToast("请重新登陆");
			return;
		}
		String userid = user.getUserId();
		int opt = NetAddressUtils.IS_BIND_WITHHOLD_OPT;
		Map<String, Object> params = new HashMap<>();
		params.put("opt", opt);
		params.put("user_id", userid);
		String sign = NetAddressUtils.getSign(params);
		params.put("sign", sign);
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						LogUtil.i(TAG, "======获取用户是否自动签约还款===========" + object);
						// Only a success status with code 1 reveals the skip button; any other
						// code or a failure leaves it hidden.
						if (object.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
							int code = object.optInt("code");
							if (code == 1) {// 已签约
								mTvAutomticSkipNext.setVisibility(View.VISIBLE);
							}
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged; the skip button simply stays hidden.
				LogUtil.e(TAG, "======获取用户是否自动签约还款=======失败===网络错误=="
						+ error.getMessage());
			}
		});
		jsObjRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(jsObjRequest);
	}

	/**
	 * 获取所有银行列表
	 */
	private void getAllBankListData() {
		Map<String, Object> params = new HashMap<>();
		params.put("opt", NetAddressUtils.GET_BANK_LIST_OPT);
		// The source flag is sent as the list type, so each flow gets its own bank list.
		params.put("type", bindCardState);// 1充值银行卡列表，2还款银行卡列表
		String sign = NetAddressUtils.getSign(params);
		params.put("sign", sign);
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject rootJO) {
						LogUtil.i(TAG, "======获取所有的银行列表===========" + rootJO);
						ApplyBasicBean ApplyBasicBean = null;
						try {
							if (rootJO.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
								JSONArray jsonArray = rootJO.optJSONArray("banks");
								if (jsonArray != null) {
									int length = jsonArray.length();
									banks = new ArrayList<>(length);
									for (int i = 0; i < length; i++) {
										BankBean bankBean = mAppContext.mGson.fromJson(
												jsonArray.get(i).toString(), BankBean.class);
										banks.add(bankBean);
										ApplyBasicBean = new ApplyBasicBean(Long.valueOf(bankBean.getId()),
												bankBean.getName());
										bankArrays.add(ApplyBasicBean);
									}
								}
							}
						} catch (JsonSyntaxException e1) {
							e1.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						LogUtil.e(TAG, "======获取所有的银行列表======失败===网络错误=="
								+ error.getMessage());
					}
				});
		jsObjRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(jsObjRequest);
	}

	/**
	 * 根据选择的银行id，获取同时开通该银行网点业务的省市列表
	 */
	private void getBankProvincesCitiesNet() {
		Map<String, Object> params = new HashMap<>();
		params.put("opt", NetAddressUtils.GET_BANK_AREA_OPT);
		// bankCode was set by refreshView just before this call.
		params.put("bank_code", bankCode);
		String sign = NetAddressUtils.getSign(params);
		params.put("sign", sign);
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject rootJO) {
						LogUtil.i(TAG, "======获取省市列表========" + rootJO);
						try {
							if (rootJO.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
								JSONArray jsonArray = rootJO.optJSONArray("provinces");
								// Cities are stored before the province check below, so they are
								// replaced even when the province list comes back empty.
								citiesJsonArray = rootJO.optJSONArray("cities");
								int length = jsonArray.length();
								if (length > 0) {
									provinceArrays = new ArrayList<>(length);
								} else {
									// An empty province list keeps the previous provinceArrays.
									return;
								}
								for (int i = 0; i < length; i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									ApplyBasicBean bean = new ApplyBasicBean(jsonObject
											.optLong("province_code"), jsonObject
											.optString("province"));
									provinceArrays.add(bean);
								}
							} else {
								// Server-side failures show the server's own message.
								showToast(rootJO.optString("msg"));
							}
						} catch (JsonSyntaxException e1) {
							e1.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "======获取省市列表======失败===网络错误=="
								+ error.getMessage());
					}
				});
		jsObjRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(jsObjRequest);
	}

	/**
	 * 根据银行名称、省名称、市名称获取银行网点
	 */
	private void getBankBranchNet() {
		// Cleared before the request, so the branch popup never shows the previous city's branches
		// while waiting.
		branchBankArray.clear();
		Map<String, Object> params = new HashMap<>();
		params.put("opt", NetAddressUtils.GET_BRANCHNET_OPT);
		// Branches are looked up by bank, province and city names, not codes.
		params.put("bank_name", bankName);
		params.put("province", provinceName);
		params.put("city", cityName);
		String sign = NetAddressUtils.getSign(params);
		params.put("sign", sign);
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject rootJO) {
						LogUtil.i(TAG, "======获取银行网点列表=====" + rootJO);
						try {
							if (rootJO.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
								JSONArray jsonArray = rootJO.optJSONArray("branches");
								if (jsonArray != null) {
									int length = jsonArray.length();
									for (int index = 0; index < length; index++) {
										// Branches arrive as plain strings; the id is just the
										// array index, so ["A","B"] becomes entries 0 and 1.
										ApplyBasicBean bean = new ApplyBasicBean(index, jsonArray
												.get(index).toString());
										branchBankArray.add(bean);
									}
								}
							} else {
								showToast(rootJO.optString("msg"));
							}
						} catch (JsonSyntaxException e1) {
							e1.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						LogUtil.e(TAG, "======获取银行网点列表======失败===网络错误=="
								+ error.getMessage());
					}
				});
		jsObjRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(jsObjRequest);
	}

	/**
	 * 绑定银行卡(从充值银行卡列表界面至此)
	 */
	private void bindBankCardNet() {
		// Bank name is read back from the view, so an empty field means no bank has been picked.
		bankName = mTvBankName.getText().toString();
		if (TextUtils.isEmpty(bankName)) {
			showToast("请选择开户支行");
			return;
		}
		// 使用银行网点时需选择地区和支行
		if (!isNotUseBranch) {
			String area = mTvBankArea.getText().toString();
			if (TextUtils.isEmpty(area)) {
				showToast("请选择开户地区");
				return;
			}
			branchBankName = mTvBankBranchName.getText().toString();
			if (TextUtils.isEmpty(branchBankName)) {
				showToast("请选择开户支行");
				return;
			}
		}
		final String bankCardNum = mTvBankNum.getText().toString();
		// Only a minimum length of 10 is checked; the card number is not otherwise validated here.
		if (bankCardNum.length() < 10) {
			showToast("请输入正确的银行卡号");
			return;
		}
		showProgressDialog(getString(R.string.get_net_data), false);
		Map<String, Object> params = new HashMap<>();
		params.put("opt", NetAddressUtils.BIND_BANK_OPT);
		params.put("user_id", userId);// 用户Id
		params.put("bank_code", bankCode);// 银行编号
		params.put("bank_account", bankCardNum);// 银行账号
		params.put("province_name", provinceName);// 省名称
		params.put("city_name", cityName);// 城市名称
		params.put("province_code", provinceId);// 省ID
		params.put("city_code", cityId);// 城市code
		params.put("brabank_name", branchBankName);// 支行名称
		// The sign is computed before "sign" is inserted, so it covers every other parameter.
		String sign = NetAddressUtils.getSign(params);
		params.put("sign", sign);
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject rootJO) {
						closeProgressDialog();
						LogUtil.i(TAG, "=====充值绑卡=====" + rootJO);
						if (rootJO.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
							String data = rootJO.optString("data");
							// "data" is Base64; the decoded bytes are passed as a string to
							// MobileSecurePayer, which gets mHandler for the result, and
							// handleMessage acts only on what == 1.
							String response = new String(Base64Helper.decode(data));
							new MobileSecurePayer().pay(response, mHandler, 1,
									BankCardBindActivity.this, false);
						} else {
							showMsgDialog(rootJO.optString("msg"));
							return;
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						LogUtil.e(TAG, "======充值绑卡=====失败===网络错误=="
								+ error.getMessage());
					}
				});
		jsObjRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(jsObjRequest);
	}

	/**
	 * 获取验证码(从自动还款设置界面至此)
	 */
	private void getAutoVerifyCode() {
		bankName = mTvBankName.getText().toString();
		if (TextUtils.isEmpty(bankName)) {
			showToast("请选择开户支行");
			return;
		}
		// 使用银行网点时需选择地区和支行
		if (!isNotUseBranch) {
			String area = mTvBankArea.getText().toString();
			if (TextUtils.isEmpty(area)) {
				showToast("请选择开户地区");
				return;
			}
			branchBankName = mTvBankBranchName.getText().toString();
			if (TextUtils.isEmpty(branchBankName)) {
				showToast("请选择开户支行");
				return;
			}
		}
		final String bankCardNum = mTvBankNum.getText().toString();
		if (bankCardNum.length() < 10) {
			showToast("请输入正确的银行卡号");
			return;
		}
		// This local shadows the phone field and is captured by the response callback to forward
		// to the next screen.
		final String phone = mTvBankPhone.getText().toString();
		// Signing also needs the bank-reserved phone number, checked with
		// StringUtils.isPhoneNumber.
		if (!StringUtils.isPhoneNumber(phone)) {
			showToast("请输入正确的手机号");
			return;
		}
		showProgressDialog(getString(R.string.get_net_data), false);
		Map<String, Object> params = new HashMap<>();
		params.put("opt", NetAddressUtils.GET_AUTO_VERIFY_CODE_OPT);
		params.put("user_id", userId);// 用户Id
		params.put("bank_code", bankCode);// 银行编号
		params.put("bank_account", bankCardNum);// 银行账号
		params.put("bank_phone", phone);// 银行预留手机号
		String sign = NetAddressUtils.getSign(params);
		params.put("sign", sign);
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject rootJO) {
						closeProgressDialog();
						LogUtil.i(TAG, "=====签约获取验证码=====" + rootJO);
						if (rootJO.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
							// The order number from the server is forwarded with the phone, bank
							// code and card number to BankCardAutomaticPhoneActivity; this screen
							// stays open underneath.
							String orderNo = rootJO.optString("order_no");
							Intent intent = new Intent(BankCardBindActivity.this,
									BankCardAutomaticPhoneActivity.class);
							intent.putExtra(mAppContext.ORDER_NO, orderNo);
							intent.putExtra(mAppContext.PHONE_NUM, phone);
							intent.putExtra(mAppContext.BANK_CODE, bankCode);
							intent.putExtra(mAppContext.BANK_CARD_NUM, bankCardNum);
							startActivity(intent);
						} else {
							showMsgDialog(rootJO.optString("msg"));
							return;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						LogUtil.e(TAG, "======签约获取验证码=====失败===网络错误=="
								+ error.getMessage());
					}
				});
		jsObjRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(jsObjRequest);
	}

	/**
	 * 绑卡成功后刷新用户信息并关闭界面
	 */
	private void leave() {
		// User info is reloaded before closing so the newly bound card is picked up elsewhere.
		mAppContext.reloadUserInfo();
		finish();
	}

	private void next() {
		// No request is made here; the progress dialog is shown for a fixed 2000 ms before the
		// success dialog.
		showProgressDialog("正在绑卡......", false);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				closeProgressDialog();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BankCardBindActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info).setTitle("绑卡成功")
						.setMessage("恭喜您，银行卡绑定成功！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the confirm button leads to reloading user info and closing the
						// screen.
						leave();
					}
				});
				builder.create().show();
			}
		}, 2000);
	}

	/**
	 * Created at field initialization, so it exists before any bind response passes it to
	 * MobileSecurePayer.
	 */
	private Handler mHandler = createHandler();

	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is cast to String; the payment result is expected as a JSON text.
				String strRet = (String) msg.obj;
				switch (msg.what) {
					case 1:
						try {
							JSONObject resParam = new JSONObject(strRet);
							String statusCode = resParam.optString("ret_code");// 交易状态码
							String statusMsg = resParam.optString("ret_msg");// 交易结果说明
							// Only status "0000" with result_pay SUCCESS (any case) runs next();
							// "0000" with another result shows the message and code.
							if ("0000".equals(statusCode)) { // 支付完成
								// 交易状态,SUCCESS支付成功，FAILURE支付失败，PROCESSING支付处理中
								String payResult = resParam.optString("result_pay");
								if ("SUCCESS".equalsIgnoreCase(payResult)) {
									next();
								} else {
									showMsgDialog("提示/n" + statusMsg + "，交易状态码:" + statusCode);
								}
							} else if ("2008".equals(statusCode)) { // 订单处理中,对于处理中的订单,交易结果通过异步通知返回
								// For "2008", a dialog appears only when result_pay is PROCESSING;
								// any other result_pay shows nothing.
								String payResult = resParam.optString("result_pay");
								if ("PROCESSING".equalsIgnoreCase(payResult)) {
									showMsgDialog("提示/n" + statusMsg + "，交易状态码:" + statusCode);
								}
							} else {// 交易失败或不明
								showMsgDialog("提示/n" + statusMsg + "，交易状态码:" + statusCode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}
				// Every message, whatever its what value, is also passed to the base Handler.
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
