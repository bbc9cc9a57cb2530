/*
 * Base class that runs subclass setup in a fixed order and offers shared toast, progress dialog
 * and error dialog helpers. onCreate calls initActivity; once the activity is created, initView,
 * initData and setListener follow in that order. Page analytics come from MobclickAgent, using the
 * subclass title: show and hide changes report page start and end, and resume and pause report
 * them only when the fragment is not hidden. A null title turns reporting off.
 */
package com.mirito.wtkt.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mirito.wtkt.R;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * One toast is reused, so a new message replaces the text of the last one rather than stacking
     * a second toast.
     */
    private Toast toast = null;
    private ProgressDialog progressDialog;
    /**
     * Set by onHiddenChanged, so onResume and onPause do not report a page that is hidden.
     */
    private boolean isHidden = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Data loading comes after view binding and before listeners, so subclasses can fill views
        // they have already found.
        initData();
        setListener();
    }

    protected abstract void initActivity();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 页面标题
     */
    protected abstract String getTitle();


    @Override
    public void onClick(View v) {
    }

    /**
     * 弹出Toast信息
     */
    public void showToast(String mText) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), mText, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setView(toast.getView());
            toast.setText(mText);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 显示进度框
     *
     * @param text
     * @param cancelable true：可以取消显示 false：不可取消显示
     */
    protected void showProgressDialog(String text, boolean cancelable) {
        // The dialog is created once and reused; its message and cancel setting are updated on
        // every call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(text);
        } else {
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(text);
        }
        // Showing only when not already visible lets repeated calls just change the text.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * 隐藏进度框
     */
    protected void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    /**
     * 显示错误提示对话框
     */
    protected void showMsgDialog(Context context, String text) {
        // The title comes from the error_toast string resource; the dialog has no buttons.
        new AlertDialog.Builder(context).setTitle(getString(R.string.error_toast)).setMessage(text).show();
    }

    /**
     * 显示和隐藏 通知友盟统计
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        // Hide and show through fragment transactions do not trigger onPause and onResume, so page
        // end and start are reported here.
        if (hidden) {
            if (getTitle() != null) {
                MobclickAgent.onPageEnd(getTitle());//统计页面
            }
        } else {
            if (getTitle() != null) {
                MobclickAgent.onPageStart(getTitle());//统计页面
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getTitle() != null && !isHidden) {
            MobclickAgent.onPageStart(getTitle());//统计页面
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getTitle() != null && !isHidden) {
            MobclickAgent.onPageEnd(getTitle());//统计页面
        }
    }
}
