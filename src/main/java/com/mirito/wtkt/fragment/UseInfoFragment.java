/*
 * Collects a living address, company, emergency contact name and contact mobile, validates them,
 * and posts them as a signed request. initData only toggles a notice showing whether base info was
 * already added for the current user. On success, the cached user is flagged as having base info
 * and user info is reloaded. A NewTotalVerifyActivity or NewTotalVerifyActivityNoApply host then
 * moves to its next page, and any other host stays where it is.
 */
package com.mirito.wtkt.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.NewTotalVerifyActivity;
import com.mirito.wtkt.NewTotalVerifyActivityNoApply;
import com.mirito.wtkt.R;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 认证第二步：填写个人基本信息（居住地址、工作单位、紧急联系人）
 */
public class UseInfoFragment extends BaseFragmentPage {
    private static final String TAG = "UseInfoFragment";
    private Activity mActivity;
    private AppContext mAppContext;
    private View contentView;
    private EditText mEtLiveAddress;
    private EditText mEtCompany;
    private EditText mEtContactName;
    private EditText mEtContactMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_use_info, container, false);
        return contentView;
    }

    @Override
    protected String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void initActivity() {
        mActivity = getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
    }

    @Override
    protected void initView() {
        mEtLiveAddress = (EditText) contentView.findViewById(R.id.et_live_address);
        mEtCompany = (EditText) contentView.findViewById(R.id.et_company_name);
        mEtContactName = (EditText) contentView.findViewById(R.id.et_contact_name);
        mEtContactMobile = (EditText) contentView.findViewById(R.id.et_contact_mobile);
    }

    @Override
    protected void initData() {
        // The notice is hidden both when no user is logged in and when the user has no base info
        // yet.
        boolean added = mAppContext.getUserInfo() != null && mAppContext.getUserInfo().isAddBaseInfo();
        contentView.findViewById(R.id.tv_base_info_added).setVisibility(added ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListener() {
        contentView.findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save) {
            saveUseInfo();
        }
    }

    private void saveUseInfo() {
        // Values are trimmed, so input made only of spaces counts as empty.
        String liveAddress = mEtLiveAddress.getText().toString().trim();
        String company = mEtCompany.getText().toString().trim();
        String contactName = mEtContactName.getText().toString().trim();
        String contactMobile = mEtContactMobile.getText().toString().trim();
        // Checks run in form order and stop at the first failure, so only one error toast is shown
        // at a time.
        if (TextUtils.isEmpty(liveAddress)) {
            showToast("请填写居住地址");
            return;
        }
        if (TextUtils.isEmpty(company)) {
            showToast("请填写工作单位");
            return;
        }
        if (TextUtils.isEmpty(contactName)) {
            showToast("请填写紧急联系人");
            return;
        }
        // The mobile has no separate emptiness check; StringUtils.isPhoneNumber alone decides
        // whether it is accepted.
        if (!StringUtils.isPhoneNumber(contactMobile)) {
            showToast("请填写正确的紧急联系人手机号");
            return;
        }
        // Login is checked after the fields, so a logged-out user still sees field errors first.
        if (mAppContext.getUserInfo() == null) {
            showToast("请先重新登录");
            return;
        }
        // The progress dialog is closed in both the success and the error callback.
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.SEND_USE_INFO_OPT);
        map.put("user_id", mAppContext.getUserInfo().getUserId());
        map.put("live_addr", liveAddress);
        map.put("company_name", company);
        map.put("contact_name", contactName);
        map.put("contact_mobile", contactMobile);
        // The sign is computed last, from the six entries already in the map, so any new key must
        // be put before this call.
        map.put("sign", NetAddressUtils.getSign(map));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                LogUtil.i(TAG, "======提交基本信息========" + response);
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showToast("保存成功");
                    // Sets the flag on the currently cached user object, and reloadUserInfo then
                    // refreshes user info.
                    mAppContext.getUserInfo().setAddBaseInfo(true);
                    mAppContext.reloadUserInfo();
                    // The host is matched by type, and a host of any other type is not advanced.
                    if (mActivity instanceof NewTotalVerifyActivity) {
                        ((NewTotalVerifyActivity) mActivity).nextPage();
                    } else if (mActivity instanceof NewTotalVerifyActivityNoApply) {
                        ((NewTotalVerifyActivityNoApply) mActivity).nextPage();
                    }
                } else {
                    showToast("保存失败:" + response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                // Network failures show the generic net_error string, while server-side failures
                // show the server's msg.
                showToast(getString(R.string.net_error));
                LogUtil.e(TAG, "======提交基本信息=======失败===网络错误==" + error.getMessage());
            }
        });
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);
    }
}
