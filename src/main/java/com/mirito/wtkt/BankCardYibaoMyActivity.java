/*
 * Shows the user's bound bank card, or lets the user start binding one. Each time the screen
 * resumes, getMyBankNet posts a signed request carrying the logged-in user's id, and the reply
 * goes to showView. showView fills the card panel, picks its icon and background from the card's
 * bank id, and sets isBindBankAccount. That flag decides whether the add row is enabled;
 * setListener starts the row disabled, so it becomes clickable only after a successful reply with
 * no card. Tapping it opens the binding screen, or the identity verification screen first for a
 * user who is not yet verified.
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
 * 访问网络，查看是否绑定了银行卡，如果绑定了银行卡，就显示银行卡的信息，如果没有绑定银行卡，就显示添加银行卡的页面
 */
public class BankCardYibaoMyActivity extends BaseActivity {
    private static final String TAG = "BankCardMyActivity";
    private LinearLayout mLlRechargeAdd;
    private RelativeLayout mRlRechargeCard;
    private ImageView mIvRechargeCardLog;
    private TextView mTvRechargeCardBankName;
    private TextView mTvRechargeCardBankUserName;
    private TextView mTvRechargeCardBankNum;
    /**
     * Copied from user on each fetch and sent as user_id.
     */
    private String userId;
    /**
     * Read once in initData from the application context and not refreshed. When it is null, both
     * the fetch and the add click only ask the user to log in again.
     */
    private UserInfo user;
    private AppContext mAppContext;
    /**
     * Set by showView: true after a reply holding a parsable card, false after a success whose
     * bank_account list is empty or absent. Every other outcome leaves it as it was.
     */
    private boolean isBindBankAccount;
    private LinearLayout mLlCustomerService;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_bank_card_yibao);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.bind_card), null);
        mLlRechargeAdd = (LinearLayout) findViewById(R.id.ll_bind_card_recharge_add);
        mRlRechargeCard = (RelativeLayout) findViewById(R.id.rl_bind_card_recharge);
        mIvRechargeCardLog = (ImageView) findViewById(R.id.iv_recharge_bank_card_log);
        mTvRechargeCardBankName = (TextView) findViewById(R.id.tv_recharge_bank_card_name);
        mTvRechargeCardBankUserName = (TextView) findViewById(R.id.tv_recharge_bank_card_user_name);
        mTvRechargeCardBankNum = (TextView) findViewById(R.id.tv_recharge_bank_card_num);
        mLlCustomerService = (LinearLayout) findViewById(R.id.ll_contact_customer_service);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        user = mAppContext.getUserInfo();//获取用户信息
    }

    @Override
    protected void setListener() {
        mLlRechargeAdd.setOnClickListener(this);
        TextView tvPhoneNumDail = (TextView) findViewById(R.id.tv_phone_num_dail);
        tvPhoneNumDail.setOnClickListener(this);
        // Stays disabled until showView learns that no card is bound, so binding cannot start
        // before the fetch answers.
        mLlRechargeAdd.setEnabled(false);
    }

    /**
     * Fetches on every resume rather than once in initData, so a card bound in
     * BankCardBindActivity, which is opened from this screen, appears when the user comes back.
     */
    @Override
    protected void onResume() {
        getMyBankNet();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Lets the base class finish the activity for title-bar taps before this screen's own
        // views are handled.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_phone_num_dail:
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + getString(R.string.phone_num_data)));
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
            case R.id.ll_bind_card_recharge_add:
                if (user == null) {
                    showToast("请重新登录");
                    return;
                }
                // A verified user goes to binding with BIND_CARD set to 1. Any other user gets a
                // toast and is sent to verification with state 0.
                if (user.isIdentifyVerification()) {
                    Intent intent = new Intent(this, BankCardBindActivity.class);//绑定银行卡页面
                    intent.putExtra(AppContext.BIND_CARD, 1);
                    startActivity(intent);
                } else {
                    showToast("先实名认证");
                    Intent intent = new Intent(this, IdentifyVerificationActivity.class);//实名认证页面
                    intent.putExtra(mAppContext.IDENDITY_VERIFICATION_STATE, 0);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 显示获取的数据
     */
    protected void showView(JSONObject jsonObject) {
        // optInt yields 0 when the key is absent, so a reply without the error field counts as
        // success only if SUCCESSCODE is 0.
        if (jsonObject.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
            try {
                JSONArray bankAccount = jsonObject.optJSONArray("bank_account");
                // Only the first entry of bank_account is shown; any further entries are ignored.
                if (bankAccount != null && bankAccount.length() > 0) {
                    Object bankObject = bankAccount.get(0);
                    BankBindInfo bankBindInfo = mAppContext.mGson.fromJson(bankObject.toString(), BankBindInfo.class);
                    // If Gson yields null, the panel, the flag and the add row all keep the state
                    // they had before.
                    if (bankBindInfo != null) {
                        mRlRechargeCard.setVisibility(View.VISIBLE);
                        mTvRechargeCardBankName.setText(bankBindInfo.getBankName());
                        mTvRechargeCardBankUserName.setText(bankBindInfo.getAccountName());
                        String bankAccount1 = bankBindInfo.getBankAccount();
                        // Inserts a space after each run of four digits that does not end the
                        // string. For example, 6222020200112233 becomes 6222 0202 0011 2233, and
                        // 12345 becomes 1234 5.
                        String s = bankAccount1.replaceAll("\\d{4}(?!$)", "$0 ");
                        mTvRechargeCardBankNum.setText(s);
                        //根据银行卡的不同类型，去加载不同的银行图片
                        ResourceUtils.updateDrawable(this, mIvRechargeCardLog, "bank_", String.valueOf(bankBindInfo.getId()));
                        // The bank id chooses both the logo, through the bank_ prefix plus the id,
                        // and the panel colour. BankListActivity uses the same prefix-and-id call
                        // for its row icons.
                        updateBackGroundColor(mRlRechargeCard, bankBindInfo.getId());
                        isBindBankAccount = true;
                    }
                } else {
                    isBindBankAccount = false;
                    mRlRechargeCard.setVisibility(View.GONE);
                }
                // The add row is clickable only while no card is bound. A JSON exception above
                // skips this line and leaves the row as it was.
                mLlRechargeAdd.setEnabled(!isBindBankAccount);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A failed status code leaves the panel, the flag and the add row unchanged and only
            // shows the server's msg text.
            showToast("获取失败：" + jsonObject.optString("msg"));
        }
        if (isBindBankAccount) {
            mLlCustomerService.setVisibility(View.GONE);
        } else {
            mLlCustomerService.setVisibility(View.GONE);
        }
    }

    /**
     * 修改银行卡的颜色
     *
     * @param relativeLayout
     * @param bankID
     */
    private void updateBackGroundColor(RelativeLayout relativeLayout, int bankID) {
        // Maps bank ids to opaque ARGB colours, and several ids share one colour. An id with no
        // case, such as 7 or 9, leaves whatever background the panel already had.
        switch (bankID) {
            case 1:
                relativeLayout.setBackgroundColor(0xFFF35968);
                break;
            case 2:
                relativeLayout.setBackgroundColor(0xFFf66271);
                break;
            case 3:
                relativeLayout.setBackgroundColor(0xFF227AC7);
                break;
            case 4:
                relativeLayout.setBackgroundColor(0xFF008C77);
                break;
            case 5:
                relativeLayout.setBackgroundColor(0xFFF35968);
                break;
            case 6:
                relativeLayout.setBackgroundColor(0xFF5658B2);
                break;
            case 8:
                relativeLayout.setBackgroundColor(0xFF2C5C9E);
                break;
            case 10:
                relativeLayout.setBackgroundColor(0xFFBE2977);
                break;
            case 11:
                relativeLayout.setBackgroundColor(0xFF5658B2);
                break;
            case 12:
                relativeLayout.setBackgroundColor(0xFF5DA975);
                break;
            case 13:
                relativeLayout.setBackgroundColor(0xFFF35968);
                break;
            case 14:
                relativeLayout.setBackgroundColor(0xFFF35968);
                break;
            case 15:
                relativeLayout.setBackgroundColor(0xFFED844C);
                break;
            case 16:
                relativeLayout.setBackgroundColor(0xFF008C77);
                break;
            case 20:
                relativeLayout.setBackgroundColor(0xFFF35968);
                break;
            case 21:
                relativeLayout.setBackgroundColor(0xFFCCB77E);
                break;
            case 22:
                relativeLayout.setBackgroundColor(0xFF227AC7);
                break;
            case 23:
                relativeLayout.setBackgroundColor(0xFF339F4D);
                break;
            case 24:
                relativeLayout.setBackgroundColor(0xFFf66271);
                break;
            default:
                break;
        }
    }

    /**
     * 请求网络，验证是否绑定了银行卡,查看是否绑定了银行卡
     */
    private void getMyBankNet() {
        // Without a user the fetch returns before the progress dialog opens, so no dialog is left
        // to close.
        if (user != null) {
            userId = user.getUserId();
        } else {
            showToast("请重新登录");
            return;
        }
        // The dialog is not cancelable; both the success and the error callbacks close it.
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("opt", NetAddressUtils.APP_MY_BANK_ACCOUNT_YIBAO_OPT);//获取我的绑定银行卡
        jsonMap.put("user_id", userId);
        // sign is computed while the map holds only opt and user_id, and it is put in afterwards,
        // so it is not part of its own input.
        jsonMap.put("sign", NetAddressUtils.getSign(jsonMap));
        final JSONObject jsonObject = new JSONObject(jsonMap);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                LogUtil.i(TAG, "======获取我的绑卡信息===========" + response);
                showView(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog closes and the error is only logged, with no
                // toast. The add row keeps its prior state, which is disabled on a first visit.
                closeProgressDialog();
                LogUtil.e(TAG, "======获取我的绑卡信息=====失败===网络错误==" + error.getMessage());
            }
        });
        // Caching is off so each resume reads the current bind state rather than an earlier reply.
        objectRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(objectRequest);
    }
}
