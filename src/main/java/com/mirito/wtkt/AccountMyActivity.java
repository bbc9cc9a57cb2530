/*
 * Shows the logged-in user's account balances and, for users who have paid before, a list of paid
 * tuition bids fetched from the server. refreshUserData re-reads the cached UserInfo from
 * AppContext, updates the three amount fields and fetches the bid list when the payment count is
 * positive. It runs once from initData and again on each USER_DATA_CHANGE broadcast, caught by a
 * receiver registered in initData and unregistered in onDestroy. The recharge and withdraw buttons
 * pass through the same gate: identity verification first, then a bound bank card, then the target
 * screen.
 */
package com.mirito.wtkt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.adapter.PayTuitionAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.PayTuitionBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户中心->我的账户
 */
public class AccountMyActivity extends BaseActivity {
    private final static String TAG = "MyAccountActivity";
    private ListView mLvPay;
    private TextView mTvTotalAmount;
    private TextView mTvAvailableAmount;
    private TextView mTvFrozenAmount;
    private AppContext mAppContext;
    private PayTuitionAdapter mPayTuitionAdapter;
    /**
     * Replaced with a new list on every showView call.
     */
    private ArrayList<PayTuitionBean> payTuitions;
    /**
     * Reassigned by refreshUserData and getAccountData; stays null when no user is logged in, and
     * then both buttons do nothing.
     */
    private UserInfo user;//用户信息
    /**
     * Kept in a field so onDestroy can unregister the same instance that was registered.
     */
    private CustomReceiver mReceiver;//接收用户数据变化通知

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_account_my);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.my_account), null);
        mTvTotalAmount = (TextView) findViewById(R.id.tv_total_amount_num);
        mTvAvailableAmount = (TextView) findViewById(R.id.tv_amount_available);
        mTvFrozenAmount = (TextView) findViewById(R.id.tv_amount_frozen);
        mLvPay = (ListView) findViewById(R.id.lv_my_account_pay);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        // The first load is a direct call; later loads come through the broadcast receiver
        // registered next.
        refreshUserData();
        addNotifications();
    }

    @Override
    protected void setListener() {
        TextView tvRecharge = (TextView) findViewById(R.id.tv_my_account_recharge);
        tvRecharge.setOnClickListener(this);
        TextView tvWithdraw = (TextView) findViewById(R.id.tv_my_account_withdraw);
        tvWithdraw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_my_account_recharge:
                // With no user info the tap is ignored without any message.
                if (user != null) {
                    if (!user.isIdentifyVerification()) {
                        showToast("先实名认证");
                        Intent intent1 = new Intent(this, IdentifyVerificationActivity.class);
                        intent1.putExtra(mAppContext.IDENDITY_VERIFICATION_STATE, 0);
                        startActivity(intent1);
                    } else if (!user.isBindBankAccount()) {//判断是否绑卡,已通过了实名认证
                        Intent intent2 = new Intent(this, BankCardBindActivity.class);
                        intent2.putExtra(mAppContext.BIND_CARD, 1);
                        startActivity(intent2);
                    } else {
                        Intent intent = new Intent(this, RechargeActivity.class);
                        intent.putExtra(mAppContext.RECHARGE_STATE, 1);//充值
                        startActivity(intent);
                    }
                }
                break;
            // Same gate as recharge; only the final target screen differs, and it gets the same
            // RECHARGE_STATE extra of 1.
            case R.id.tv_my_account_withdraw:
                if (user != null) {
                    if (!user.isIdentifyVerification()) {
                        showToast("先实名认证");
                        Intent intent1 = new Intent(this, IdentifyVerificationActivity.class);
                        intent1.putExtra(mAppContext.IDENDITY_VERIFICATION_STATE, 0);
                        startActivity(intent1);
                    } else if (!user.isBindBankAccount()) {//判断是否绑卡,已通过了实名认证
                        Intent intent2 = new Intent(this, BankCardBindActivity.class);
                        intent2.putExtra(mAppContext.BIND_CARD, 1);
                        startActivity(intent2);
                    } else {
                        Intent intent = new Intent(this, WithdrawActivity.class);
                        intent.putExtra(mAppContext.RECHARGE_STATE, 1);//提现
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void addNotifications() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(mAppContext.USER_DATA_CHANGE);
        mReceiver = new CustomReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this screen.
        registerReceiver(mReceiver, filter);
    }

    //刷新用户数据，更新界面
    public void refreshUserData() {
        user = mAppContext.getUserInfo();
        if (user == null) {
            //重新登录
            showToast("请重新登录");
        } else {
            // The bid list is requested only once at least one payment exists; otherwise the list
            // view keeps whatever adapter it had, which is none at first.
            if (user.getPaymentCount() > 0) {//判断是否已支付过
                //显示学费支付
                getAccountData();
            }
            // Amounts are refreshed on every call, whether or not the bid list is fetched.
            refreshAmount();
        }
    }

    //更新账户金额显示
    private void refreshAmount() {
        //更新账户信息用户->余额 账户资产
        //总金额
        SpannableStringBuilder totalAmount = MoneyNumUtils.getDecimalFormatType(this
                , user.getAccountAmount(), 48);
        mTvTotalAmount.setText(totalAmount);
        //可用余额
        SpannableStringBuilder availableAmount = MoneyNumUtils.getDecimalFormatType(this
                , user.getAvailableBalance(), 36);
        mTvAvailableAmount.setText(availableAmount);
        //冻结金额
        SpannableStringBuilder frozenAmount = MoneyNumUtils.getDecimalFormatType(this
                , new BigDecimal(user.getAccountAmount()).subtract(new BigDecimal(user.getAvailableBalance())).toPlainString(), 36);
        mTvFrozenAmount.setText(frozenAmount);
    }

    //学费信息
    protected void showView(JSONObject response) {
        payTuitions = new ArrayList<>();
        try {
            // A missing "bids" array leaves the new list empty and the adapter untouched.
            JSONArray jsonArray = response.optJSONArray("bids");
            if (jsonArray != null) {//已支付学费
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Each array element is turned back into JSON text and parsed by Gson into a
                    // bean.
                    PayTuitionBean payTuition = mAppContext.mGson.fromJson(jsonArray.get(i).toString(), PayTuitionBean.class);
                    payTuitions.add(payTuition);
                }
                // The adapter is set only after the loop, so if any element fails to parse, none
                // of the parsed rows are shown.
                if (length != 0) {//至少已支付1笔
                    mPayTuitionAdapter = new PayTuitionAdapter(this, payTuitions);
                    mLvPay.setAdapter(mPayTuitionAdapter);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取账户数据
    private void getAccountData() {
        // Called only from refreshUserData after it has found the user to be non-null.
        user = mAppContext.getUserInfo();
        String userId = user.getUserId();
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.GET_MY_ACCOUNT_OPT);
        map.put("user_id", userId);
        // Only the first page is ever requested.
        map.put("curr_page", 1);
        // Signed before the sign key is added, over opt, user_id and curr_page.
        map.put("sign", NetAddressUtils.getSign(map));
        JSONObject jsonRequest = new JSONObject(map);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                LogUtil.i(TAG, "======我的账户======" + response);
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showView(response);
                } else {
                    showToast("获取失败：" + response.optString("msg"));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showToast("获取失败，请检查网络设置");
                LogUtil.e(TAG, "======我的账户======失败===网络错误==" + error.getMessage());
            }
        });
        // Caching is off, so each refresh hits the server.
        mJsonObjectRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(mJsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration made in initData.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private class CustomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver only ever gets USER_DATA_CHANGE through its filter; a match reloads
            // both the amounts and, when payments exist, the bid list.
            if (action.equals(mAppContext.USER_DATA_CHANGE)) {
                refreshUserData();
            }
        }
    }

}
