/*
 * Collects an agency name, a contact name and a contact phone, checks them locally, and posts them
 * as one signed JSON request through the shared Volley queue. submit does the checks and passes
 * valid input to sendEmail. Its response callback either shows a success dialog, which finishes
 * the activity when cancelled, or shows the server's message.
 */
package com.mirito.wtkt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgencyCooperationActivity extends BaseActivity {

    private static final String TAG = "AgencyCooperationActivity";

    private AppContext mAppContext;

    private EditText mExtAgencyName;

    private EditText mExtContactName;

    private EditText mExtContactMobile;

    /**
     * Built on the first success and reused after that.
     */
    private Dialog mSuccessDialog;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_agency_cooperation);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.agency_cooperation), null);

        mExtAgencyName = (EditText) findViewById(R.id.ext_agency_name);
        mExtContactName = (EditText) findViewById(R.id.ext_agency_contact_name);
        mExtContactMobile = (EditText) findViewById(R.id.ext_agency_contact_mobile);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
    }

    @Override
    protected void setListener() {
        TextView tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is created only once, so repeated successes do not stack dialogs; cancelling it
     * with the back key or a touch outside closes this screen.
     */
    public void showSuccessDialog() {
        if (mSuccessDialog == null) {
            View contentView = getLayoutInflater().inflate(R.layout.dialog_agency_cooperation_send_success, null);
            mSuccessDialog = new Dialog(this, R.style.MyDialog);
            mSuccessDialog.setContentView(contentView);
            mSuccessDialog.setCancelable(true);
            mSuccessDialog.setCanceledOnTouchOutside(true);
        }
        // Set on every call; it replaces the previous listener rather than adding another.
        mSuccessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });
        mSuccessDialog.show();
    }

    /**
     * Checks run in field order and stop at the first failure, showing a single toast; values are
     * trimmed, so a field holding only spaces counts as empty.
     */
    private void submit() {
        String agencyName = mExtAgencyName.getText().toString().trim();
        if (agencyName.length() <= 0) {
            showToast("机构名称不能为空");
            return;
        }
        String contactName = mExtContactName.getText().toString().trim();
        if (contactName.length() <= 0) {
            showToast("联系人名字不能为空");
            return;
        }
        String contactMobile = mExtContactMobile.getText().toString().trim();
        if (contactMobile.length() <= 0) {
            showToast("联系人电话不能为空");
            return;
        }
        // Accepts 7 to 15 characters inclusive and does not check the characters themselves;
        // "1234567" passes and "123456" fails.
        if ((contactMobile.length() < 7) || (contactMobile.length() > 15)) {
            showToast("请输入正确的联系电话");
            return;
        }
        sendEmail(agencyName,contactName,contactMobile);
    }

    private void sendEmail(String agencyName,String contactName,String contactMobile){
        // Hides the keyboard before the non-cancelable progress dialog appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mExtAgencyName.getWindowToken(), 0);
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> params = new HashMap<>();
        params.put("opt", NetAddressUtils.SUBMIT_AGENCY_MEG_OPT);
        params.put("agency_name", agencyName);
        params.put("contact_name", contactName);
        params.put("contact_mobile", contactMobile);
        // The sign is computed from the map after the other four entries are in and before it is
        // added itself, so it covers exactly opt and the three fields.
        params.put("sign", NetAddressUtils.getSign(params));
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://203.0.113.10:19780/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "response====>" + response);
                closeProgressDialog();
                // Success is read from the NetAddressUtils.ERROR field; if that field is absent,
                // optInt yields 0.
                int result = response.optInt(NetAddressUtils.ERROR);
                if (result == NetAddressUtils.SUCCESSCODE) {
                    showSuccessDialog();
                } else {
                    showMsgDialog(response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network or HTTP failure, only a generic toast is shown, and the form stays
                // filled so the user can send again.
                closeProgressDialog();
                showToast(getString(R.string.net_error));

            }
        });

        // Turns off Volley's response caching for this submission.
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
