/*
 * Base class for fragments held in a ViewPager, with the same setup order and dialog helpers as
 * BaseFragment. Page analytics follow setUserVisibleHint instead of resume and pause: page start
 * is reported when the page becomes visible to the user and page end when it leaves. isCreated
 * drops hints that arrive before onCreate, and isEnd stops a second page end without a start in
 * between.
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
 * 可以分页的Fragment基类(ViewPager->Fragment)
 */
public abstract class BaseFragmentPage extends Fragment implements View.OnClickListener {
    private static final String TAG = "BaseFragmentPage";
    private Toast toast = null;
    private ProgressDialog progressDialog;
    /**
     * Set in onCreate before initActivity; setUserVisibleHint returns early until then.
     */
    private boolean isCreated = false;
    /**
     * Set when page end is reported and cleared on page start, so a repeated invisible hint sends
     * no second end.
     */
    private boolean isEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        initActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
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
        // Message and cancel setting apply only when the dialog is first created; later calls show
        // it again with the first message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(text);
        }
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
        new AlertDialog.Builder(context).setTitle(getString(R.string.error_toast)).setMessage(text).show();
    }

    /**
     * 控制fragment的生命周期，比如viewpages:实现记录当前页面的停留时间
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hints that arrive before onCreate are dropped, so the first visible page may go
        // unreported if its hint came early.
        if (!isCreated) {
            return;
        } else {
            if (isVisibleToUser) {
                if (getTitle() != null) {
                    MobclickAgent.onPageStart(getTitle());//统计页面
                    isEnd = false;
                }
            } else {
                if (getTitle() != null && !isEnd) {
                    MobclickAgent.onPageEnd(getTitle());
                    isEnd = true;
                }
            }
        }
    }

}
