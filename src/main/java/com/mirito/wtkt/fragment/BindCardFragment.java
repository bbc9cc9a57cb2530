/*
 * Lets the user bind a bank card, or shows the card that is already bound. When the profile says
 * no card is bound, the form collects name, ID number, card number and phone. It posts them to
 * request an SMS code and keeps the returned request ID and bank account ID in fields. A second
 * post sends those IDs with the typed code to confirm the bind. A successful confirm switches the
 * layout to the bound panel, reloads the card details and advances the host activity. A
 * java.util.Timer drives a 60-second countdown on the code button through a Handler.
 */
package com.mirito.wtkt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.mirito.utils.NetWorkUtils;
import com.mirito.utils.ResourceUtils;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.BankListActivity;
import com.mirito.wtkt.NewTotalVerifyActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.TotalVerifyActivity;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.BankBindInfo;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类: BindCardFragment <br/>
 * 描述: 绑定银行卡界面<br/>
 */
public class BindCardFragment extends BaseFragment {

    private static final String TAG = "BindCardFragment";
    private Activity mActivity;
    private AppContext mAppContext;

    private ImageView mIvBank;                             //银行列表
    private EditText mEtBankPhone;                         //手机号码
    private EditText mEtBankNum;                           //银行卡号码
    private TextView mTvVerifycode;                        //验证码
    private EditText mEtCode;                              //验证码
    private EditText mEtRealName;                          //真实姓名
    private EditText mEtIdCard;                            //身份证号

    private LinearLayout mLlUnBind;
    private LinearLayout mLlHadBind;

    private View mContentView;
    private RelativeLayout mRlRechargeCard;                 //充值银行卡显示
    private ImageView mIvRechargeCardLog;                     //银行卡logo
    private TextView mTvRechargeCardBankName;               //银行卡名称
    private TextView mTvRechargeCardBankUserName;               //持卡人姓名
    private TextView mTvRechargeCardBankNum;                //银行卡号码
    private LinearLayout mLlCustomerService;

    /**
     * Starts as the profile's bind flag and becomes true after a confirmed bind or a parsed card.
     * It decides which of mLlUnBind and mLlHadBind is shown.
     */
    private boolean isBindBank;

    /**
     * Non-null while a countdown is running. It is nulled on cancel so that a later countdown can
     * start.
     */
    private Timer mTimer;             //倒计时
    private int mVerificationCount; // 验证码倒计时
    private static int maxTime = 60; // 验证码时长
    private String phone;
    private UserInfo user;
    private String userId;
    private String bankNum;          //银行卡号
    private String bankAccountId;          //银行账户ID
    private String verifyCode;       //验证码
    private String realName;
    private String idNo;
    /**
     * Set only by a successful code request. confirmBindBankVerifyCode refuses to run while it is
     * empty.
     */
    private String requestId;//易宝验证码请求ID


    @Override
    protected void initActivity() {
        mActivity = getActivity();
        // The cast requires the application object to be an AppContext.
        mAppContext = (AppContext) mActivity.getApplicationContext();
        user = mAppContext.getUserInfo();
        // Read here because initView and initData both branch on it.
        isBindBank = user.isBindCard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView finds every view through mContentView, so this inflation must already have run.
        mContentView = inflater.inflate(R.layout.fragment_bind_card, container, false);
        return mContentView;
    }

