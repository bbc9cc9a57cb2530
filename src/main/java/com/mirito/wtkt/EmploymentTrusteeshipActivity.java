/*
 * Shows the signed-in user's employment record. On start it registers for events, reads the user,
 * shows the loading layout and sends two signed POST requests: one for the employment record and
 * one for the province/city list. The employment reply decides which of the loading, success and
 * failure layouts is visible and fills employmentInfo. The two entry screens receive
 * employmentInfo as an intent extra. Tapping the failure layout retries only the employment
 * request, and a posted EmploymentInfoBus replaces the held record.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmetia.EmploymentInfoBus;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.EmploymentInfo;
import com.mirito.wtkt.bean.ProvinceCityBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmploymentTrusteeshipActivity extends BaseActivity {
    private static final String TAG = "EmploymentTrusteeshipActivity";
    private AppContext mAppContext;
    private UserInfo mUseInfo;
    /**
     * Null until the first successful reply or event; passed unchanged to the two follow-up
     * screens.
     */
    private EmploymentInfo employmentInfo;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.ll_loading_success)
    LinearLayout ll_loading_success;
    @Bind(R.id.ll_loading_faile)
    LinearLayout ll_loading_faile;
    @Bind(R.id.zhanqi_layout)
    LinearLayout zhanqi_layout;

    /**
     * Stays null until an area reply with the success code arrives.
     */
    private ArrayList<ProvinceCityBean> mProvinceCitys;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_employment_trusteeship);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.employment_trusteeship), null);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        mAppContext = (AppContext) getApplicationContext();
        mUseInfo = mAppContext.getUserInfo();
        // Loading is shown before the requests start so the screen has a visible state until the
        // employment reply lands. The two requests run concurrently, and either may finish first.
        ll_loading.setVisibility(View.VISIBLE);
        getEmployment();
        getAreaList();
    }

    @Override
    protected void setListener() {

    }

    //就业信息填写
    @OnClick(R.id.employmentInfo_layout)
    public void employmentInfo_layout() {
        Intent intent = new Intent(this, EmploymentInformationActivity.class);
        // employmentInfo is sent as is, so the target screen gets no record when nothing has
        // loaded yet.
        intent.putExtra("employmentInfo", employmentInfo);
        startActivity(intent);
    }

    //延期申请填写
    @OnClick(R.id.delay_layout)
    public void delay_layout() {
        Intent intent = new Intent(this, DelayActivity.class);
        intent.putExtra("employmentInfo", employmentInfo);
        startActivity(intent);
    }

    /**
     * 返回
     */
    @OnClick(R.id.rl_title_left)
    public void reBack() {
        this.finish();
    }

    /**
     * 获取 就业信息
     */
    private void getEmployment() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.APP_MY_EMPLOYMENT);
        map.put("user_id", mUseInfo.getUserId());
        // The sign is computed over opt and user_id before it is added, so the signature never
        // covers itself.
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);

        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.server.example/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtil.i(TAG, "======获取基本信息============" + jsonObject);
                int error = jsonObject.optInt(NetAddressUtils.ERROR);
                // Success hides both the loading and failure layouts because this may be a retry.
                // Any other error value, or a network failure, shows only the failure layout.
                if (error == NetAddressUtils.SUCCESSCODE) {
                    ll_loading_faile.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_loading_success.setVisibility(View.VISIBLE);
                    // Gson maps the whole reply object onto EmploymentInfo. zhanqi_layout is shown
                    // only when is_show_grace is exactly 1, so 0 or any other value hides it.
                    employmentInfo = mAppContext.mGson.fromJson(jsonObject.toString(), EmploymentInfo.class);
                    zhanqi_layout.setVisibility(employmentInfo.getIs_show_grace() == 1 ? View.VISIBLE : View.GONE);
                } else {
                    ll_loading.setVisibility(View.GONE);
                    ll_loading_success.setVisibility(View.GONE);
                    ll_loading_faile.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ll_loading.setVisibility(View.GONE);
                ll_loading_success.setVisibility(View.GONE);
                ll_loading_faile.setVisibility(View.VISIBLE);
                LogUtil.e(TAG, "======获取基本信息=======失败===网络错误==" + volleyError.getMessage());

            }
        });
        request.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(request);

    }

    /**
     * 获取 省份城市
     */
    private void getAreaList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.APP_GET_BASIC_INFO);
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);

        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.server.example/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtil.i(TAG, "======获取基本信息============" + jsonObject);
                // The raw reply is cached under area_list only when a cache helper exists and the
                // code is the success code. Parsing runs either way and does nothing on a
                // non-success code.
                if (mAppContext.getCacheHelper() != null && jsonObject.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    mAppContext.getCacheHelper().put("area_list", jsonObject);
                }
                parseResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.e(TAG, "======获取基本信息=======失败===网络错误==" + volleyError.getMessage());
            }
        });
        request.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(request);
    }

    /**
     * Rebuilds mProvinceCitys from the area_list array, only on the success code. A missing array
     * gives length 0 and an empty list; a two-element array yields two beans in array order. A
     * malformed element stops the loop, and the list keeps the beans added before it.
     */
    protected void parseResponse(JSONObject jsonObject) {
        int error = jsonObject.optInt(NetAddressUtils.ERROR);
        if (error == NetAddressUtils.SUCCESSCODE) {
            try {
                JSONArray array = jsonObject.optJSONArray("area_list");
                final int length = array == null ? 0 : array.length();
                mProvinceCitys = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    ProvinceCityBean bean = mAppContext.mGson.fromJson(array.get(i)
                            .toString(), ProvinceCityBean.class);
                    mProvinceCitys.add(bean);
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void employmentInfoEventMainThread(EmploymentInfoBus event) {
        // Delivered on the main thread, the same thread that reads the field in the click
        // handlers.
        employmentInfo = event.getEmploymentInfo();
    }

    @OnClick(R.id.ll_loading_faile)
    public void loading_faileclick() {
        // Loading is shown and failure hidden before retrying; the area list is not requested
        // again.
        ll_loading.setVisibility(View.VISIBLE);
        ll_loading_faile.setVisibility(View.GONE);
        getEmployment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the unconditional register in initData. EventBus rejects a second register of
        // the same subscriber, so initData must run once per instance.
        EventBus.getDefault().unregister(this);
    }
}
