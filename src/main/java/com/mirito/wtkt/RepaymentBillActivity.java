/*
 * Shows one bid's repayment bills and lets the user pay them. initData starts a signed POST for
 * the bill list. On success, showView parses each bill, totals its amount and sorts it into
 * overdue, current-due and repaid groups kept in fields. If any bill is overdue, the overdue panel
 * shows the selectable overdue bills, and an adapter callback keeps the selected ids and totals in
 * step; otherwise the first due bill is shown. The pay button posts the chosen bill ids, and an
 * insufficient-balance reply sends the user to identity verification, card binding or recharge.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.adapter.RepaymentOverdueAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.RepaymentBillBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.iface.OnItemCheckListener;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.mirito.wtkt.widget.MyLinearLayoutForListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentBillActivity extends BaseActivity {

    private static final String TAG = "RepaymentBillActivity";
    private AppContext mAppContext;
    private String titleName;
    private LinearLayout mLlRepaymentRemain;//剩余待还
    private TextView mTvRepaymentRemainName;//待还标题
    private TextView mTvRepaymentRemainAmount;//待还金额
    private LinearLayout mLlRepaymentOverdue;
    private TextView mTvRepaymentOverdueAdverseConsequences;//逾期不良后果
    private MyLinearLayoutForListView mLlRepaymentOverdueBill;//逾期账单
    private TextView mTvRepaymentOverdueTotalAmount;//逾期总金额
    private TextView mTvRepaymentOverdueBillNum;//逾期期数
    private TextView mTvRepaymentRemainTime;
    private TextView mTvRepaymentOverdueFine;//逾期总罚金
    private ArrayList<RepaymentBillBean> bills;//好几期账单
    private String bidTitle;//账单名字

    private LinearLayout mLlRepaymentBottomDetail;//  底部总的统计和详情
    private TextView mTvRepaymentUnRepaidSumAmount;//待还款总金额
    private TextView mTvRepaymentRepaidSumAmount;//已还款总金额
    private TextView mTvRepaymentRepaidNum;//已还款总期数
    private TextView mTvRepaymentUnRepaidNum;//待还款总期数
    private TextView mTvRepaymentRepaidAmount;//已还总金额
    private TextView mTvRepaymentUnRepaidAmount;//待还总金额
    private TextView mTvRepaymentOverdueAmount;//逾期总金额
    private TextView mTvRepaymentOverdueNum;//逾期总期数
    private float unRepaidAmount;//待还款总金额
    private int unRepaidNum;//待还款总期数
    private float repaidAmount;//已还款总金额
    private int repaidNum;//已还款总期数
    private float overdueAmount;//逾期总金额
    private int overdueNum;//逾期总期数
    private float overdueFine;//逾期总罚金
    /**
     * Number of overdue bills currently ticked for payment. showView sets it to the overdue count
     * when the list is built, the check callback moves it up or down, and immediatePaymentNet
     * refuses to pay while it is 0.
     */
    private int overduePayNum = 0;//选择支付逾期账单的期数
    private ArrayList<RepaymentBillBean> overdueBills;//逾期的好几期账单
    private RepaymentBillBean remainBillBean;//待还款的一期账单
    /**
     * Indexed by a bill's position in overdueBills, so the adapter position can address its slot
     * directly. A slot holding 0 means unticked or unused, and immediatePaymentNet skips such
     * slots.
     */
    private int[] billIds;//逾期的账单id
    /**
     * Stays 0 when no current-due bill was found, which makes immediatePaymentNet refuse to pay in
     * the non-overdue case.
     */
    private int billId;//待还款账单仅一期的
    private int bidId;//标id
    private String userId;
    private ImageView mIvIsShowDetail;
    /**
     * Each tap on the arrow flips this and sets the bottom detail visibility and the arrow icon
     * together, so the two stay consistent.
     */
    private boolean isShowDetail = false;
    
    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_repayment_bill);
    }

    @Override
    protected void initView() {
        // Falls back to 0 if the extra is missing; the value goes to the server as bid_id.
        bidId = getIntent().getIntExtra(AppContext.BID_ID, 0);
        bidTitle = getIntent().getStringExtra(AppContext.BID_TITLE);
        mLlRepaymentRemain = (LinearLayout) findViewById(R.id.ll_repayment_remain);
        mTvRepaymentRemainName = (TextView) findViewById(R.id.tv_repayment_remain_name);
        mTvRepaymentRemainAmount = (TextView) findViewById(R.id.tv_repayment_remain_amount);
        //应还时间
        mTvRepaymentRemainTime=(TextView)findViewById(R.id.tv_item_repayment_remain_credit_time);

        mLlRepaymentOverdue = (LinearLayout) findViewById(R.id.ll_repayment_overdue);
        mTvRepaymentOverdueAdverseConsequences = (TextView) findViewById(R.id.tv_repayment_overdue_adverse_consequences);
        mLlRepaymentOverdueBill = (MyLinearLayoutForListView) findViewById(R.id.ll_my_repayment_overdue_bill);
        mTvRepaymentOverdueTotalAmount = (TextView) findViewById(R.id.tv_repayment_overdue_total_amount);
        mTvRepaymentOverdueBillNum = (TextView) findViewById(R.id.tv_repayment_overdue_bill_num);
        mTvRepaymentOverdueFine = (TextView) findViewById(R.id.tv_item_repayment_overdue_total_penalty);
        mLlRepaymentBottomDetail = (LinearLayout) findViewById(R.id.ll_repayment_statistics_detail);
        mTvRepaymentUnRepaidSumAmount = (TextView) findViewById(R.id.tv_repayment_unrepaid_amount_sum);
        mTvRepaymentRepaidSumAmount = (TextView) findViewById(R.id.tv_repayment_repaid_amount_sum);
        mTvRepaymentRepaidNum = (TextView) findViewById(R.id.tv_repayment_repaid_num);
        mTvRepaymentUnRepaidNum = (TextView) findViewById(R.id.tv_repayment_unrepaid_num);
        mTvRepaymentRepaidAmount = (TextView) findViewById(R.id.tv_repayment_repaid_amount);
        mTvRepaymentUnRepaidAmount = (TextView) findViewById(R.id.tv_repayment_unrepaid_amount);
        mTvRepaymentOverdueAmount = (TextView) findViewById(R.id.tv_repayment_overdue_amount);
        mTvRepaymentOverdueNum = (TextView) findViewById(R.id.tv_repayment_overdue_num);
        mIvIsShowDetail = (ImageView) findViewById(R.id.iv_is_show_detail);

        // Both panels start hidden until showView knows whether any bill is overdue. The
        // consequences link is INVISIBLE rather than GONE, so it keeps its space in the layout.
        mLlRepaymentRemain.setVisibility(View.GONE);
        mLlRepaymentOverdue.setVisibility(View.GONE);
        mTvRepaymentOverdueAdverseConsequences.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void initData() {
        // Must be assigned before getRepaymentBillData, which reads the user info from it, and
        // before showView, which uses its Gson instance.
        mAppContext = (AppContext) getApplicationContext();
        getRepaymentBillData();

    }

    @Override
    protected void setListener() {
        // Registers this activity as the click handler for these views; onClick dispatches by view
        // id. This relies on initView having already assigned
        // mTvRepaymentOverdueAdverseConsequences and mIvIsShowDetail.
        TextView mTvRepaymentPayingPromptly = (TextView) findViewById(R.id.tv_repayment_paying_promptly);
        TextView mTvRepaymentDetails = (TextView) findViewById(R.id.tv_repayment_see_all_billing_details);//全部账单明细
        mTvRepaymentPayingPromptly.setOnClickListener(this);
        mTvRepaymentDetails.setOnClickListener(this);
        mTvRepaymentOverdueAdverseConsequences.setOnClickListener(this);
        mIvIsShowDetail.setOnClickListener(this);

    }

    /**
     * Parses the bills array, fills the group lists and running totals, then picks which panel and
     * title to show and writes the bottom statistics.
     */
    protected void showView(JSONObject response) {
        bills = new ArrayList<>();
        overdueBills = new ArrayList<>();
        int number = 0;
        // Reset so a repeated call does not count the same overdue bills twice.
        overduePayNum = 0;
        overdueNum = 0;

        JSONArray jsonArray = response.optJSONArray("bills");
        try {
            if (jsonArray != null) {
                number = jsonArray.length();
                // Sized for every bill, but only slots 0 to overdue count minus 1 get filled. The
                // remaining slots stay 0 and are skipped when the id string is built.
                billIds = new int[number];
                for (int i = 0; i < number; i++) {
                    RepaymentBillBean bill = mAppContext.mGson.fromJson(jsonArray.get(i).toString(), RepaymentBillBean.class);
                    // A bill's payable amount is principal plus interest plus service fee plus
                    // overdue fine, for example 100 + 5 + 1 + 2 = 108. It is stored on the bean so
                    // the adapter callback and the payment call can reuse it.
                    float amount = bill.getRepaymentCorpus() + bill.getRepaymentInterest() + bill.getRepaymentService() + bill.getOverdueFine();
                    bill.setPaymoney(amount);
                    bills.add(bill);
                    // Status -1 marks an unpaid bill; any other status is counted as repaid.
                    if (bill.getStatus() == -1) {
                        if (bill.getOverdueMark() != 0) {//逾期的账单
                            overdueNum++;
                            overdueAmount += amount;
                            overdueFine += bill.getOverdueFine();
                            overdueBills.add(bill);
                            // The slot is the bill's index in overdueBills, the same position the
                            // adapter reports to onItemCheck.
                            billIds[overdueBills.size() - 1] = bill.getId();
                        } else {
                            //待还款的一期
                            if (remainBillBean == null) {
                                remainBillBean = bill;
                            }
                        }
                        // Overdue bills are counted in the unpaid totals as well as in the overdue
                        // totals.
                        unRepaidAmount += amount;
                        unRepaidNum += 1;

                    } else {
                        //已还款的账单
                        repaidAmount += amount;
                        repaidNum += 1;
                    }

                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (overdueNum > 0) {//逾期的账单数
            int len = overdueBills.size();
            if (len == 0) {
                showToast("无逾期记录");
            } else {
                // Every overdue bill starts ticked, matching overdueAmount and overdueFine, which
                // already hold the full sums.
                overduePayNum = len;
                //逾期大于0，显示逾期视图
                RepaymentOverdueAdapter adapter = new RepaymentOverdueAdapter(this, bidTitle, overdueBills, new OnItemCheckListener() {
                    @Override
                    public void onItemCheck(int position, boolean isCheck) {
                        // Ticking adds the bill's payable amount and fine back and restores its
                        // id; unticking subtracts them and zeroes the slot. For example, unticking
                        // a 108 bill with a 2 fine from totals 300 and 6 leaves 192 and 4.
                        if (isCheck) {
                            //选择
                            overduePayNum++;
                            int id = overdueBills.get(position).getId();
                            billIds[position] = id;
                            overdueAmount += overdueBills.get(position).getPaymoney();
                            overdueFine += overdueBills.get(position).getOverdueFine();
                        } else {
                            overduePayNum--;
                            billIds[position] = 0;
                            overdueAmount -= overdueBills.get(position).getPaymoney();
                            overdueFine -= overdueBills.get(position).getOverdueFine();
                        }
                        LogUtil.i(TAG, "====== billIds======" + Arrays.toString(billIds));
                        // Redraws the count, amount and fine from the fields just changed.
                        refreshOverdueTotalAmountView();
                    }
                });
                mLlRepaymentOverdueBill.setAdapter(adapter);

                // Shows the initial all-ticked totals before the user touches anything.
                refreshOverdueTotalAmountView();
            }

        } else if (remainBillBean != null) {
            //显示剩余待还款视图
            mTvRepaymentRemainName.setText(bidTitle + "第" + remainBillBean.getTitle() + "期");
            //应还时间
            mTvRepaymentRemainTime.setText(remainBillBean.getBillTime());
            SpannableStringBuilder remainAmount = MoneyNumUtils.getDecimalFormatType(RepaymentBillActivity.this, String.valueOf(remainBillBean.getPaymoney()), 48);
            mTvRepaymentRemainAmount.setText(remainAmount);
            // Only set when a due bill exists, so billId stays 0 if every bill is repaid.
            billId = remainBillBean.getId();
        }

        // The title and visible panel follow whether any bill is overdue, independent of which
        // branch above filled the content.
        if (overdueNum == 0) {
            titleName = getString(R.string.remain_bill);
            mLlRepaymentRemain.setVisibility(View.VISIBLE);
        } else if (overdueNum > 0) {
            titleName = getString(R.string.overdue_repayment);
            mLlRepaymentOverdue.setVisibility(View.VISIBLE);
            mTvRepaymentOverdueAdverseConsequences.setVisibility(View.VISIBLE);
        }
        initTitleBar(true, titleName, null);

        //底部的总的统计信息
        SpannableStringBuilder unRepaidAmountStr = MoneyNumUtils.getDecimalFormatType(RepaymentBillActivity.this, String.valueOf(unRepaidAmount), 36);
        mTvRepaymentUnRepaidSumAmount.setText(unRepaidAmountStr);
        mTvRepaymentUnRepaidAmount.setText(unRepaidAmountStr);

        SpannableStringBuilder repaidAmountStr = MoneyNumUtils.getDecimalFormatType(RepaymentBillActivity.this, String.valueOf(repaidAmount), 36);
        mTvRepaymentRepaidSumAmount.setText(repaidAmountStr);
        mTvRepaymentRepaidAmount.setText(repaidAmountStr);

        SpannableStringBuilder overdueAmountStr = MoneyNumUtils.getDecimalFormatType(RepaymentBillActivity.this, String.valueOf(overdueAmount), 36);
        mTvRepaymentOverdueAmount.setText(overdueAmountStr);

        mTvRepaymentRepaidNum.setText(String.valueOf(repaidNum));
        mTvRepaymentUnRepaidNum.setText(String.valueOf(unRepaidNum));
        mTvRepaymentOverdueNum.setText(String.valueOf(overdueNum));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Payment works on the ticked overdue bills if any bill is overdue, otherwise on the
            // single due bill.
            case R.id.tv_repayment_paying_promptly://立即付款
                immediatePaymentNet();
                break;
            case R.id.tv_repayment_see_all_billing_details://全部账单明细
                Intent intent = new Intent(RepaymentBillActivity.this, RepaymentBillAllActivity.class);
                // Passes the complete parsed list, repaid bills included, to the all-bills screen.
                intent.putExtra(mAppContext.BID_ALL_BILLS, bills);
                intent.putExtra(AppContext.BID_TITLE, bidTitle);
                startActivity(intent);
                break;
            case R.id.iv_is_show_detail://展示和隐藏详情
                isShowDetail = !isShowDetail;
                if (isShowDetail) {
                    mLlRepaymentBottomDetail.setVisibility(View.VISIBLE);
                    mIvIsShowDetail.setImageResource(R.drawable.ic_drop_up);
                } else {
                    mLlRepaymentBottomDetail.setVisibility(View.GONE);
                    mIvIsShowDetail.setImageResource(R.drawable.ic_drop_down);
                }
                break;
        }
    }

    /**
     * Reads overduePayNum, overdueAmount and overdueFine as they stand, so callers must update
     * those fields first.
     */
    protected void refreshOverdueTotalAmountView() {
        //逾期总期数和逾期总金额
        mTvRepaymentOverdueBillNum.setText(String.valueOf(overduePayNum));
        SpannableStringBuilder overdueTotalAmountStr = MoneyNumUtils.getDecimalFormatType(RepaymentBillActivity.this, String.valueOf(overdueAmount), 48);
        mTvRepaymentOverdueTotalAmount.setText(overdueTotalAmountStr);
        //总罚金
        SpannableStringBuilder overdueFineStr = MoneyNumUtils.getDecimalFormatType(RepaymentBillActivity.this, String.valueOf(overdueFine), 48);
        mTvRepaymentOverdueFine.setText(overdueFineStr);
    }

    //获取待还账单详情信息
    private void getRepaymentBillData() {
        UserInfo user = mAppContext.getUserInfo();
        if (user != null) {
            userId = user.getUserId();
            showProgressDialog(getString(R.string.send_net_data), false);
            Map<String, Object> map = new HashMap<>();
            map.put("opt", NetAddressUtils.GET_BID_DETAIL_OPT);
            map.put("user_id", userId);
            map.put("bid_id", bidId);
            // The signature is computed over opt, user_id and bid_id before the sign entry itself
            // is added.
            String sign = NetAddressUtils.getSign(map);
            map.put("sign", sign);
            JSONObject jsonObject = new JSONObject(map);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    closeProgressDialog();
                    LogUtil.i(TAG, "======获取待还账单详情======" + response);
                    // optInt returns 0 when the error field is absent, so success depends on how
                    // SUCCESSCODE compares with 0.
                    int isSuccess = response.optInt(NetAddressUtils.ERROR);
                    if (isSuccess == NetAddressUtils.SUCCESSCODE) {//获取成功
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
                    LogUtil.e(TAG, "======获取待还账单详情======失败===网络错误==" + error.getMessage());
                }
            });
            // Caching is off, so every call fetches current bill state from the server.
            jsonObjectRequest.setShouldCache(false);
            VolleyUtil.mRequestQueue.add(jsonObjectRequest);
        } else {
            showToast("请重新登录");
        }
    }

    /**
     * Builds the comma-separated id list and the amount for the chosen bills, posts a signed
     * payment request and handles success, insufficient balance and other failures.
     */
    private void immediatePaymentNet() {
        UserInfo user = mAppContext.getUserInfo();
        if (user != null) {
            userId = user.getUserId();
            String billIdStr = null;
            float payAmount = 0;//要支付的账单总金额
            int len = 0;
            if (overdueNum > 0) {//逾期
                // Walks every slot of billIds, including the unused tail, relying on 0 to mark
                // slots that should not be paid.
                len = billIds.length;
                if (overduePayNum == 0) {
                    showToast("请选择支付的期数");
                    return;
                } else {
                    billIdStr = "";
                    // For slots {12, 0, 15} the loop builds "12,15,". The substring below drops
                    // the trailing comma, giving "12,15".
                    for (int i = 0; i < len; i++) {
                        if (billIds[i] != 0)
                            billIdStr += billIds[i] + ",";
                    }
                    billIdStr = billIdStr.substring(0, billIdStr.length() - 1);
                    // The amount is the running total of the ticked overdue bills kept by the
                    // check callback.
                    payAmount = overdueAmount;
                }

            } else {//没有逾期，只传入一期id
                // A billId of 0 means showView found no current-due bill.
                if (billId == 0) {
                    showToast("请选择支付的期数");
                    return;
                } else {
                    billIdStr = String.valueOf(billId);
                    payAmount = remainBillBean.getPaymoney();
                }

            }
            LogUtil.i(TAG, "====== bill_ids======" + billIdStr);
            //提交支付
            showProgressDialog(getString(R.string.send_net_data), false);
            Map<String, Object> map = new HashMap<>();
            map.put("opt", NetAddressUtils.PAYMENT_OPT);
            map.put("user_id", userId);
            map.put("bill_ids", billIdStr);
            String sign = NetAddressUtils.getSign(map);
            map.put("sign", sign);
            JSONObject jsonObject = new JSONObject(map);
            // An effectively final copy is needed so the anonymous listener can pass the amount on
            // to the recharge screen.
            float finalPayAmount = payAmount;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    closeProgressDialog();
                    LogUtil.i(TAG, "====== 立即付款======" + response);
                    int isSuccess = response.optInt(NetAddressUtils.ERROR);
                    if (isSuccess == NetAddressUtils.SUCCESSCODE) {//支付成功
                        showToast("支付成功");
                        // After a successful payment, the user info is reloaded and PAY_SUCCESS is
                        // broadcast so other screens can refresh, and then this screen closes.
                        mAppContext.reloadUserInfo();//重新获取用户信息
                        //支付成功，发送广播
                        mAppContext.sendBroadcast(new Intent(mAppContext.PAY_SUCCESS));
                        finish();
                    } else if (response.optInt(NetAddressUtils.ERROR) == -5) {
                        //余额不足，去充值
                        showToast("余额不足");
                        UserInfo user = mAppContext.getUserInfo();
                        if (user != null) {
                            if (!user.isIdentifyVerification()) {
                                Intent intent = new Intent(RepaymentBillActivity.this, IdentifyVerificationActivity.class);
                                intent.putExtra(mAppContext.IDENDITY_VERIFICATION_STATE, 0);
                                startActivity(intent);
                            } else if (!user.isBindBankAccount()) {//未绑定银行卡
                                Intent intent = new Intent(RepaymentBillActivity.this, BankCardBindActivity.class);
                                intent.putExtra(AppContext.BIND_CARD, 1);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(RepaymentBillActivity.this, RechargeActivity.class);
                                intent.putExtra(mAppContext.RECHARGE_STATE, 2);
                                intent.putExtra(mAppContext.PAY_AMOUNT, finalPayAmount);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Any other error code shows the server's msg in a dialog instead of a
                        // toast.
                        showMsgDialog("支付失败：" + response.optString("msg"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeProgressDialog();
                    showToast("支付失败，请检查网络设置");
                    LogUtil.e(TAG, "======立即付款=====失败===网络错误==" + error.getMessage());
                }
            });
            jsonObjectRequest.setShouldCache(false);
            VolleyUtil.mRequestQueue.add(jsonObjectRequest);

        } else {
            showToast("请重新登录");
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; no request is cancelled here.
        super.onDestroy();
    }
}
