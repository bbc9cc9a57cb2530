/*
 * Renders one list row per tuition bill, with the agency, the course, a formatted amount and a pay
 * button. Tapping pay checks the user taken from the application context. An unverified user is
 * sent to identity verification. A verified user triggers a signed POST asking whether automatic
 * repayment is signed. If it is, the contract confirmation screen opens with the bill id. If not,
 * a modal three-second countdown dialog runs, driven by a Timer and a main-thread Handler, and
 * then opens bank card binding. The countdown fields are shared between the dialog setup and the
 * per-tick update.
 */
package com.mirito.wtkt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.DisplayUtil;
import com.mirito.utils.LogUtil;
import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.AccountConfirmInstallmentContactActivity;
import com.mirito.wtkt.AccountMyActivity;
import com.mirito.wtkt.BankCardBindActivity;
import com.mirito.wtkt.IdentifyVerificationActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.PayTuitionBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayTuitionAdapter extends BaseAdapter {
    /**
     * Click handlers and the network callbacks cast this to AccountMyActivity, and the dialog code
     * casts it to Activity, so the adapter must be created with that activity or those casts
     * throw.
     */
    private Context context;
    private ArrayList<PayTuitionBean> payTuitions;
    /**
     * Read once in the constructor, so a login or logout after the adapter is built is not seen
     * until a new adapter is made.
     */
    private UserInfo user;
    /**
     * Timer, dialog, countdown label and counter are set by showAutomaticMsgDialog and read and
     * cleared by updateTime when the countdown ends.
     */
    private Timer mTimer;
    private AlertDialog mMsgDialog;
    private TextView mTvTime;
    private int timeCount;

    public PayTuitionAdapter(Context context, ArrayList<PayTuitionBean> payTuitions) {
        this.context = context;
        this.payTuitions = payTuitions;
        AppContext appContext = (AppContext) context.getApplicationContext();
        user = appContext.getUserInfo();
    }

    @Override
    public int getCount() {
        if (payTuitions != null) {
            return payTuitions.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // No null check here, unlike getCount, so callers must not ask for items while the list is
        // null.
        return payTuitions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by item id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder hodler;
        // A fresh row is inflated only when no recycled view is offered; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_account_pay, null);
            hodler = new SelectViewHolder();
            hodler.mTvInstitutionsName = ((TextView) convertView.findViewById(R.id.tv_pay_item_institutions_name));
            hodler.mTvCourseName = ((TextView) convertView.findViewById(R.id.tv_pay_item_course_name));
            hodler.mTvAmountNum = ((TextView) convertView.findViewById(R.id.tv_pay_item_amount_num));
            hodler.mBtnPayTuition = ((Button) convertView.findViewById(R.id.btn_pay_item_pay_tuition));
            convertView.setTag(hodler);
        } else {
            hodler = (SelectViewHolder) convertView.getTag();
        }
        final PayTuitionBean mPayTuitionBean = payTuitions.get(position);
        if (mPayTuitionBean != null) {
            hodler.mTvInstitutionsName.setText(mPayTuitionBean.getAgencyName());
            hodler.mTvCourseName.setText(mPayTuitionBean.getAgencyClass());
            String moneyNum = String.valueOf(mPayTuitionBean.getAmount());
            SpannableStringBuilder typeNum = MoneyNumUtils.getDecimalFormatType(context, moneyNum, 36);
            hodler.mTvAmountNum.setText(typeNum);
            // The listener is set again on every bind, so a recycled button always acts on the
            // bean of its current position.
            hodler.mBtnPayTuition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user == null) {
                        ((AccountMyActivity) context).showToast("请重新登录");
                        return;
                    }
                    boolean isIDentifyVerification = user.isIdentifyVerification();
                    // Verified users go on to the automatic repayment check; the others are told
                    // to verify first and sent to identity verification.
                    if (isIDentifyVerification) {
                        //判断是否开通自动还款
                        getBindBankAutomaticState(mPayTuitionBean.getId());
                    } else {
                        ((AccountMyActivity) context).showToast("先实名认证");
                        Intent intent = new Intent(context, IdentifyVerificationActivity.class);
                        // The extra key is read from the AppContext instance, and state 0 is
                        // passed to the verification screen.
                        intent.putExtra(((AppContext) context.getApplicationContext()).IDENDITY_VERIFICATION_STATE, 0);
                        context.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

    //展示是否开通自动还款
    public void showAutomaticMsgDialog() {
        //设置超时时间
        timeCount = 3;
        //获得根视图
        View msgView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_automatic_signing_msg, null);
        // The label looked up here is the one updateTime rewrites on each tick, so it must be
        // assigned before the timer starts.
        mTvTime = (TextView) msgView.findViewById(R.id.tv_time_jump);
        mMsgDialog = new AlertDialog.Builder(context).setView(msgView).create();
        WindowManager.LayoutParams params = mMsgDialog.getWindow().getAttributes();
        // The dialog window is sized to 330 by 100 dp, converted to pixels for the current screen
        // density.
        params.width = DisplayUtil.dip2px(context, 330);
        params.height = DisplayUtil.dip2px(context, 100);
        mMsgDialog.getWindow().setAttributes(params);
        // Back press and outside touches are both blocked, so the dialog closes only when the
        // countdown runs out.
        mMsgDialog.setCancelable(false);
        mMsgDialog.setCanceledOnTouchOutside(false);
        mMsgDialog.show();
        mTimer = new Timer();
        // The Handler belongs to the thread that shows the dialog, and the response callback runs
        // it on the main thread. Its updateTime calls therefore touch views on the UI thread,
        // never on the Timer's own thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        updateTime();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // First tick fires at once, then one tick every 1000 ms, so the ticks land at about 0, 1,
        // 2 and 3 seconds.
        mTimer.schedule(tt, 0, 1000);
    }

    protected void updateTime() {
        // Starting from 3, the ticks show 3, 2, 1 and 0, and the counter drops by one after each;
        // the fourth tick leaves it at -1 and ends the countdown.
        String text = "系统将在" + timeCount + "秒后自动跳转";
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // The span covers only index 4, the single character after the four-character prefix,
        // which is the one-digit count.
        style.setSpan(new ForegroundColorSpan(0xffea9e0c), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTime.setText(style);
        timeCount--;
        // The Timer is cancelled and nulled first so that no further tick reaches updateTime after
        // the dialog is gone and its field is null.
        if (timeCount == -1) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mMsgDialog.cancel();
            mMsgDialog = null;
            //倒计时结束跳转到绑卡界面
            Intent intent = new Intent(context, BankCardBindActivity.class);
            // BIND_CARD is set to 2 for the bank card binding screen.
            intent.putExtra(AppContext.BIND_CARD, 2);
            context.startActivity(intent);
        }
    }

    /**
     * Asks the server whether the user has signed automatic repayment. bidid is kept only so that
     * the contract screen can receive it when the answer is code 2. The progress dialog opened
     * here is closed in both the success and the error callback.
     */
    protected void getBindBankAutomaticState(final int bidid) {
        if (user == null) {
            ((AccountMyActivity) context).showToast("请重新登陆");
            return;
        }
        String userid = user.getUserId();
        ((AccountMyActivity) context).showProgressDialog(context.getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.IS_BIND_WITHHOLD_OPT);
        map.put("user_id", userid);
        // The signature is computed over opt and user_id before sign itself is added, so it never
        // covers its own value.
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonObject = new JSONObject(map);
        // The parameter map goes as a JSON body in a POST to the fixed service endpoint.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i("PayTuitionAdapter", "======获取用户是否自动签约还款===========" + response);
                ((AccountMyActivity) context).closeProgressDialog();
                int error = response.optInt(NetAddressUtils.ERROR);
                // Any other error value only closes the progress dialog, with no message and no
                // navigation.
                if (error == NetAddressUtils.SUCCESSCODE) {
                    int code = response.optInt("code"); //2 已自动签约
                    // Code 2 skips the countdown and goes straight to contract confirmation. Any
                    // other code on a successful response shows the countdown dialog that leads to
                    // card binding.
                    if (code == 2) {
                        //跳转下一步到确认合同提示是否已阅读合同条款
                        Intent intent = new Intent(context, AccountConfirmInstallmentContactActivity.class);
                        intent.putExtra(AppContext.BID_ID, bidid);
                        context.startActivity(intent);
                    } else {
                        showAutomaticMsgDialog();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((AccountMyActivity) context).closeProgressDialog();
                // A network failure is only logged, and the user sees the progress dialog
                // disappear with no further feedback.
                LogUtil.e("PayTuitionAdapter", "======获取用户是否自动签约还款=======失败===网络错误==" + error.getMessage());
            }
        });
        //设置缓存模式
        mJsonObjectRequest.setShouldCache(false);
        // The request is queued on the shared Volley queue; the response and error listeners above
        // handle the result.
        VolleyUtil.mRequestQueue.add(mJsonObjectRequest);
    }

    /**
     * Row views cached in each inflated row's tag so that binding does not repeat the findViewById
     * calls.
     */
    public static class SelectViewHolder {
        public TextView mTvInstitutionsName;
        public TextView mTvCourseName;
        public TextView mTvAmountNum;
        public Button mBtnPayTuition;
    }
}
