/*
 * Lets a logged-in user submit an email address to bind. The field is prefilled from the cached
 * user info and the input is checked locally. It is then posted together with the user id. On
 * success the user info is reloaded and the screen closes; otherwise the server's msg is shown.
 */
package com.mirito.wtkt;

import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定邮箱
 */
public class BindMailActivity extends BaseActivity {
    private AppContext mAppContext;
    private EditText mEtMail;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_bind_mail);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.bind_mail), null);
        mEtMail = (EditText) findViewById(R.id.et_mail);
    }

    @Override
    protected void initData() {
        // initData reads mEtMail, so initView must already have run.
        mAppContext = (AppContext) getApplicationContext();
        if (mAppContext.getUserInfo() != null) {
            mEtMail.setText(mAppContext.getUserInfo().getEmail());
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_bind_mail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_bind_mail) {
            bindMail();
        }
    }

    private void bindMail() {
        String mail = mEtMail.getText().toString().trim();
        // The format is checked first and the login state second; either failure stops before the
        // progress dialog opens.
        if (!StringUtils.isEmail(mail)) {
            showToast("请输入正确的邮箱地址");
            return;
        }
        if (mAppContext.getUserInfo() == null) {
            showToast("请重新登录");
            return;
        }
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.BIND_MAIL_OPT);
        map.put("user_id", mAppContext.getUserInfo().getUserId());
        map.put("email", mail);
        VolleyUtil.post(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both callbacks close the progress dialog before doing anything else, so it
                // doesn't stay up after a reply or an error.
                closeProgressDialog();
                // Success means only that the ERROR field equals SUCCESSCODE; a missing field
                // reads as 0 through optInt.
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showToast("邮箱绑定成功");
                    // Asks AppContext to reload the user info after the change.
                    mAppContext.reloadUserInfo();
                    finish();
                } else {
                    showMsgDialog(response.optString("msg"));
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
}
