/*
 * Final screen after a tuition payment. It shows the first repayment time passed in by the
 * installment contract screen, and its one button returns to the main screen on the account center
 * tab. jumptoMyCenter broadcasts a page-change request with the tab index, then starts
 * MainActivity and finishes itself.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mirito.wtkt.app.AppContext;

/**
 * 支付学费成功
 */
public class AccountPayTuitionSuccessActivity extends BaseActivity {
    private final static String TAG = "AccountPayTuitionSuccessActivity";
    private AppContext mAppContext;
    private TextView mTvFirstRepaymentTime;
    private String repaymentTime;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_account_pay_tuition_success);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.apply), null);
        mTvFirstRepaymentTime = (TextView) findViewById(R.id.tv_first_billing_time_date);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        Intent intent = getIntent();//获取首次还款时间
        // Null when the extra is missing; the text view then shows nothing.
        repaymentTime = intent.getStringExtra(mAppContext.REPAYMENT_TIME);
        mTvFirstRepaymentTime.setText(repaymentTime);
    }

    @Override
    protected void setListener() {
        TextView tvVisitCenter = (TextView) findViewById(R.id.tv_visit_my_center_back);
        tvVisitCenter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_visit_my_center_back) {
            jumptoMyCenter();
        }
    }

    //前往账户中心
    private void jumptoMyCenter() {
        //发送广播切换主界面标签
        Intent intentBroadcast = new Intent(mAppContext.MAIN_PAGE_CHANGE);
        intentBroadcast.putExtra(mAppContext.MAIN_PAGE, 2);//账户中心标签
        // The tab change is broadcast before MainActivity is started.
        sendBroadcast(intentBroadcast);
        //直接返回MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so Back from MainActivity does not return here.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
