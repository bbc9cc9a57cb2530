/*
 * Loads a page whose address and title come from the launching intent into a MyWebView added at
 * runtime, handing it the loading view, the error view and the retry button's container. The share
 * button becomes visible only after the web view calls its received listener. Tapping it builds a
 * plain-text send intent from the share content held on AppContext, or from the page title and
 * address when none is set. AppContext also carries a retry flag that is checked on resume.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.utils.WebUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.ShareContentBean;
import com.mirito.wtkt.view.MyWebView;

public class CommonWebViewActivity extends BaseActivity
{
	private static final String TAG = "CommonWebViewActivity";
	public static final String ExtraWebPath = "ExtraWebPath"; // intent extra
																// key 页面地址
	public static final String ExtraWebTitle = "ExtraWebTitle";// 页面title
	public static final String ISSHARE = "isShare";// 是否显示分享
	private LinearLayout mLLwebview;
	private MyWebView mWebView;
	private String mPath;
	private String mTitle;
	private LinearLayout mLlwebError, mLlLoading;
	private boolean isShare;
	private ImageView mIvShare;
	private LinearLayout mllShare;
	private AppContext mAppContext;

	@Override
	protected void initConentView()
	{
		setContentView(R.layout.activity_common_web);
	}

	@Override
	protected void initView()
	{
		mLlwebError = (LinearLayout) findViewById(R.id.ll_webview_error);
		mLLwebview = (LinearLayout) findViewById(R.id.ll_webview);
		mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mllShare = (LinearLayout) findViewById(R.id.ll_share);
		mIvShare = (ImageView) findViewById(R.id.iv_share);
	}

	@Override
	protected void initData()
	{
		mAppContext = (AppContext) getApplicationContext();
		// Clears share content left from an earlier page, so sharing falls back to this page's own
		// title and address unless new content is set.
		mAppContext.setShareContent(null);
		Intent intent = getIntent();
		mPath = intent.getStringExtra(ExtraWebPath);
		mTitle = intent.getStringExtra(ExtraWebTitle);
		// 设置WebView的布局
		mWebView = new MyWebView(mAppContext);
		mLLwebview.addView(mWebView);
		// addView has already given the web view default layout params, so getLayoutParams is not
		// null here and only the width and height are overridden.
		ViewGroup.LayoutParams layout = mWebView.getLayoutParams();
		layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mWebView.setLayoutParams(layout);
		mWebView.setOnReceivedListener(new MyWebView.OnReceivedListener()
		{

			@Override
			public void onReceived()
			{
				mIvShare.setVisibility(View.VISIBLE);
				// The share click listener is attached only here, so ll_share does nothing until
				// the page reports it was received.
				mllShare.setOnClickListener(CommonWebViewActivity.this);
			}
		});
		mWebView.setData(this, mLlwebError, mPath, mLlLoading);
		initNavigationBar(true, mTitle);
		configPlatforms();
	}

	@Override
	protected void setListener()
	{
		TextView mTvRetry = (TextView) findViewById(R.id.tv_retry);
		mTvRetry.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_retry:
			mWebView.refreshView(mPath);
			break;
		case R.id.ll_share:
			setShareContent();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads once when the flag is set, then clears it so the next resume does not reload
		// again.
		if (mAppContext.isWebNeedRetry())
		{
			mWebView.refreshView(mPath);
			mAppContext.setWebNeedRetry(false);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mWebView.destroy();
		mLLwebview.removeAllViews();
		// Leaving a page titled with the all_orders string refreshes the user info held by
		// AppContext.
		if (mTitle != null && mTitle.equals(getString(R.string.all_orders)))
		{
			mAppContext.reloadUserInfo();
		}
		mAppContext = null;
	}

	// 配置分享平台参数
	private void configPlatforms()
	{
		addWXPlatform();
		addQQQZonePlatform();
		addEmail();
		addSMS();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform()
	{

	}

	/** 添加QQ平台分享 **/
	private void addQQQZonePlatform()
	{

	}

	/** 添加邮件分享 **/
	private void addEmail()
	{

	}

	/** 添加短信平台分享 **/
	private void addSMS()
	{

	}

	private void setShareContent()
	{
		String title, content, targetUrl, imgUrl;
		ShareContentBean shareContent = mAppContext.getShareContent();
		if (shareContent != null)
		{
			title = shareContent.getShareTitle();
			content = shareContent.getShareContent();
			targetUrl = WebUtils.removeSignParam(shareContent
					.getShareUrlString());
			imgUrl = shareContent.getShareIconUrlString();
		} else
		{
			title = mTitle;
			content = getString(R.string.share_content);
			targetUrl = WebUtils.removeSignParam(mPath);
		}
		targetUrl = WebUtils.removeSignParam(targetUrl);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// Content "Course" and address "u" give "Course\nu"; with null content only the address is
		// sent.
		send.putExtra(Intent.EXTRA_TEXT, content == null ? targetUrl : content + "\n" + targetUrl);
		// The chooser uses the share title as its heading.
		startActivity(Intent.createChooser(send, title));
	}

	/**
	 * 初始化导航条
	 * 
	 * @param isShowBack
	 *            是否显示返回按钮
	 * @param title
	 *            标题
	 */
	private void initNavigationBar(boolean isShowBack, String title)
	{
		LinearLayout naviLayout = (LinearLayout) findViewById(R.id.navigation_bar);
		naviLayout.setBackgroundColor(ContextCompat.getColor(this,
				R.color.title_bg));
		if (naviLayout != null)
		{
			LinearLayout back_ll = (LinearLayout) findViewById(R.id.ll_back);
			back_ll.setVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
			back_ll.setOnClickListener(this);
			TextView title_tv = (TextView) findViewById(R.id.tv_title);
			title_tv.setText(title);
		}
	}

}
