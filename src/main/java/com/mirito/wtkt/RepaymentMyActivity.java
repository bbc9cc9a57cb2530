/*
 * Fetches the logged-in user's repayment items from the server with one signed POST and shows them
 * in a list. A header shows the item count and the summed amount. initData registers a broadcast
 * receiver, then loads the data. Each PAY_SUCCESS broadcast triggers the same request again, so
 * the screen refreshes after a payment. The receiver stays registered until onDestroy, which
 * unregisters it; the two calls must stay paired.
 */
package com.mirito.wtkt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.mirito.wtkt.adapter.RepaymentMyListAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.RepaymentItemBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的还款
 */
public class RepaymentMyActivity extends BaseActivity {
    private static final String TAG = "RepaymentMyActivity";


    private TextView mTvTotalAmount;
    private ListView mLvRepayment;
    private TextView mTvTotalNum;
    private RepaymentMyListAdapter mRepaymentRemainAdapter;
    private ArrayList<RepaymentItemBean> repayments;
    private String userId;
    /**
     * A running sum over the items of the last load; showView resets it before adding.
     */
    private float repaymentAmount=0;//总还款额
    private AppContext mAppContext;
    private CustomReceiver mReceiver;
    private LinearLayout mLlTop;
    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_repayment_my);
    }

    @Override
    protected void initView() {
        initTitleBar(true,getString(R.string.my_repayment),null);
        mLlTop=(LinearLayout)findViewById(R.id.ll_repayment_my_top);
        mLvRepayment=(ListView)findViewById(R.id.lv_my_repayment_installment);
        mTvTotalAmount=(TextView)findViewById(R.id.tv_my_repayment_amount);
        mTvTotalNum=(TextView)findViewById(R.id.tv_repayment_remain_installment_num);
    }

    @Override
    protected void initData() {
        mAppContext=(AppContext)getApplicationContext();
        addNotifications();
        getRepaymentMyData();
    }

    @Override
    protected void setListener() {

    }
    /**
     * Listens only for the PAY_SUCCESS action taken from AppContext; mReceiver keeps the instance
     * so onDestroy can unregister it.
     */
    private void addNotifications(){
        IntentFilter mFilter=new IntentFilter();
        mFilter.addAction(mAppContext.PAY_SUCCESS);
        mReceiver=new CustomReceiver();
        registerReceiver(mReceiver,mFilter);

    }
    private class CustomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter holds one action.
            if(intent.getAction().equals(mAppContext.PAY_SUCCESS)){
                //支付成功之后
                getRepaymentMyData();
            }
        }
    }
    /**
     * Reads the "bids" array. Each element is turned back into JSON text and parsed with the
     * shared Gson into a RepaymentItemBean. If the array is absent, repayments is still replaced,
     * but nothing on screen changes.
     */
    protected  void showView(JSONObject response){
        JSONArray bidsArray;
        repayments=new ArrayList<>();
        try {
            bidsArray=response.optJSONArray("bids");
            if(null!=bidsArray){
                // Reset here so a reload after a payment does not add to the old total. Example:
                // amounts 100.5 and 200 give 300.5.
                repaymentAmount=0.0f;
                int size=bidsArray.length();
                for (int i=0;i<size;i++) {
                    String json=bidsArray.get(i).toString();
                    RepaymentItemBean repaymentItem=mAppContext.mGson.fromJson(json,RepaymentItemBean.class);
                    repaymentAmount+=repaymentItem.getAmount();
                    repayments.add(repaymentItem);
                }
                // With no items, a toast is shown and no adapter is set. The header below still
                // shows a count of 0 and the total.
                if(size==0){
                    showToast("无还款记录");
                }else{
                    mRepaymentRemainAdapter=new RepaymentMyListAdapter(RepaymentMyActivity.this,repayments);
                    mLvRepayment.setAdapter(mRepaymentRemainAdapter);
                }
                //显示
                mLlTop.setVisibility(View.VISIBLE);
                mTvTotalNum.setText(String.valueOf(size));
                // The float total is passed in its String.valueOf form, for example "300.5", and
                // the formatter returns styled text for the TextView.
                SpannableStringBuilder SpannableStringBuilder=MoneyNumUtils.getDecimalFormatType(this,String.valueOf(repaymentAmount),48);
                mTvTotalAmount.setText(SpannableStringBuilder);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs a logged-in user; without one it shows a toast and sends no request. Only page 1 is
     * asked for. The sign is computed over the map after opt, user_id and curr_page are in it and
     * before it is added itself, so this order must be kept.
     */
    private void getRepaymentMyData(){
        if(mAppContext.getUserInfo()!=null){
            userId=mAppContext.getUserInfo().getUserId();
        }else{
            showToast("请重新登录");
            return;
        }
        // Shown without the option to cancel; both the success and the error listener close it.
        showProgressDialog(getString(R.string.send_net_data),false);
        Map<String,Object> p=new HashMap<String, Object>();
        p.put("opt",NetAddressUtils.GET_MY_REPAYMENT_OPT);
        p.put("user_id",userId);
        p.put("curr_page",1);
        p.put("sign", NetAddressUtils.getSign(p));
        JSONObject mJsonObject=new JSONObject(p);
        JsonObjectRequest mJsonObjectRequest=new JsonObjectRequest( Request.Method.POST,"https://203.0.113.10:19780/edu/app/services", mJsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeProgressDialog();
                        LogUtil.i(TAG,"======获取还款列表======"+response);
                        //结果判断
                        if(response.optInt(NetAddressUtils.ERROR)==NetAddressUtils.SUCCESSCODE){
                            showView(response);
                        }else{
                            showToast("获取失败："+response.optString("msg"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showToast("获取失败，请检查网络设置");
                LogUtil.e(TAG,"======获取还款列表======失败===网络错误=="+error.getMessage());
            }
        });
        // Caching is off so every call, including the reload after a payment, goes to the network
        // instead of reusing an old reply.
        mJsonObjectRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(mJsonObjectRequest);
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
