/*
 * Recharge screen that tops up the user's balance from a bound bank card. initData reads a
 * recharge state extra: state 1 hides the top bill area, and state 2 shows the bill and the
 * balance and pre-fills the amount with bill minus balance. It then loads the user's bound cards
 * through getMyBankNet, showMyBindBankData and refreshSelectBankView into mBanks, and
 * BankCardPickerActivity can change the selection. rechargeSubmit posts the amount and
 * bankAccountId, Base64-decodes the server's data field and hands it to MobileSecurePayer. The
 * payment result comes back on mHandler as message 1, and a success calls next(), which reloads
 * the user info and opens RechargeSuccessActivity with the entered amount.
 */
package com.mirito.wtkt;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.utils.MoneyNumUtils;
import com.mirito.utils.ResourceUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.BankBindInfo;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.zenbevio.pay.utils.Base64Helper;
import com.zenbevio.pay.utils.MobileSecurePayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class RechargeActivity extends BaseActivity {

    private static final String TAG = "RechargeActivity";

    private  int pay_type_flag = 1;

    private TextView mTvBillAmount; //账单金额
    private TextView mTvAccountBalance; //账户余额
    private EditText mExtAmount;    //充值金额

    private ImageView mIvBankLog;   //银行图标
    private TextView mTvBankName;   //银行卡名字
    private TextView mTvBankcardNum; //银行卡号

    private LinearLayout mLlBankHint; //开户提示区域
    private TextView mTvBankHint; //开户提示

    private AppContext mAppContext;
    private UserInfo user; //用户信息

    /**
     * Cards in server order. The picker receives this list and returns an index into it as its
     * result code.
     */
    private ArrayList<BankBindInfo> mBanks;
    /**
     * Sent with the recharge. It stays at the int default 0 until refreshSelectBankView has run
     * for some card.
     */
    private int bankAccountId; //银行卡id

    /**
     * The amount text exactly as typed at submit; next() forwards this same string to the success
     * screen.
     */
    private String amount;
    /**
     * 1 hides the bill area and 2 shows it. Any other value, including 0 when the extra is absent,
     * leaves the layout as inflated.
     */
    private int rechargeState;
    private LinearLayout mLlTop;

    /**
     * Bill amount from the intent; 0 if the extra is missing.
     */
    private float payMoney;
    /**
     * The full account number of the selected card, kept so its last four digits can be shown.
     */
    private String bankNum;
    private String userId;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_recharge);
    }

    @Override
    protected void initView() {

        //标题栏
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
    }

    @Override
    protected void setListener() {
        TextView tvRecharge = (TextView) findViewById(R.id.tv_recharge);
        tvRecharge.setOnClickListener(this);

        RelativeLayout rlBanksChoice = (RelativeLayout) findViewById(R.id.rl_recharge_bind_bank);
        rlBanksChoice.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        // Created empty before the fetch, so the picker and onActivityResult have a list even
        // before the response arrives.
        mBanks = new ArrayList<BankBindInfo>();

        rechargeState = getIntent().getIntExtra(mAppContext.RECHARGE_STATE, 0);
        if (rechargeState == 1) {
            mLlTop.setVisibility(View.GONE);
        } else if (rechargeState == 2) {
            mLlTop.setVisibility(View.VISIBLE);
            payMoney = getIntent().getFloatExtra(mAppContext.PAY_AMOUNT, 0);

            SpannableStringBuilder billString = MoneyNumUtils.getDecimalFormatType(this, String.valueOf(payMoney),
                    48);
            mTvBillAmount.setText(billString);
            if (mAppContext.getUserInfo() != null) {
                SpannableStringBuilder balanceString = MoneyNumUtils.getDecimalFormatType(this, mAppContext
                        .getUserInfo().getAvailableBalance(), 48);
                mTvAccountBalance.setText(balanceString);
                // Pre-fills the shortfall. For example, a bill of 100.0 and a balance of "30.5"
                // gives "69.5". A balance string that is not a number makes parseFloat throw
                // NumberFormatException.
                String amount = String.valueOf(payMoney
                        - Float.parseFloat(mAppContext.getUserInfo().getAvailableBalance()));

                mExtAmount.setText(amount);
                Editable text = mExtAmount.getText();
                // Moves the cursor to the end of the pre-filled text.
                Selection.setSelection(text, text.length());
            }
        }

        // 获取用户信息
        user = mAppContext.getUserInfo();
        // Without a user no cards are fetched, and userId stays null.
        if (user != null) {
            userId = user.getUserId();
            getMyBankNet();
        } else {
            showToast("请重新登录");
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity.onClick runs before the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_recharge_bind_bank:
                bankCardPick();
                break;
            case R.id.tv_recharge:

                rechargeSubmit();
                break;
        }
    }

    private void bankCardPick() {
            Intent intent = new Intent(this, BankCardPickerActivity.class);
            // Passes the whole card list and always marks index 0 as selected, whatever card is
            // currently shown.
            intent.putExtra("banks", mBanks);
            intent.putExtra("selected_bank_index",0);
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(intent,1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 为所选银行卡的下标
        if (requestCode == 1 && resultCode >= 0 && resultCode < mBanks.size()) {
            // With 3 cards, result codes 0 to 2 select a card; any other code, including a
            // negative one, is ignored.
            refreshSelectBankView(mBanks.get(resultCode));
        }
    }

    /**
     * 显示我的银行卡信息
     *
     * @param json
     */
    protected void showMyBindBankData(JSONObject json) {

        // On a non-success code the server's msg is shown and mBanks is left as it was.
        if (json.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {

            try {

                JSONArray jsonArry = json.optJSONArray("bank_account");
                int size = jsonArry.length();

                // An empty array leaves the card views untouched and bankAccountId at 0.
                if (size > 0) {

                    // Cards are appended in array order, so picker indexes match their positions
                    // in the response.
                    for (int i = 0; i < size; i++) {
                        BankBindInfo bank = mAppContext.mGson.fromJson(jsonArry.get(i).toString(),
                                BankBindInfo.class);
                        mBanks.add(bank);
                    }
                    // The first card is preselected.
                    refreshSelectBankView(mBanks.get(0));
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showToast("获取失败：" + json.optString("msg"));
        }
    }

    private void refreshSelectBankView(BankBindInfo selectedBank) {


        // A null card is ignored and the views keep their previous content.
        if (selectedBank != null) {
            mTvBankName.setText(selectedBank.getBankName());

            //shows only last 4 digits of the bank account
            bankNum = selectedBank.getBankAccount();
            bankAccountId = selectedBank.getBankAccountId();

            // For example, an account "1234567890" has length 10, so substring(6, 10) gives
            // "7890".
            mTvBankcardNum.setText("尾号" + bankNum.substring(bankNum.length() - 4, bankNum.length()));

            // The icon is looked up by the prefix "bank_" plus getId(), which is a different value
            // from getBankAccountId().
            ResourceUtils.updateDrawable(this, mIvBankLog, "bank_",
                    String.valueOf(selectedBank.getId()));

            mLlBankHint.setVisibility(View.VISIBLE);
            mTvBankHint.setText(selectedBank.getDescription().replaceAll("/r/n", " "));
        }
    }

    /**
     * Built as the Activity is constructed, so the no-argument Handler binds to the main thread's
     * looper and handleMessage can show dialogs directly.
     */
    private Handler mHandler = createHandler();

    @SuppressLint("HandlerLeak")
    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The payer is expected to put its result JSON into obj as a String.
                String strRet = (String) msg.obj;
                // what 1 matches the value passed to msp.pay in rechargeSubmit.
                switch (msg.what) {
                    case 1:
                    {
// 支付接口返回的付款结果
                        try {
                            JSONObject objContent = new JSONObject(strRet);
                            String retCode = objContent.optString("ret_code");
                            String retMsg = objContent.optString("ret_msg");
                            // Only ret_code "0000" with result_pay SUCCESS (case ignored) counts
                            // as paid and leaves the screen; the same code with any other
                            // result_pay shows a dialog instead.
                            if ("0000".equals(retCode)) {
                                String result_pay = objContent.optString("result_pay");
                                if ("SUCCESS".equalsIgnoreCase(result_pay)) {
                                    next();
                                } else {
                                    showMsgDialog("提示/n" + retMsg
                                            + "，交易状态码:" + retCode);
                                }
                            } else if ("2008".equals(retCode)) {
                                String result_pay = objContent.optString("result_pay");
                                // For "2008" a dialog is shown only when result_pay is PROCESSING;
                                // any other result_pay shows nothing.
                                if ("PROCESSING".equalsIgnoreCase(result_pay)) {
                                    showMsgDialog("提示/n" + retMsg
                                            + "，交易状态码:" + retCode);
                                }
                            } else {
// 失败
                                showMsgDialog("提示/n" + retMsg
                                        + "，交易状态码:" + retCode);
                            }
                        } catch (JSONException e) {
                            // Unparseable result text is only printed; the user sees no message.
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };

    }

    private void next() {
        // Reloads the cached user info before the success screen opens.
        mAppContext.reloadUserInfo();
        Intent intent = new Intent(this, RechargeSuccessActivity.class);
        // amount is the raw text typed at submit, not a parsed number.
        intent.putExtra(mAppContext.RECHARGE_AMOUNT, amount);
        startActivity(intent);
        // Finishing means Back from the success screen does not return here.
        finish();
    }

    /**
     * 获取用户绑卡信息
     */
    private void getMyBankNet() {
        // Not cancelable; both callbacks close it.
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.GET_BANK_MY_OPT);
        map.put("user_id", userId);
        // Signed before sign is added, as in rechargeSubmit.
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);

        JSONObject json = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, "https://203.0.113.1:19780/edu/app/services",
                json, new Response.Listener<JSONObject>() {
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
                LogUtil.e(TAG, "======获取我的绑卡信息=====失败===网络错误==" + error.getMessage());

            }
        });
        // Not cached, so each visit fetches the current card list.
        jsonObjectRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 充值提交
     */
    private void rechargeSubmit() {

        // 获取输入的金额
        amount = mExtAmount.getText().toString();

        // Only emptiness is checked; the text is sent as typed, so "0" gets through.
        if (amount.length() <= 0) {
            showToast("充值金额不能为空");
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the blocking progress dialog appears.
        imm.hideSoftInputFromWindow(mExtAmount.getWindowToken(), 0);

        showProgressDialog(getString(R.string.send_net_data), false);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.RECHARGE_OPT);
        map.put("user_id", userId);
        map.put("amount", amount);
        // Still 0 if no card has been loaded or picked.
        map.put("bank_account_id", bankAccountId);
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);

        JSONObject json = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, "https://203.0.113.1:19780/edu/app/services",
                json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======response======" + response);

                closeProgressDialog();

                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {

                    // A Base64 payload. Below it is decoded and turned into a String with the
                    // platform default charset.
                    String data = response.optString("data");

                    String repData = new String(Base64Helper.decode(data));

                    MobileSecurePayer msp = new MobileSecurePayer();

                    // Passing mHandler with 1 routes the payer's result to case 1 of
                    // handleMessage.
                    msp.pay(repData, mHandler, 1, RechargeActivity.this, false);


                } else {
                    // On a non-success code the server's msg is shown, and no payment is started.
                    showMsgDialog(response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======error============" + error);
                closeProgressDialog();
                // A network failure shows a generic error; amount keeps the submitted text.
                showMsgDialog(getString(R.string.net_error));
            }
        });
        jsonObjectRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
