/*
 * Shows a fixed web page in a MyWebView, which initData creates with the application context and
 * adds to the layout's container. setData receives the error and loading views along with the URL.
 * The retry button reloads the same URL through refreshView. onDestroyView destroys the web view
 * before the fragment's view is torn down.
 */
package com.mirito.wtkt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mirito.wtkt.BaseActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.view.MyWebView;

/**
 * 平台简介（网页）
 */
public class SynopsisFragment extends BaseFragmentPage {
    private static final String URL = "http://203.0.113.10:19780/h5/baike.html";
    private BaseActivity mActivity;
    private View contentView;
    private MyWebView mWebView;

    public static SynopsisFragment newInstance() {
        return new SynopsisFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_webview, container, false);
        return contentView;
    }

    @Override
    protected String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void initActivity() {
        // The cast requires the host to be a BaseActivity.
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        mWebView = new MyWebView((AppContext) mActivity.getApplicationContext());
        ((LinearLayout) contentView.findViewById(R.id.ll_confirm_webview)).addView(mWebView);
        mWebView.setData(mActivity, contentView.findViewById(R.id.ll_webview_error), URL,
                contentView.findViewById(R.id.ll_loading));
    }

    @Override
    protected void setListener() {
        contentView.findViewById(R.id.tv_retry).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_retry) {
            // Reloads the same constant URL that initData loaded.
            mWebView.refreshView(URL);
        }
    }

    @Override
    public void onDestroyView() {
        // mWebView is assigned only in initData, so this relies on initData having run for this
        // view.
        mWebView.destroy();
        super.onDestroyView();
    }
}