    @Override
    protected void initView() {
        mLlUnBind = (LinearLayout) mContentView.findViewById(R.id.ll_unBind);
        mLlHadBind = (LinearLayout) mContentView.findViewById(R.id.ll_hadBind);

        mIvBank = (ImageView) mContentView.findViewById(R.id.iv_bank_list);
        mEtBankPhone = (EditText) mContentView.findViewById(R.id.et_bank_card_phone_num);
        mEtBankNum = (EditText) mContentView.findViewById(R.id.et_bank_card_num);
        mEtCode = (EditText) mContentView.findViewById(R.id.et_bank_card_phone_verifycode);
        mTvVerifycode = (TextView) mContentView.findViewById(R.id.tv_request_msg_verifycode);
        mEtRealName = (EditText) mContentView.findViewById(R.id.tv_bankcard_bind_real_name);
        mEtIdCard = (EditText) mContentView.findViewById(R.id.tv_bankcard_bind_id_card);

        mLlCustomerService= (LinearLayout) mContentView.findViewById(R.id.ll_contact_customer_service);

        //已绑定银行卡
        mRlRechargeCard = (RelativeLayout) mContentView.findViewById(R.id.rl_bind_card_recharge);
        mIvRechargeCardLog = (ImageView) mContentView.findViewById(R.id.iv_recharge_bank_card_log);
        mTvRechargeCardBankName = (TextView) mContentView.findViewById(R.id.tv_recharge_bank_card_name);
        mTvRechargeCardBankUserName = (TextView) mContentView.findViewById(R.id.tv_recharge_bank_card_user_name);
        mTvRechargeCardBankNum = (TextView) mContentView.findViewById(R.id.tv_recharge_bank_card_num);

        // Exactly one of the two panels is visible at a time.
        if (isBindBank) {
            mLlUnBind.setVisibility(View.GONE);
            mLlHadBind.setVisibility(View.VISIBLE);
        } else {
            mLlUnBind.setVisibility(View.VISIBLE);
            mLlHadBind.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        if (isBindBank) {
            getMyBankNet();
        } else {
            if (user == null) {
                showToast("请重新登录");
            } else {
                // Verified users see their name and ID number as formatted by StringUtils, and the
                // fields are locked. The raw values are read from the profile again when a code is
                // requested.
                if (user.isIdentifyVerification()) {
                    mEtRealName.setText(StringUtils.
                            formatRealName(user.getRealName()));
                    mEtIdCard.setText(StringUtils.formatIdNo(user.getIdNo()));
                    setIsModify(false);
                } else {
                    setIsModify(true);
                }
            }
        }
    }

    /**
     * 设置真实姓名和身份证号的可编辑状态
     *
     * @param isModify 是否可以编辑 （true:可以编辑；false:禁止编辑）
     */
    private void setIsModify(boolean isModify) {
        // Affects only the name and ID fields. The card and phone fields are locked separately by
        // refreshView.
        mEtRealName.setEnabled(isModify);
        mEtIdCard.setEnabled(isModify);
    }

    @Override
    protected void setListener() {
        mIvBank.setOnClickListener(this);
        TextView mTvDefine = (TextView) mContentView.findViewById(R.id.tv_bank_bind);
        mTvDefine.setOnClickListener(this);
        TextView mTvDail = (TextView) mContentView.findViewById(R.id.tv_phone_num_dail);
        mTvDail.setOnClickListener(this);
        mTvVerifycode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bank_list: //查看支持银行列表
                startActivity(new Intent(mActivity, BankListActivity.class));
                break;
            case R.id.tv_bank_bind: //确认银行卡绑定
                confirmBindBankVerifyCode();
                break;
            case R.id.tv_phone_num_dail: // 拨打客服热线
                Intent phoneIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse("tel:" + getString(R.string.phone_num_data)));
                // Starts the dialer in a new task with the hotline number from resources already
                // filled in.
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneIntent);
                break;
            case R.id.tv_request_msg_verifycode: //请求银行卡绑定验证码
                applyBindBankVerifyCode();
                break;
        }
    }

    /**
     * 创建验证码的倒计时定时器
     */
    private void createVerificationTimer() {
        // The early return stops a second call from starting another timer, which would decrement
        // the same counter twice per second.
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer();
        mVerificationCount = maxTime;
        // The TimerTask runs on the timer's own thread, so it only sends message 1. updateTime,
        // which changes views, runs here on the thread that created this Handler.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    updateTime();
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
        // The delay is 0 and the period is 1000 ms. The first tick fires at once, so the label
        // drops from 60 to 59 immediately and reaches 0 after 60 ticks.
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * 取消验证码定时器
     */
    private void cancelVerificationTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Restores the button's clickability, colour and text after cancelling the timer.
        mTvVerifycode.setClickable(true);
        mTvVerifycode.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.title_bg));
        mTvVerifycode.setText(getString(R.string.quest_verifycode));
        // Unlocks the name and ID fields whenever a countdown ends. For a verified user, edits
        // have no effect because applyBindBankVerifyCode takes those values from the profile.
        setIsModify(true);
    }

    /**
     * 更新验证码倒计时
     */
    private void updateTime() {
        // Example: the count starts at 60. Each tick lowers it by one, and the sixtieth tick
        // reaches 0 and calls cancelVerificationTimer, which restores the button.
        mVerificationCount--;
        mTvVerifycode.setText(mVerificationCount + getString(R.string.request_time));
        if (mVerificationCount == 0) {
            cancelVerificationTimer();
        }
    }

    /**
     * 显示倒计时
     */
    public void showCountDownView() {
        // Locks the card number and phone fields so the confirm step uses the card and phone the
        // code was sent for. Cancelling the timer does not unlock them.
        refreshView();
        mTvVerifycode.setClickable(false);
        mTvVerifycode.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.verify_code_color));
        mTvVerifycode.setText(maxTime + getString(R.string.request_time));
        //创建一个定时器
        createVerificationTimer();
    }

    /**
     * 请求银行卡绑定验证码
     */
    private void applyBindBankVerifyCode() {
        // Verified users' values come from the profile rather than the fields, because the fields
        // hold the formatted display text.
        if (user.isIdentifyVerification()) {
            realName = user.getRealName();
            idNo = user.getIdNo();
        } else {
            realName = mEtRealName.getText().toString();
            idNo = mEtIdCard.getText().toString();
        }

        if (TextUtils.isEmpty(realName)) {
            showToast("姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(idNo)) {
            showToast("身份证号不能为空");
            return;
        }

        bankNum = mEtBankNum.getText().toString();
        // Only the length is checked. Any text of 9 or more characters passes.
        if (bankNum.length() < 9) {
            showToast("请输入正确的银行卡号");
            return;
        }

        phone = mEtBankPhone.getText().toString();
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号");
            return;
        }

        if (!NetWorkUtils.isNetworkAvailable(mActivity)) {
            showToast(getString(R.string.net_error));
            return;
        }
        // If reading the address throws, the request is still sent with an empty user_ip.
        String userIp = "";
        try {
            userIp = NetWorkUtils.getWifiLocalIpAddress(mActivity);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        showProgressDialog(getString(R.string.get_net_data), false);
        Map<String, Object> params = new HashMap<>();
        params.put("opt", NetAddressUtils.APP_BIND_ACCOUNT_APPLY_YIBAO_OPT);
        params.put("user_id", user.getUserId());
        params.put("cardno", bankNum);
        params.put("phone", phone);
        params.put("real_name", realName);
        params.put("idNo", idNo);
        params.put("user_ip", userIp);

        LogUtil.i(TAG, "=====userIp====" + userIp);
        // The sign is computed from the map as it stands at this point. It must therefore follow
        // every other parameter and precede building the JSON body, or a parameter added later
        // would not be covered by it.
        params.put("sign", NetAddressUtils.getSign(params));

        JSONObject personMsg = new JSONObject(params);
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                personMsg, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                LogUtil.i(TAG, "=====签约获取验证码=====" + response);
                // A response counts as success when its ERROR field equals SUCCESSCODE. optInt
                // yields 0 when the field is missing.
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showToast("短信验证码已发送到你银行预留手机号" + phone);
                    // These two values are exactly what the confirm request needs. Each successful
                    // code request overwrites them.
                    requestId = response.optString("request_id");
                    bankAccountId = response.optString("bank_account_id");
                    showCountDownView();
                    // Locks the name and ID fields until the countdown ends or a confirm attempt
                    // fails.
                    setIsModify(false);
                } else {
                    showToast(response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog and logs. No toast is shown, and the
                // button stays clickable because no countdown started.
                closeProgressDialog();
                LogUtil.e(TAG, "======签约获取验证码=====失败===网络错误==" + error.getMessage());
            }
        });
        mRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(mRequest);
    }

    protected void refreshView() {
        mEtBankNum.setEnabled(false);
        mEtBankPhone.setEnabled(false);
    }

    /**
     * 确认绑定银行卡验证码
     */
    private void confirmBindBankVerifyCode() {
        verifyCode = mEtCode.getText().toString();
        // Codes shorter than 4 characters are rejected before any request is sent.
        if (verifyCode.length() < 4) {
            showToast("请输入正确的验证码");
            return;
        }
        // Prevents confirming before a code request has succeeded, since requestId and
        // bankAccountId would still be unset.
        if (TextUtils.isEmpty(requestId)) {
            showToast("请先获取验证码");
            return;
        }
        showProgressDialog(getString(R.string.get_net_data), false);
        Map<String, Object> params = new HashMap<>();
        params.put("opt", NetAddressUtils.APP_BIND_ACCOUNT_CONFIRM_YIBAO_OPT);
        params.put("user_id", user.getUserId());
        params.put("request_id", requestId);
        params.put("bank_account_id", bankAccountId);
        params.put("validate_code", verifyCode);
        // realName and idNo are the values captured by the last code request, not re-read from the
        // fields.
        params.put("real_name", realName);
        params.put("idNo", idNo);
        params.put("sign", NetAddressUtils.getSign(params));
        JSONObject personMsg = new JSONObject(params);
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                personMsg, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                LogUtil.i(TAG, "=====易宝确认绑卡=====" + response);
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showToast("绑卡成功");
                    isBindBank = true;
                    // Updates the user object held in this fragment, so later checks of
                    // user.isBindCard see the bound state.
                    user.setBindCard(isBindBank);
                    updateToBindSuccess();
                } else {
                    showToast(response.optString("msg"));
                    // Unverified users get the name and ID fields back so they can correct them.
                    // Verified users keep the fields locked.
                    if (!mAppContext.getUserInfo().isIdentifyVerification()) {
                        setIsModify(true);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                // The same unlock rule applies when the request fails at the network level.
                if (!mAppContext.getUserInfo().isIdentifyVerification()) {
                    setIsModify(true);
                }
                LogUtil.e(TAG, "======易宝确认绑卡====失败===网络错误==" + error.getMessage());
            }
        });
        mRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(mRequest);
    }

    /**
     * 绑卡成功后将界面切换到已绑卡状态
     */
    protected void updateToBindSuccess() {
        mLlUnBind.setVisibility(View.GONE);
        mLlHadBind.setVisibility(View.VISIBLE);
        // Fetches the new card details so the bound panel is filled in.
        getMyBankNet();

        // The host must be a TotalVerifyActivity when isUseDormeNix is true, and a
        // NewTotalVerifyActivity otherwise. Any other host throws ClassCastException.
        if (mAppContext.getUserInfo().isUseDormeNix()){
            ((TotalVerifyActivity) mActivity).nextPage();
        }else {
            ((NewTotalVerifyActivity) mActivity).nextPage();
        }
    }

    /**
     * 获取我的绑卡信息
     */
    private void getMyBankNet() {
        // Without a user there is no user_id to send, so nothing is requested.
        if (user != null) {
            userId = user.getUserId();
        } else {
            showToast("请重新登录");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("opt", NetAddressUtils.APP_MY_BANK_ACCOUNT_YIBAO_OPT);
        params.put("user_id", userId);
        params.put("sign", NetAddressUtils.getSign(params));
        JSONObject mJsonObject = new JSONObject(params);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                mJsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取我的绑卡信息===========" + response);
                // No progress dialog is shown for this fetch. showView does the status check and
                // error toast.
                showView(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取我的绑卡信息=====失败===网络错误==" + error.getMessage());
            }
        });
        mJsonObjectRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(mJsonObjectRequest);
    }

    /**
     * 刷新界面
     *
     * @param response 请求到的json数据
     */
    protected void showView(JSONObject response) {
        // Only the first entry of bank_account is shown. An empty array leaves the card view as it
        // was.
        if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
            try {
                JSONArray mJsonArray = response.optJSONArray("bank_account");
                if (mJsonArray.length() > 0) {
                    // A malformed entry throws JsonSyntaxException, which is caught below and
                    // leaves the view unchanged.
                    BankBindInfo bankInfo = mAppContext.mGson.fromJson(mJsonArray.get(0).toString(), BankBindInfo.class);
                    if (bankInfo != null) {
                        mRlRechargeCard.setVisibility(View.VISIBLE);
                        mTvRechargeCardBankName.setText(bankInfo.getBankName());
                        mTvRechargeCardBankUserName.setText(bankInfo.getAccountName());
                        String bankCardNum = bankInfo.getBankAccount();
                        // Puts a space after every 4 digits that are not at the end. For example,
                        // 1234567812345678 becomes 1234 5678 1234 5678, with no trailing space.
                        String bankCardNumStr = bankCardNum.replaceAll("\\d{4}(?!$)", "$0 ");
                        mTvRechargeCardBankNum.setText(bankCardNumStr);
                        // Sets the logo through ResourceUtils using the prefix bank_ and the bank
                        // id as a string.
                        ResourceUtils.updateDrawable(mActivity, mIvRechargeCardLog, "bank_",
                                String.valueOf(bankInfo.getId()));
                        updateBackGroundColor(mRlRechargeCard, bankInfo.getId());
                        isBindBank = true;
                    }
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            showToast("获取失败：" + response.optString("msg"));
        }
        if (isBindBank) {
            mLlCustomerService.setVisibility(View.GONE);
        } else {
            mLlCustomerService.setVisibility(View.GONE);
        }
    }

    /**
     * 根据银行ID更新银行卡背景颜色
     *
     * @param mRlRechargeCard RelativeLayout
     * @param bankId          int
     */
    private void updateBackGroundColor(RelativeLayout mRlRechargeCard, int bankId) {
        // Each listed id maps to a fixed ARGB colour, and several ids share one. Any other id,
        // including 0, falls through to the bank_default_red resource.
        switch (bankId){
            case 13:
            case 14:
            case 5:
            case 1:
            case 20:
                mRlRechargeCard.setBackgroundColor(0xFFF35968);
                break;
            case 2:
            case 24:
                mRlRechargeCard.setBackgroundColor(0xFFF66271);
                break;
            case 22:
            case 3:
                mRlRechargeCard.setBackgroundColor(0xFF227AC7);
                break;
            case 21:
                mRlRechargeCard.setBackgroundColor(0xFFCCB77E);
                break;
            case 6:
            case 11:
                mRlRechargeCard.setBackgroundColor(0xFF5658B2);
                break;
            case 15:
                mRlRechargeCard.setBackgroundColor(0xFFED884C);
                break;
            case 12:
                mRlRechargeCard.setBackgroundColor(0xFF5DA975);
                break;
            case 10:
                mRlRechargeCard.setBackgroundColor(0xFFBE2977);
                break;
            case 23:
                mRlRechargeCard.setBackgroundColor(0xFF339F4D);
                break;
            case 8:
                mRlRechargeCard.setBackgroundColor(0xFF2C5C9E);
                break;
            case 16:
            case 4:
                mRlRechargeCard.setBackgroundColor(0xFF008C77);
                break;
            default:
                mRlRechargeCard.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.bank_default_red));
                break;
        }
    }

    @Override
    protected String getTitle() {
        // Returns no title for this page.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops further countdown ticks once the fragment is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

}
