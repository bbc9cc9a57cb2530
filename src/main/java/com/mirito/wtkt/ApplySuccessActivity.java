/*
 * Confirms a submitted application and offers a link that returns the user to the main screen on a
 * chosen page.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mirito.wtkt.app.AppContext;

public class ApplySuccessActivity extends BaseActivity {

    private static final String TAG = "ApplySuccessActivity";

    private AppContext mAppContext;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_apply_success);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.apply), null);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
    }

    @Override
    protected void setListener() {
        TextView tvVisitMyCenter = (TextView) findViewById(R.id.tv_visit_my_center);
        tvVisitMyCenter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_visit_my_center:
                //查看我的申请
                jumptoMyCenter();

                break;
            default:
                break;
        }
    }

    /**
     * Broadcasts the page-change action with page value 2 before opening MainActivity, so a
     * receiver listening for that action can switch page; this screen then finishes, so back does
     * not return to it.
     */
    private void jumptoMyCenter() {
        Intent pageChange = new Intent(mAppContext.MAIN_PAGE_CHANGE);
        pageChange.putExtra(mAppContext.MAIN_PAGE, 2);
        sendBroadcast(pageChange);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
