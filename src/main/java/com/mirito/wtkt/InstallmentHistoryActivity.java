/*
 * Loads the user's installment history in initData and binds it to a list, with a placeholder view
 * when the list is empty. Nothing on this screen is clickable.
 */
package com.mirito.wtkt;

import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.adapter.InstallmentHistoryAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.InstallmentHistoryBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 历史分期：审核未通过和已结清的分期
 */
public class InstallmentHistoryActivity extends BaseActivity {
    private static final String TAG = "InstallmentHistoryActivity";
    private AppContext mAppContext;
    private ListView mLvHistory;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_installment_history);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.history_installment), null);
        mLvHistory = (ListView) findViewById(R.id.lv_installment_history);
        // ListView shows the empty view while no adapter is set and whenever the adapter is empty.
        mLvHistory.setEmptyView(findViewById(R.id.tv_installment_history_empty));
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        // Without a user no request is sent, and the screen shows only the toast and the empty
        // view.
        if (mAppContext.getUserInfo() == null) {
            showToast("请重新登录");
            return;
        }
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.GET_INSTALLMENT_HISTORY_OPT);
        map.put("user_id", mAppContext.getUserInfo().getUserId());
        VolleyUtil.post(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                LogUtil.i(TAG, "======历史分期======" + response);
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    // A missing "list" field parses as "[]", which gives an empty list and the
                    // empty view. Gson maps each element to InstallmentHistoryBean.
                    ArrayList<InstallmentHistoryBean> histories = mAppContext.mGson.fromJson(response.optString("list", "[]"),
                            new TypeToken<ArrayList<InstallmentHistoryBean>>() {
                            }.getType());
                    // Each successful load replaces the adapter rather than updating the old one.
                    mLvHistory.setAdapter(new InstallmentHistoryAdapter(InstallmentHistoryActivity.this, histories));
                } else {
                    // A failed reply shows the server's msg as a toast and leaves the list as it
                    // was.
                    showToast(response.optString("msg"));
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

    @Override
    protected void setListener() {
    }
}
