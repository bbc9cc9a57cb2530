/*
 * Shows a fixed banner page inside a web view placed in the main screen. initData creates the web
 * view, adds it to its container and hands it the error and default images. If the host calls
 * setContainer before initData runs, touches on the web view stop the surrounding pull layout and
 * scroll view from taking the gesture. refreshView reloads the page once initData has run.
 */
package com.mirito.wtkt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mirito.wtkt.MainActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.view.MyWebView;

/**
 * banner 内嵌WEBVIEW
 */
public class BannerFragment extends BaseFragment {
    private MyWebView mWebView;
    private MainActivity mActivity;
    private View contentView;
    private LinearLayout mLLwebview;
    private ImageView mIvDefault;
    private ImageView mIvRrror;
    /**
     * Stays null unless setContainer is called; that decides whether initData installs the touch
     * listener.
     */
    private PullToRefreshLayout mRlContainer;
    private ScrollView mScrollView;

    public static BannerFragment newInstance() {
        return new BannerFragment();
    }

    @Override
    protected String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void initActivity() {
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_banner, container, false);
        return contentView;
    }

    @Override
    protected void initView() {
        mLLwebview = (LinearLayout) contentView.findViewById(R.id.ll_webview);
        mIvDefault = (ImageView) contentView.findViewById(R.id.iv_default);
        mIvRrror = (ImageView) contentView.findViewById(R.id.iv_error);
    }

    @Override
    protected void initData() {
        // The web view is built in code from the application context and added to the layout, not
        // inflated from XML.
        mWebView = new MyWebView((AppContext) mActivity.getApplicationContext());
        mLLwebview.addView(mWebView);
        mWebView.setData(mActivity, mIvRrror, "http://203.0.113.10:19780/appBanner.html", mIvDefault);

        // Only checks the pull layout; setContainer sets it together with the scroll view.
        if (mRlContainer != null) {
            mWebView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While a gesture is under way both parents are told not to intercept, so the
                    // web view keeps horizontal swipes; lifting the finger gives interception back
                    // to them.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mRlContainer.setDisallowInterceptTouchEvent(false);
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                    } else {
                        mRlContainer.setDisallowInterceptTouchEvent(true);
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    // Returning false lets the web view handle the event itself as well.
                    return false;
                }
            });
        }
    }

    public void setContainer(PullToRefreshLayout rlContainer, ScrollView scrollView) {
        mRlContainer = rlContainer;
        mScrollView = scrollView;
    }

    @Override
    protected void setListener() {

    }

    public void refreshView() {
        // Needs initData to have run first, because the web view is only created there.
        mWebView.reload();
    }
}
