/*
 * Collects a new password twice for the phone number given in the fragment arguments, checks it
 * locally and posts a signed reset request with Volley. onCreateView inflates the layout and reads
 * the phone number. The init hooks look up the two fields and wire the button. A click runs
 * dealPassword and, if every check passes, retrievePasswordConfirm. A success code hands control
 * back to the host RetrievePasswordActivity through jumpToVerifycode(3). Any other answer shows
 * the server's msg in a dialog, and a network failure shows a toast.
 */
package com.mirito.wtkt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.R;
import com.mirito.wtkt.RetrievePasswordActivity;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RetrievePasswordEditFragment extends BaseFragment {

    private RetrievePasswordActivity mActivity;
    private String TAG = "RetrievePasswordEditFragment";
    private View contentView;
    private EditText mExtPasswordNew;
    private EditText mExtPasswordConfirm;

    private static String PHONENUM = "phone_num";

    private String phone;//手机号码
    /**
     * passwordNew is filled by dealPassword and read again by retrievePasswordConfirm, so it is
     * state shared between the two calls.
     */
    private String passwordNew;//新密码
    private String passwordConfirm;//确认密码


    /**
     * The phone number goes into the argument bundle rather than a field because Fragment
     * arguments are kept when the system recreates the fragment; onCreateView reads it back under
     * the same PHONENUM key.
     */
    public static RetrievePasswordEditFragment newInstance(String phoneNum) {
        RetrievePasswordEditFragment retrievePasswordEditDialog = new RetrievePasswordEditFragment();

        Bundle bundle = new Bundle();
        bundle.putString(PHONENUM, phoneNum);
        retrievePasswordEditDialog.setArguments(bundle);
        return retrievePasswordEditDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_retrievepassword_edit, container, false);

        Bundle bundle = getArguments();
        // Without arguments phone stays null; newInstance always supplies them.
        if (null != bundle) {
            phone = bundle.getString(PHONENUM);
        }

        return contentView;
    }

    @Override
    protected void initActivity() {
        // The host must be a RetrievePasswordActivity, since any other activity makes this cast
        // throw ClassCastException.
        mActivity = (RetrievePasswordActivity) getActivity();
    }

    @Override
    protected void initView() {

        //新密码编辑框
        mExtPasswordNew = (EditText) contentView.findViewById(R.id.ext_password_new);

        //确认密码编辑框
        mExtPasswordConfirm = (EditText) contentView.findViewById(R.id.ext_password_confirm);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

        // The reset button is looked up here and not kept in a field, because only its click is
        // used; onClick routes it by view id.
        TextView tvResetPassword = (TextView) contentView.findViewById(R.id.tv_password_deal);
        tvResetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_password_deal:
                dealPassword();
                break;
            default:
                break;
        }
    }

    //处理密码
    private void dealPassword() {
        // Checks run in order and stop at the first failure with a toast: length 6 to 20
        // inclusive, then no space character. Example: a 5-character entry fails the length test,
        // while "ab cdefg" (8 characters) passes length but fails the space test. Only the plain
        // space is checked, so tabs pass.
        passwordNew = mExtPasswordNew.getText().toString();
        if (passwordNew.length() < 6 || passwordNew.length() > 20) {
            showToast("密码格式不正确");
            return;
        }
        if (passwordNew.contains(" ")) {
            showToast("密码不含空格");
            return;
        }
        // The confirmation goes through the same two checks before the equality test, so a
        // mismatch is reported only once both entries look well-formed.
        passwordConfirm = mExtPasswordConfirm.getText().toString();
        if (passwordConfirm.length() < 6 || passwordConfirm.length() > 20) {
            showToast("密码格式不正确");
            return;
        }
        if (passwordConfirm.contains(" ")) {
            showToast("密码不含空格");
            return;
        }
        if (!passwordNew.equals(passwordConfirm)) {
            showToast("两次输入的密码不一样");
            return;
        }
        retrievePasswordConfirm();
    }

    private void retrievePasswordConfirm() {

        // Hides the soft keyboard through the confirm field's window token before the
        // non-cancelable progress dialog appears.
        InputMethodManager imm =
                (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                mExtPasswordConfirm.getWindowToken(), 0);

        showProgressDialog(getString(R.string.send_net_data), false);

        Map<String, Object> verifyCodeRequestObj = new HashMap<>();
        verifyCodeRequestObj.put("opt", NetAddressUtils.RETRIEVE_PASSWORD_OPT);
        verifyCodeRequestObj.put("mobile", phone);
        verifyCodeRequestObj.put("newpwd", passwordNew);
        // getSign receives the map holding only the fields put before it, so sign must stay the
        // last entry added.
        verifyCodeRequestObj.put("sign", NetAddressUtils.getSign(verifyCodeRequestObj));

        JSONObject jsonObject = new JSONObject(verifyCodeRequestObj);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i(TAG, "response====>" + response);
                        closeProgressDialog();
                        // optInt yields 0 when the field is absent or not a number, so a response
                        // without it is compared as 0; the progress dialog is closed on every
                        // path.
                        if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                            // The value 3 is passed to the host unchanged.
                            mActivity.jumpToVerifycode(3);
                        }else{
                            showMsgDialog(mActivity,response.optString("msg"));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======error============" + error);
                closeProgressDialog();
                showToast(getString(R.string.net_error));
            }
        });
        // Caching is off so every reset is really sent; the tag lets onDestroy cancel it by this
        // fragment.
        request.setShouldCache(false);
        request.setTag(this);
        VolleyUtil.mRequestQueue.add(request);
    }

    @Override
    protected String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops pending callbacks from reaching views or mActivity after this
        // fragment is destroyed.
        VolleyUtil.mRequestQueue.cancelAll(this);
    }
}
