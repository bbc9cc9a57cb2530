/*
 * Shows the installment agreement for one bid in a web view and, when the user agrees, posts a
 * payment request for that bid. initData reads the bid id from the launching intent, builds the
 * agreement URL from it and loads it into a MyWebView added to the layout. The retry button
 * reloads that same URL. Tapping agree calls payTuitionNet, which signs a parameter map, posts it
 * as JSON through the shared Volley queue and, on a success code, keeps the returned repayment
 * time and moves on to the success screen with it.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.mirito.wtkt.view.MyWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申请->申请分期->签署电子合同
 */
public class AccountConfirmInstallmentContactActivity extends BaseActivity {
    private final static String TAG = "AccountConfirmInstallmentContactActivity";
    private LinearLayout mLlLoading;//正在加载中
    private LinearLayout mLlwebError;//加载出错
    private LinearLayout mLLwebview;
    private AppContext mAppContext;
    private MyWebView mWebView;
    private String mPath;
    /**
     * Defaults to 0 when the launching intent has no bid id extra, and that 0 then goes into both
     * the URL and the payment request.
     */
    private int bidId;
    /**
     * Set only by a successful payment response, then forwarded to the success screen.
     */
    private String repaymentTime;
    private String userId;//用户ID

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_account_confirm_installment_contract);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.confirm_installment_contract), null);
        mLLwebview = (LinearLayout) findViewById(R.id.ll_confirm_webview);
        mLlwebError = (LinearLayout) findViewById(R.id.ll_webview_error);
        mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        Intent intent = getIntent();//bidId
        bidId = intent.getIntExtra(mAppContext.BID_ID, 0);
        // Built once here and reused by the retry button, so both show the same bid.
        mPath = "http://203.0.113.10:19780/eduapp/protocol/applyInstallmentProtocol?bidId=" + bidId;

        //显示协议
        mWebView = new MyWebView((AppContext) getApplicationContext());
        mLLwebview.addView(mWebView);
        // The error and loading layouts go to the web view together with the URL.
        mWebView.setData(this, mLlwebError, mPath, mLlLoading);
    }

    @Override
    protected void setListener() {
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm_agree);
        tvConfirm.setOnClickListener(this);
        TextView tvRetry = (TextView) findViewById(R.id.tv_retry);
        tvRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm_agree:
                payTuitionNet();
                break;
            case R.id.tv_retry:
                mWebView.refreshView(mPath);
                break;
            default:
                break;
        }
    }

    //跳转到支付成功页面
    private void jumptoPayTuitionSuccess() {
        Intent intent = new Intent(this, AccountPayTuitionSuccessActivity.class);
        intent.putExtra(mAppContext.REPAYMENT_TIME, repaymentTime);
        startActivity(intent);
        // Finishing means Back from the success screen does not come back to this agreement.
        finish();
    }

    //立即付款
    private void payTuitionNet() {
        // Without cached user info no request is sent; the user only sees a toast.
        if (mAppContext.getUserInfo() != null) {
            userId = mAppContext.getUserInfo().getUserId();
            // Shown before the request is queued; both the success and the error listener close it
            // first.
            showProgressDialog(getString(R.string.send_net_data), false);
            Map<String, Object> map = new HashMap<>();
            map.put("opt", NetAddressUtils.PAYMENT_TUTITON_OPT);
            map.put("user_id", userId);
            map.put("bid_id", bidId);
            // The signature is computed over the map as it stands here, holding opt, user_id and
            // bid_id but not sign itself.
            map.put("sign", NetAddressUtils.getSign(map));
            JSONObject jsonRequest = new JSONObject(map);
            JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                    jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    closeProgressDialog();
                    LogUtil.i(TAG, "====== 立即付款======" + response);
                    // Only a response whose error field equals SUCCESSCODE counts as paid; any
                    // other value shows the server's msg in a dialog.
                    if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                        repaymentTime = response.optString("repayment_time");
                        showToast("支付成功");
                        // User info is reloaded before leaving, so later screens read the
                        // post-payment data.
                        mAppContext.reloadUserInfo();//刷新用户数据信息
                        jumptoPayTuitionSuccess();
                    } else {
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
            // Caching is off, so a payment response is never replayed from the Volley cache.
            mJsonObjectRequest.setShouldCache(false);
            VolleyUtil.mRequestQueue.add(mJsonObjectRequest);
        } else {
            //重新登录
            showToast("请重新登录");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed first, then removed from its container.
        mWebView.destroy();
        mLLwebview.removeAllViews();
    }
}
