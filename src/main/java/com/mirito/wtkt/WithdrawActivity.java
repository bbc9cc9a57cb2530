/*
 * Withdraws money to the user's bound bank card. initData shows the available balance and fetches
 * the bound cards, keeping the first one as mBank and showing its name, last four digits and logo.
 * A withdraw tap needs a non-empty amount and a loaded card, then posts the amount, the user and
 * the card's account id. On success it reloads user info and closes; a server error shows its msg.
 * The operation codes come from bankOpt and withdrawOpt, which subclasses override to send both
 * requests to another channel.
 */
package com.mirito.wtkt;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirito.utils.LogUtil;
import com.mirito.utils.MoneyNumUtils;
import com.mirito.utils.ResourceUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.BankBindInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现：把可用余额提到绑定的银行卡，金额由服务器按可用余额检查
 */
public class WithdrawActivity extends BaseActivity {
    private static final String TAG = "WithdrawActivity";
    /**
     * Set in initData; withdraw reads the user from it.
     */
    protected AppContext mAppContext;
    private EditText mExtAmount;
    private ImageView mIvBankLog;
    private TextView mTvBankName;
    private TextView mTvBankcardNum;
    /**
     * The first bound card from the server. It stays null until the card request returns one, and
     * withdraw stops while it is null.
     */
    private BankBindInfo mBank;

    /** 取绑定银行卡的接口 */
    protected int bankOpt() {
        return NetAddressUtils.GET_BANK_MY_OPT;
    }

    /** 提现的接口 */
    protected int withdrawOpt() {
        return NetAddressUtils.WITHDRAW_OPT;
    }

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.withdraw), null);
        mExtAmount = (EditText) findViewById(R.id.ext_withdraw_amount);
        mIvBankLog = (ImageView) findViewById(R.id.iv_withdraw_bank_log);
        mTvBankName = (TextView) findViewById(R.id.tv_withdraw_bank_name);
        mTvBankcardNum = (TextView) findViewById(R.id.tv_withdraw_bank_num);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        // With no user, the balance, the card request and the rest of setup are skipped, and mBank
        // stays null, so withdraw stops at the card check.
        if (mAppContext.getUserInfo() == null) {
            showToast("请重新登录");
            return;
        }
        ((TextView) findViewById(R.id.tv_withdraw_balance)).setText(
                MoneyNumUtils.getDecimalFormatType(this, mAppContext.getUserInfo().getAvailableBalance(), 48));
        // The card request has no progress dialog and passes null for errors; only onResponse sets
        // mBank, so a failed request leaves it null.
        Map<String, Object> map = new HashMap<>();
        map.put("opt", bankOpt());
        map.put("user_id", mAppContext.getUserInfo().getUserId());
        VolleyUtil.post(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray banks = response.optJSONArray("bank_account");
                // A missing or empty bank_account array leaves the card views as laid out and
                // mBank null.
                if (banks != null && banks.length() > 0) {
                    mBank = mAppContext.mGson.fromJson(banks.optString(0), BankBindInfo.class);
                    String bankNum = mBank.getBankAccount();
                    mTvBankName.setText(mBank.getBankName());
                    // Shows only the last four digits; Math.max keeps a number shorter than four
                    // digits whole, so a 3-digit account shows all 3 digits.
                    mTvBankcardNum.setText("尾号" + bankNum.substring(Math.max(0, bankNum.length() - 4)));
                    // Passes "bank_" and the bank's id to ResourceUtils to choose the logo.
                    ResourceUtils.updateDrawable(WithdrawActivity.this, mIvBankLog, "bank_", String.valueOf(mBank.getId()));
                }
            }
        }, null);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_withdraw).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_withdraw) {
            withdraw();
        }
    }

    /**
     * Only emptiness is checked here. Text such as "100.5" is sent as typed, and any range check
     * is left to the server's reply.
     */
    private void withdraw() {
        String amount = mExtAmount.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            showToast("提现金额不能为空");
            return;
        }
        // Checked after the amount, so an empty amount is reported first.
        if (mBank == null) {
            showToast("请先绑定银行卡");
            return;
        }
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<>();
        map.put("opt", withdrawOpt());
        map.put("user_id", mAppContext.getUserInfo().getUserId());
        map.put("amount", amount);
        map.put("bank_account_id", mBank.getBankAccountId());
        VolleyUtil.post(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                LogUtil.i(TAG, "======提现======" + response);
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showToast("提现申请已提交");
                    // Refetches the cached user, including its balance, before leaving.
                    mAppContext.reloadUserInfo();
                    finish();
                } else {
                    showMsgDialog(response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showToast(getString(R.string.net_error));
            }
        });
    }
}
