/*
 * Confirmation step before account cancellation: confirm opens LogoutActivity and cancel closes
 * this screen. On creation it adds itself to CacheActivity.activityList, next to LogoutActivity.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mirito.utils.CacheActivity;

public class LogoutBeforActivity extends BaseActivity {

    private Button commit_btn, cancel_btn;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_logout_befor);
    }

    @Override
    protected void initView() {
        if (!CacheActivity.activityList.contains(this)) {//添加堆栈管理
            CacheActivity.addActivity(this);
        }
        initTitleBar(true, "注销账户", null);
        commit_btn = (Button) findViewById(R.id.commit_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        commit_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // This screen is not finished when LogoutActivity opens, so it stays underneath it.
            case R.id.commit_btn:
                //去注销
                Intent intent = new Intent(this, LogoutActivity.class);
                startActivity(intent);
                break;
            case R.id.cancel_btn:
                finish();
                break;
        }

    }
}
