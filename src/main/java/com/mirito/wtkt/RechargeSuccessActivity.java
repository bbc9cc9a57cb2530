/*
 * Shows the amount of a finished recharge, read as a string extra under AppContext.RECHARGE_AMOUNT
 * and followed by the currency unit string, and closes when the finish button is pressed.
 * RechargeActivity.next() supplies that extra.
 */
package com.mirito.wtkt;

import android.view.View;
import android.widget.TextView;

import com.mirito.wtkt.app.AppContext;

public class RechargeSuccessActivity extends BaseActivity {

    private static final String TAG = "RechargeSuccessActivity";

    private TextView mTvRechargeAmount;
    private String rechargeAmount;
    private AppContext mAppContext;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_recharge_success);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.recharge_success), null);
        mTvRechargeAmount = (TextView) findViewById(R.id.tv_recharge_success_amount);
    }

    @Override
    protected void setListener() {
        TextView tvFinish = (TextView) findViewById(R.id.tv_recharge_success_finish);
        tvFinish.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        rechargeAmount = getIntent().getStringExtra(mAppContext.RECHARGE_AMOUNT);
        // If the extra is absent, string concatenation prints "null" before the unit.
        mTvRechargeAmount.setText(rechargeAmount + getString(R.string.yuan));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_recharge_success_finish:
                // Returns to whatever screen lies below; RechargeActivity has already finished
                // itself.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
