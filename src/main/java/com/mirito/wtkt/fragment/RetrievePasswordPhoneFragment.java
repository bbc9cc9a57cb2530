/*
 * Asks for a phone number, checks it with StringUtils.isPhoneNumber and posts a signed request
 * with the opt RETRIEVE_PHONE_OPT. RetrievePasswordVerifycodeFragment sends the same request to
 * the same endpoint to resend a code. On a success code this fragment records the number on the
 * host RetrievePasswordActivity and calls jumpToVerifycode(1). Otherwise it shows the server's msg
 * in a dialog or a network-error toast.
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
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.R;
import com.mirito.wtkt.RetrievePasswordActivity;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RetrievePasswordPhoneFragment extends BaseFragment {
    private RetrievePasswordActivity mActivity;
    private String TAG = "RetrievePasswordPhoneFragment";
    private View contentView;
    private EditText mExtPhoneNum;
    /**
     * Takes no arguments; the phone number is read from the edit field at click time.
     */
    public static RetrievePasswordPhoneFragment newInstance() {
        RetrievePasswordPhoneFragment retrievePasswordPhoneDialog = new RetrievePasswordPhoneFragment();
        return retrievePasswordPhoneDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_retrievepassword_phone, container, false);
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

        //手机号码编辑框
        mExtPhoneNum = (EditText) contentView.findViewById(R.id.ext_enter_telephone);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

        // The next button drives the whole step: onClick sends its id to getVerifyCode.
        TextView tvGetVerifyCode = (TextView) contentView.findViewById(R.id.tv_enter_telephone_next);
        tvGetVerifyCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_enter_telephone_next:
                getVerifyCode();
                break;
            default:
                break;
        }
    }


    //获取验证码
    private void getVerifyCode() {
        // An invalid number stops here with a toast, so only numbers accepted by isPhoneNumber
        // reach the network call.
        String phoneNum = mExtPhoneNum.getText().toString();
        if (!StringUtils.isPhoneNumber(phoneNum)) {
            showToast("请输入正确的手机号");
            return;
        }
        requestVerifyCode(phoneNum);
    }

    //请求判断手机号是否存在以及是否得到获取验证码
    public void requestVerifyCode(final String phone) {

        // Hides the keyboard through the phone field's window token before the non-cancelable
        // progress dialog appears.
        InputMethodManager imm =
                (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                mExtPhoneNum.getWindowToken(), 0);

        showProgressDialog(getString(R.string.send_net_data), false);

        // phone is a final parameter so the anonymous response listener can capture it for
        // setPhoneNum.
        Map<String, Object> verifyCodeRequestObj = new HashMap<>();
        verifyCodeRequestObj.put("opt", NetAddressUtils.RETRIEVE_PHONE_OPT);
        verifyCodeRequestObj.put("mobile", phone);
        // getSign receives the map holding only opt and mobile, so sign must stay the last entry
        // added.
        verifyCodeRequestObj.put("sign", NetAddressUtils.getSign(verifyCodeRequestObj));

        JSONObject jsonObject = new JSONObject(verifyCodeRequestObj);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i(TAG, "response====>" + response);
                        closeProgressDialog();
                        // optInt yields 0 when the field is absent or not a number, so a response
                        // without it is compared as 0.
                        if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                            // setPhoneNum runs before jumpToVerifycode(1), so the host already
                            // holds the number when it switches.
                            mActivity.setPhoneNum(phone);
                            mActivity.jumpToVerifycode(1);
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
        // Caching is off so every tap sends a fresh request.
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);
    }

    @Override
    protected String getTitle() {
        // Returns the simple class name, here "RetrievePasswordPhoneFragment".
        return this.getClass().getSimpleName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
