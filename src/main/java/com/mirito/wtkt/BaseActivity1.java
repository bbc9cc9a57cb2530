/*
 * Abstract base for screens that fixes the setup order and supplies a title bar, a reused toast,
 * one progress dialog, an error dialog and page analytics. onCreate sets the translucent status
 * bar, calls initConentView, binds ButterKnife, and then runs initView, initData and setListener,
 * so each hook can rely on the one before. It then registers the activity with the application
 * context. Only the title bar's back area finishes the screen here.
 */
package com.mirito.wtkt;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity1 extends AutoLayoutActivity implements View.OnClickListener {
    /**
     * Uses the tag string BaseActivity, so log lines from both base classes share one tag.
     */
    private String TAG = "BaseActivity";
    private ProgressDialog progressDialog;
    private Toast toast = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersionStatus();
        initConentView();//初始化布局
        // Must come after initConentView so the views to bind already exist.
        ButterKnife.bind(this);//绑定注解
        initView();//初始化view
        initData();//初始化数据
        setListener();//设置监听
        AppContext mAppContext = (AppContext) getApplicationContext();
        mAppContext.addActivity(this);
    }

    /**
     * 初始化标题栏
     *
     * @param title
     */
    protected void initTitleBar(boolean visible, String title, String rightTitle) {
        RelativeLayout rlLeft = (RelativeLayout) findViewById(R.id.rl_title_left);
        RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        // INVISIBLE keeps the back area's space so the title does not shift. Missing title bar ids
        // would make these lookups return null and the calls throw.
        rlLeft.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        rlLeft.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_content);
        tvTitle.setText(title);
        TextView tvRight = (TextView) findViewById(R.id.tv_title_right);
        tvRight.setVisibility(rightTitle == null ? View.GONE : View.VISIBLE);
        tvRight.setText(rightTitle);
        tvRight.setOnClickListener(this);
        rlTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.title_bg));
    }

    /**
     * 初始化沉浸式状态栏
     */
    protected void setImmersionStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected abstract void initConentView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    @Override
    public void onClick(View v) {
        // Only the back area is acted on. The right title text gets this listener in initTitleBar
        // but falls through here unless a subclass handles its id.
        switch (v.getId()) {
            case R.id.rl_title_left:
                finish();
                break;
        }
    }

    /**
     * 弹出提示框
     */
    public void showToast(String msg) {
        // A single Toast is kept and reused, so each message updates that one toast's text and
        // duration.
        if (toast == null) {
            toast = Toast.makeText(BaseActivity1.this, msg, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setView(toast.getView());
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 显示加载对话框
     */
    public void showProgressDialog(String msg, boolean isCancel) {
        // The dialog is created once, taking msg and isCancel from the first call only. Later
        // calls just show it again if it is hidden.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(isCancel);
            progressDialog.setMessage(msg);
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * 关闭加载对话框
     */
    public void closeProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * 展示错误提示框
     */
    protected void showMsgDialog(String msg) {
        // Builds and shows a new dialog titled with error_toast on every call, with no buttons
        // set.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error_toast))
                .setMessage(msg)
                .show();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics use the subclass's simple name, started here and ended in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);     // 页面统计
        LogUtil.i(TAG, "======onPageStart=====" + getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);      //友盟统计
        LogUtil.i(TAG, "======onPageEnd=====" + getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the views bound in onCreate when the activity is destroyed.
        ButterKnife.unbind(this);//解除注解绑定
    }
}
