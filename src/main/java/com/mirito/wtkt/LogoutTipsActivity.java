/*
 * Static notice screen in the account-closing flow, with a single OK button that closes it.
 */
package com.mirito.wtkt;

import android.view.View;

/**
 * 注销被拒：账户还有未结清的分期，说明原因
 */
public class LogoutTipsActivity extends BaseActivity {

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_logout_tips);
    }

    @Override
    protected void initView() {
        initTitleBar(true, "注销账户", null);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_logout_tips_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_logout_tips_ok) {
            // OK only closes this screen; no request is made and nothing else changes.
            finish();
        }
    }
}
