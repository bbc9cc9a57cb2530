/*
 * Collects a real name and ID number for identity verification and posts them with the user id.
 * For a user who is already verified, it instead shows the stored name and number masked and
 * read-only, with the submit button hidden, so nothing can be sent. On success the user info is
 * reloaded and the screen closes.
 */
package com.mirito.wtkt;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirito.utils.LogUtil;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 实名认证：真实姓名和身份证号；已认证时只显示认证信息
 */
public class IdentifyVerificationActivity extends BaseActivity {
    private static final String TAG = "IdentifyVerificationActivity";
    /**
     * Checks the shape only: 17 digits, then a digit or X/x, for 18 characters in total. There is
     * no checksum or date check.
     */
    private static final Pattern ID_NO = Pattern.compile("^\\d{17}[\\dXx]$");
    private AppContext mAppContext;
    private EditText mEtRealName;
    private EditText mEtIdNo;
    private TextView mTvSubmit;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_identify_verification);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.identify_verification), null);
        mEtRealName = (EditText) findViewById(R.id.et_real_name);
        mEtIdNo = (EditText) findViewById(R.id.et_id_no);
        mTvSubmit = (TextView) findViewById(R.id.tv_identify_submit);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        UserInfo user = mAppContext.getUserInfo();
        // For example, an 18-character ID shows its first 3 characters, eleven stars and its last
        // 4. A two-character name shows "*" followed by the last character.
        if (user != null && user.isIdentifyVerification()) {
            mEtRealName.setText(StringUtils.formatRealName(user.getRealName()));
            mEtIdNo.setText(StringUtils.formatIdNo(user.getIdNo()));
            mEtRealName.setEnabled(false);
            mEtIdNo.setEnabled(false);
            // Hiding submit blocks resubmission, because the click handler is attached only to
            // this button.
            mTvSubmit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        mTvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_identify_submit) {
            submit();
        }
    }

    private void submit() {
        String realName = mEtRealName.getText().toString().trim();
        String idNo = mEtIdNo.getText().toString().trim();
        // Checks run in the order name, ID format, login. The first failure shows a toast and
        // stops before any request.
        if (TextUtils.isEmpty(realName)) {
            showToast("请输入真实姓名");
            return;
        }
        if (!ID_NO.matcher(idNo).matches()) {
            showToast("请输入正确的身份证号");
            return;
        }
        if (mAppContext.getUserInfo() == null) {
            showToast("请重新登录");
            return;
        }
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.IDENTIFY_VERIFICATION_OPT);
        map.put("user_id", mAppContext.getUserInfo().getUserId());
        map.put("real_name", realName);
        map.put("id_no", idNo);
        VolleyUtil.post(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                closeProgressDialog();
                // The full reply is logged before it is evaluated.
                LogUtil.i(TAG, "======实名认证======" + response);
                // ERROR must equal SUCCESSCODE. Otherwise the server's msg appears in a dialog and
                // the form stays open for correction.
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showToast("认证成功");
                    mAppContext.reloadUserInfo();
                    finish();
                } else {
                    showMsgDialog(response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast; the typed values remain for a retry.
                closeProgressDialog();
                showToast(getString(R.string.net_error));
            }
        });
    }
}
