/*
 * Shows a fixed discovery web page inside a MyWebView that is created in code, under a title bar
 * without a back icon. initView finds the container, error and loading panels and fills in the
 * title bar. initData creates the web view, adds it to the container, and hands it the host
 * activity, both panels and the page address. The retry text reloads the same address, and
 * onDestroyView destroys the web view and empties the container.
 */
package com.mirito.wtkt.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirito.wtkt.MainActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.view.MyWebView;

/**
 * Description：发现页
 */
public class DiscoverFragment extends BaseFragment {

    private MainActivity mActivity;
    private View contentView;
    private AppContext mAppContext;
    private LinearLayout mLLwebview;
    private MyWebView mWebView;
    private LinearLayout mLlwebError;
    private LinearLayout mLlLoading;

    /**
     * Takes no arguments, so the fragment needs no saved state to be rebuilt by the system.
     */
    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_webview, container, false);
        return contentView;
    }

    @Override
    protected void initActivity() {
        // The host must be a MainActivity, and the application an AppContext, or these casts
        // throw.
        mActivity = (MainActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
    }

    @Override
    protected void initView() {
        mLLwebview = (LinearLayout) contentView.findViewById(R.id.ll_confirm_webview);
        mLlwebError = (LinearLayout) contentView.findViewById(R.id.ll_webview_error);
        mLlLoading = (LinearLayout) contentView.findViewById(R.id.ll_loading);
        // 初始化标题
        initTitleBar(false,getString(R.string.discover),null);
    }

    @Override
    protected void initData() {

        // 调用信息
        mWebView = new MyWebView((AppContext) mActivity.getApplicationContext());
        // The web view is built from the application context and added to the container at
        // runtime, which is why onDestroyView has to remove it again.
        mLLwebview.addView(mWebView);
        // The error and loading panels are handed over with the page address, so MyWebView
        // controls their visibility while it loads.
        mWebView.setData(mActivity, mLlwebError, "http://203.0.113.10:19780/mdiscovery.html",mLlLoading);
        // 隐藏滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void setListener() {
        // The retry view is looked up here rather than in initView, which works only because
        // contentView is already set by onCreateView.
        TextView mTvRetry = (TextView) contentView.findViewById(R.id.tv_retry);
        mTvRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_retry) {
            // Reloads the same address that initData first loaded.
            mWebView.refreshView("http://203.0.113.10:19780/mdiscovery.html");
        }
    }

    @Override
    protected String getTitle() {
        // Returns "DiscoverFragment", the runtime class's simple name.
        return this.getClass().getSimpleName();
    }


    /**
     * 初始化标题栏
     * @param displayBack 是否显示返回图标
     * @param title 标题
     * @param accessoryTitle accessoryTitle不为null的时候, 显示该按钮
     */
    protected void initTitleBar(boolean displayBack, String title, String accessoryTitle){
        // 标题
        RelativeLayout rl_title_main = (RelativeLayout) contentView.findViewById(R.id.rl_title);
        // Reveals the title bar inside this fragment's layout and paints it with the title_bg
        // colour.
        rl_title_main.setVisibility(View.VISIBLE);
        rl_title_main.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.title_bg));


        // 标题左边
        RelativeLayout rl_title_left = (RelativeLayout) contentView.findViewById(R.id.rl_title_left);
        // INVISIBLE hides the left area but keeps its space in the layout, unlike GONE.
        rl_title_left.setVisibility(displayBack ? View.VISIBLE : View.INVISIBLE);
        // Clicks on the left area and on the right text go to onClick, which reacts only to
        // tv_retry, so here they do nothing.
        rl_title_left.setOnClickListener(this);



        // 标题内容
        TextView tv_title_content = (TextView) contentView.findViewById(R.id.tv_title_content);
        tv_title_content.setText(title);

        // 标题右边
        TextView tv_title_right = (TextView) contentView.findViewById(R.id.tv_title_right);
        // A null accessoryTitle removes the right text with GONE. This fragment passes null.
        tv_title_right.setVisibility(accessoryTitle == null ? View.GONE : View.VISIBLE);
        tv_title_right.setText(accessoryTitle);
        tv_title_right.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed first, then taken out of the container, before the base class
        // tears down the view.
        mWebView.destroy();
        mLLwebview.removeAllViews();
        super.onDestroyView();
    }

}
