/*
 * Signs a user in with a phone number or user name plus password, and links to password recovery
 * and registration. A successful reply is turned into a UserInfo, completed with the typed
 * credentials, and handed to AppContext.login before the screen closes.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：手机号或用户名加密码
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private AppContext mAppContext;
    private EditText mEtLoginName;
    private EditText mEtPassword;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.login), null);
        mEtLoginName = (EditText) findViewById(R.id.et_login_name);
        mEtPassword = (EditText) findViewById(R.id.et_login_password);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.tv_regist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_forget_password:
                // Both links replace the login screen instead of stacking on top of it, so going
                // back won't return here.
                startActivity(new Intent(this, RetrievePasswordActivity.class));
                finish();
                break;
            case R.id.tv_regist:
                startActivity(new Intent(this, RegistActivity.class));
                finish();
                break;
        }
    }

    private void login() {
        // The name is trimmed but the password is sent exactly as typed, spaces included. Both are
        // final so the callback can use them.
        final String loginName = mEtLoginName.getText().toString().trim();
        final String password = mEtPassword.getText().toString();
        // Only emptiness is checked here; the format is left to the server.
        if (TextUtils.isEmpty(loginName)) {
            showToast("请输入手机号或用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.LOGIN_OPT);
        map.put("login_name", loginName);
        map.put("login_pwd", password);
        VolleyUtil.post(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                LogUtil.i(TAG, "======登录======" + response);
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    // The whole response object is mapped onto UserInfo, so its fields come
                    // straight from the top level of the reply.
                    UserInfo user = mAppContext.mGson.fromJson(response.toString(), UserInfo.class);
                    user.setLoginName(loginName);
                    user.setLoginPwd(password);
                    // AppContext receives the user only after a successful reply; a failed login
                    // leaves its state untouched here.
                    mAppContext.login(user);
                    finish();
                } else {
                    // A server-side rejection shows msg in a dialog, and the fields keep their
                    // contents for another try.
                    showMsgDialog(response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showToast(getString(R.string.net_error));
                // A network failure shows a generic toast and logs Volley's error text.
                LogUtil.e(TAG, "======登录======失败===网络错误==" + error.getMessage());
            }
        });
    }
}
