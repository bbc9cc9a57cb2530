/*
 * Shows the signed-in user's current installment loans, split into those under review and those
 * still to repay. initData stores the application context and calls getInstallmentMyData, which
 * posts a signed request for the first page of records through the shared Volley queue. On a
 * success code the response goes to showView. showView parses the bids array with the app's Gson
 * into beans, counts and sums them by status, fills the list adapter and shows or hides each
 * summary section and the divider. Tapping the history link opens InstallmentHistoryActivity.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.adapter.InstallmentAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.InstallmentBidBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**我的分期
 */
public class InstallmentMyActivity extends BaseActivity {

    /**
     * Log tag passed to LogUtil in the request callbacks.
     */
    private static final String TAG = "InstallmentMyActivity";
    private LinearLayout mLLRepayment;//还款
    private ListView mLvrepayment;
    /**
     * Both counts are reset to zero at the start of each pass over a bids array in showView.
     */
    protected int auditingNum;   //审核中数量
    protected int repaymentNum;   //未还
    private TextView mTvTotalNum;//总数
    private TextView mTvAuditingNum;//审核中数量
    private TextView mTvRepaymentNum;//未还款数量
    private TextView mTvAuditingAmount;//审核中总金额
    private TextView mTvRepaymentAmount;//未还总金额
    /**
     * Running totals of getAmountNum for each group, added to as showView walks the beans.
     */
    protected float auditingAmount;
    protected float repaymentAmount;
    private InstallmentAdapter mInstallmentAdapter;
    /**
     * Every parsed bean in server order, from both groups, handed to the adapter as one list.
     */
    private ArrayList<InstallmentBidBean> bids; //分期借款表(用作显示)
    private LinearLayout mLLAuditing;//审核中
    private View mViewLine;
    /**
     * Read from the user info just before each request.
     */
    private String userId;
    private AppContext mAppContext;


    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_installment_my);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.my_instalments), null);
        mViewLine = (View) findViewById(R.id.view_installment_line);
        mLLAuditing = (LinearLayout) findViewById(R.id.ll_installment_auditing);
        mLLRepayment = (LinearLayout) findViewById(R.id.ll_installment_repayment);
        mLvrepayment = (ListView) findViewById(R.id.lv_my_installment_repayment);
        mTvTotalNum = (TextView) findViewById(R.id.tv_installment_total_num);
        mTvAuditingNum = (TextView) findViewById(R.id.tv_installment_auditing_num);
        mTvRepaymentNum = (TextView) findViewById(R.id.tv_installment_repayment_num);
        mTvAuditingAmount = (TextView) findViewById(R.id.tv_installment_auditing_sum_amount);
        mTvRepaymentAmount = (TextView) findViewById(R.id.tv_installment_repayment_sum_amount);
    }

    @Override
    protected void initData() {
        // Must be set before getInstallmentMyData, which reads the user info from it; showView
        // also uses its Gson.
        mAppContext = (AppContext) getApplicationContext();
        getInstallmentMyData();
    }

    @Override
    protected void setListener() {
        TextView mTvHistoryInstallment = (TextView) findViewById(R.id.tv_history_installment_record);
        // This activity is the click listener, and onClick dispatches by view id.
        mTvHistoryInstallment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle its own clicks before the id check below.
        super.onClick(v);
        if (v.getId() == R.id.tv_history_installment_record) {//历史分期
            startActivity(new Intent(InstallmentMyActivity.this, InstallmentHistoryActivity.class));
        }
    }

    /**
     * 从服务器获取过来JSONArray构造数据
     */
    protected void showView(JSONObject object) {

        try {
            // optJSONArray returns null when the key is missing or is not an array, and then
            // nothing on screen changes.
            JSONArray array = object.optJSONArray("bids");//我的名下正在分期的列表
            if (array != null) {
                auditingNum = 0;
                repaymentNum = 0;
                //分期借款表
                bids = new ArrayList<>();
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    // Each element is turned back into a string and parsed by Gson. A malformed
                    // element throws JsonSyntaxException, caught below, so no list or totals are
                    // shown.
                    InstallmentBidBean installmentBidBean = mAppContext.mGson.fromJson(
                            array.get(i).toString(), InstallmentBidBean.class);
                    // Only status 1 counts as under review, and every other value goes to the
                    // repayment group. Example: statuses 1, 2, 1 give auditingNum 2 and
                    // repaymentNum 1.
                    if (installmentBidBean.getStatus() == 1) {
                        //1审核中
                        auditingNum++;
                        auditingAmount += installmentBidBean.getAmountNum();
                    } else {
                        repaymentNum++;
                        repaymentAmount += installmentBidBean.getAmountNum();
                    }
                    bids.add(installmentBidBean);
                }

                // With an empty array no adapter is set; the review section is shown and a toast
                // reports no records.
                if (size == 0) {
                    mLLAuditing.setVisibility(View.VISIBLE);
                    showToast("无分期记录");
                } else {
                    mInstallmentAdapter = new InstallmentAdapter(InstallmentMyActivity.this, bids);
                    mLvrepayment.setAdapter(mInstallmentAdapter);
                    if (auditingNum > 0) {
                        mLLAuditing.setVisibility(View.VISIBLE);
                        mTvAuditingNum.setText(String.valueOf(auditingNum));
                        //审核中总金额

                        SpannableStringBuilder AuditingAmountStyle = MoneyNumUtils.getDecimalFormatType(InstallmentMyActivity.this,
                                String.valueOf(auditingAmount), 0x30);
                        // The sum is passed as String.valueOf(float), so 1500 becomes "1500.0"
                        // before MoneyNumUtils styles it.
                        mTvAuditingAmount.setText(AuditingAmountStyle);
                    } else {
                        mLLAuditing.setVisibility(View.GONE);

                    }

                    if (repaymentNum > 0) {
                        mLLRepayment.setVisibility(View.VISIBLE);
                        mTvRepaymentNum.setText(String.valueOf(repaymentNum));
                        //未还总金额
                        SpannableStringBuilder AuditingAmountStyle = MoneyNumUtils.getDecimalFormatType(InstallmentMyActivity.this,
                                String.valueOf(repaymentAmount), 0x30);
                        mTvRepaymentAmount.setText(AuditingAmountStyle);
                    } else {
                        mLLRepayment.setVisibility(View.GONE);
                    }
                    // This always equals size, because each bean is counted in exactly one group.
                    mTvTotalNum.setText(String.valueOf(auditingNum + repaymentNum));

                    // The divider appears only when both sections are visible.
                    if (auditingNum > 0 && repaymentNum > 0) {
                        mViewLine.setVisibility(View.VISIBLE);
                    } else {
                        mViewLine.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            // Parse errors are only printed. The progress dialog has already been closed in
            // onResponse.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的分期数据
     */
    private void getInstallmentMyData() {
        // Without user info no request is sent and no progress dialog appears.
        if (mAppContext.getUserInfo() == null) {
            showToast("请重新登录");
        } else {
            userId = mAppContext.getUserInfo().getUserId();
            showProgressDialog(getString(R.string.send_net_data), false);
            Map<String, Object> vp = new HashMap<>();
            vp.put("opt", NetAddressUtils.GET_MY_INSTALLMENT_OPT);
            vp.put("user_id", userId);
            // Only the first page is asked for.
            vp.put("curr_page", 1);
            // The sign is computed over opt, user_id and curr_page, and is put into the map only
            // after that, so it is not part of its own input.
            vp.put("sign", NetAddressUtils.getSign(vp));
            JSONObject jsParams = new JSONObject(vp);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://203.0.113.10:19780/edu/app/services", jsParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is closed on both the success and the error path.
                    closeProgressDialog();
                    // The server's result code sits under the NetAddressUtils.ERROR key, and
                    // optInt returns 0 when that key is missing.
                    if (NetAddressUtils.SUCCESSCODE == response.optInt(NetAddressUtils.ERROR)) {
                        LogUtil.i(TAG, "======获取分期信息=====成功==" + response);
                        showView(response);
                    } else {
                        showToast("获取失败：" + response.optString("msg"));
                        LogUtil.i(TAG, "======获取分期信息======失败==" + response.optString("msg"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeProgressDialog();
                    showToast("获取失败，请检查网络设置");
                    LogUtil.e(TAG, "======获取分期信息======失败===网络错误==" + error.getMessage());
                }
            });
            // Caching is off, so each visit to the screen fetches fresh data.
            jsonObjectRequest.setShouldCache(false);
            // The request uses the shared queue from VolleyUtil, and Volley delivers both
            // callbacks on the main thread.
            VolleyUtil.mRequestQueue.add(jsonObjectRequest);
        }
    }


    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
