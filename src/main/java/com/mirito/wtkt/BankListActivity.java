/*
 * Fetches the full bank list once, when the screen is created, and shows each bank's name and icon
 * in a ListView. getAllBankListData posts a signed request. On a success code, each item of the
 * banks array is parsed with Gson into the banks field. Only after that loop finishes is a
 * BankListAdapter attached, so the adapter never reads banks before it is filled. Rows have no
 * click handling.
 */
package com.mirito.wtkt;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.utils.ResourceUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.BankBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有的易宝的银行列表
 */
public class BankListActivity extends BaseActivity {

    private static final String TAG = "BankListActivity";
    private ListView mLvBank;
    private BankListAdapter mAdapter;
    /**
     * Null until a successful reply. It is then created at the array's length and read directly by
     * the adapter.
     */
    private ArrayList<BankBean> banks;
    private AppContext mAppContext;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_bank_list);
    }

    @Override
    protected void initView() {
        // Set here because initData runs after initView and starts the request whose callback uses
        // this context's Gson.
        mAppContext = (AppContext) getApplicationContext();
        mLvBank = (ListView) findViewById(R.id.lv_bank_list);
        initTitleBar(true, "银行列表", null);
    }

    @Override
    protected void initData() {
        getAllBankListData();
    }

    /**
     * 获取所有的银行列表
     */
    private void getAllBankListData() {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("opt", NetAddressUtils.APP_GET_BANK_LIST_YIBAO_OPT);
        // The request carries only opt and sign; sign is derived from the map while it holds opt
        // alone.
        jsonMap.put("sign", NetAddressUtils.getSign(jsonMap));
        JSONObject jsonObject = new JSONObject(jsonMap);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取所有的银行列表===========" + response);
                // Any other status code, or a missing banks array, leaves the list empty and shows
                // no message.
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    try {
                        JSONArray jsonArray = response.optJSONArray("banks");
                        if (jsonArray != null) {
                            int banksNum = jsonArray.length();
                            banks = new ArrayList<BankBean>(banksNum);
                            for (int i = 0; i < banksNum; i++) {
                                // A JSONException or JsonSyntaxException on any item leaves the
                                // loop before the adapter is set, so a partly filled list is never
                                // shown.
                                BankBean bankBean = mAppContext.mGson.fromJson(jsonArray.get(i).toString(), BankBean.class);
                                banks.add(bankBean);
                            }
                            //适配数据
                            mLvBank.setAdapter(new BankListAdapter());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // closeProgressDialog checks for a null or hidden dialog, so this does nothing
                // here, since this screen never opens one.
                closeProgressDialog();
                LogUtil.e(TAG, "======获取所有的银行列表======失败===网络错误==" + error.getMessage());
            }
        });
        objectRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(objectRequest);
    }

    @Override
    protected void setListener() {


    }

    /**
     * Reads the activity's banks field directly. getCount relies on the adapter being attached
     * only after banks is built.
     */
    class BankListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered, and its two views are
            // cached in a ViewHolder tag. Recycled rows then skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mAppContext).inflate(R.layout.bank_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ivBankIcon = (ImageView) convertView.findViewById(R.id.iv_bank_icon);
                viewHolder.tvBankName = (TextView) convertView.findViewById(R.id.tv_bank_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BankBean bankBean = banks.get(position);
            viewHolder.tvBankName.setText(bankBean.getName());
            // The icon comes from the bank_ prefix plus the bank id as text, the same call the
            // card screen makes for its logo.
            ResourceUtils.updateDrawable(mAppContext, viewHolder.ivBankIcon, "bank_", String.valueOf(bankBean.getId()));
            return convertView;
        }
    }

    class ViewHolder {
        ImageView ivBankIcon;
        TextView tvBankName;
    }
}
