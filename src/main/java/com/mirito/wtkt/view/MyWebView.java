package com.mirito.wtkt.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirito.utils.DeviceInfoUtil;
import com.mirito.utils.LogUtil;
import com.mirito.utils.WebUtils;
import com.mirito.wtkt.ApplyActivity;
import com.mirito.wtkt.BaikeActivity;
import com.mirito.wtkt.BankCardYibaoMyActivity;
import com.mirito.wtkt.BaseActivity;
import com.mirito.wtkt.CommonWebViewActivity;
import com.mirito.wtkt.LoginActivity;
import com.mirito.wtkt.NewTotalVerifyActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.RechargeYibaoActivity;
import com.mirito.wtkt.RegistActivity;
import com.mirito.wtkt.RepaymentMyActivity;
import com.mirito.wtkt.TotalVerifyActivity;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.ShareContentBean;
import com.mirito.wtkt.bean.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyWebView extends WebView{

	private AppContext mAppContext;
	public String TAG="MyWebView";
	private BaseActivity mActivity;
	private View errorView;
	/**
	 * The page URL after signing or stripping; the retry command reloads it and isSameHostAsPage
	 * compares link hosts against it.
	 */
	private String url;
	private static final String SHARECONTENT = "shareContent";
	private static final String REPAYSUCCESS = "repaySuccess";
	private static final String ORDERSTATECHANGED = "orderStateChanged";
	private FundWebViewClient webViewClient;
	/**
	 * Set by onReceivedError for URLs that do not start with wvjbscheme and cleared at each
	 * onPageStarted, so onPageFinished can show the error view for the load that just ended.
	 */
	private boolean mError = false;
	private View loadingView;

	/**
	 * Takes the application context, not an activity, so the activity used for starting screens
	 * and showing toasts only arrives later through setData.
	 */
	public MyWebView(AppContext app) {
		super(app);
		this.mAppContext=app;
		initWebView();
	}

	private void initWebView() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);// 支持js
		
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setDomStorageEnabled(true);// 本地存储

		// new一个新的ua
		String ol_UA = settings.getUserAgentString();

		// Appends a marker and the app version to the default user agent, e.g. version 2.3 gives
		// "<default UA> hz1118/V2.3", so every request header carries the app version.
		settings.setUserAgentString(ol_UA + " "
				+ "hz1118/V" 
				+ DeviceInfoUtil.getAppVersion(mAppContext));
		// The bridge client registers its JavaScript handler in its own constructor, so it is
		// built with this view as its target.
		setWebViewClient(new FundWebViewClient(this));
		setWebChromeClient(new WebChromeClient());
	}
	
	//判断是否webview在超时时间没有读取完毕，如果是，就停止加载。
	private void checkTimeout(){
		// Runs 20 s after loadToUrl. A page below 80% progress by then is treated as failed: the
		// page is hidden, the error view shown and loading stopped. A page at 80 or more is left
		// alone even if it has not finished.
		if (getProgress() < 80) {
			setVisibility(View.GONE);
			if (errorView != null)
			errorView.setVisibility(View.VISIBLE);
			stopLoading();
		}
	}
	
	/**
	 * Uses the same signing rule as setData but keeps the current activity and views; the log
	 * prints the argument as passed, not the signed URL.
	 */
	public void refreshView(String url)
	{
		this.url = url;
		if(mAppContext.isLoggedIn())
		{
			// Logged in, WebUtils adds the sign parameter; logged out, it is removed, so a URL
			// signed before logout is not loaded signed.
			this.url = WebUtils.addSignParam(mAppContext, url);
		}else
		{
			this.url = WebUtils.removeSignParam(url);
		}
		LogUtil.e(TAG, "刷新新的url = " + url);
		loadToUrl();
	}

	public void setData(BaseActivity activity,View view,String url,View loadingView)
	{
		this.mActivity=activity;
		this.errorView = view;
		this.loadingView = loadingView;
		this.url = url;
		if(mAppContext.isLoggedIn())
		{
			this.url = WebUtils.addSignParam(mAppContext, url);
		}else
		{
			this.url = WebUtils.removeSignParam(url);
		}
		LogUtil.i(TAG, url);
		loadToUrl();
	}

	 private static final int LOAD_TIMEOUT = 20000;
	/**
	 * An empty url does nothing. Each call posts its own timeout check, so two loads within 20 s
	 * schedule two checks. new Handler() binds to the calling thread's looper, so this must run on
	 * a thread that has one.
	 */
	private void loadToUrl() {
		if(!TextUtils.isEmpty(url)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					checkTimeout();
				}
			}, LOAD_TIMEOUT);
			LogUtil.e(TAG, "loadToUrl======= => " + url);
			loadUrl(url);
		}
	}

	private boolean isSameHostAsPage(String target) {
		if (TextUtils.isEmpty(target) || TextUtils.isEmpty(url)) {
			return false;
		}
		String targetHost = Uri.parse(target).getHost();
		String pageHost = Uri.parse(url).getHost();
		return targetHost != null && pageHost != null && targetHost.equalsIgnoreCase(pageHost);
	}

	private void applyStart(String agencyId,String agencyName)
	{
		LogUtil.e(TAG, "agencyId===>" + agencyId);
		LogUtil.e(TAG, "agencyName===>" + agencyName);

		// The name is checked before the id, so with both missing only the name prompt shows; an
		// id of "0" counts as missing.
		if(TextUtils.isEmpty(agencyName)) {
			mActivity.showToast("请输入机构简称");
			return;
		}
		if(TextUtils.isEmpty(agencyId) || "0".equals(agencyId)) {
			mActivity.showToast("请输入正确的机构名称");
			return;
		}
		// Not logged in leads to login; logged in but unverified leads to a verification screen
		// chosen by isUseDormeNix; an overdue bill leads to repayment; only otherwise does the
		// apply screen open.
		if(!mAppContext.isLoggedIn()){
			Intent intent=new Intent(mActivity,LoginActivity.class);
			mActivity.startActivity(intent);
		}else{
			UserInfo _user=mAppContext.getUserInfo();
			if(_user==null){
				mActivity.showToast("重新登陆");
			}else{
				if(!_user.isIdentifyVerification())
				{
					mActivity.showToast("先实名认证");
					if (mAppContext.getUserInfo().isUseDormeNix())
					{
						Intent i = new Intent(mActivity,TotalVerifyActivity.class);
						i.putExtra(mAppContext.IDENDITY_VERIFICATION_STATE, 0);
						mActivity.startActivity(i);
					}else
					{
						Intent i = new Intent(mActivity,NewTotalVerifyActivity.class);
						i.putExtra(mAppContext.IDENDITY_VERIFICATION_STATE, 0);
						mActivity.startActivity(i);
					}
				}else
				{
					if(_user.isHasOverdueBill()){
						mActivity.showToast("存在逾期账单，无法重新申请！");
						Intent i2=new Intent(mActivity,RepaymentMyActivity.class);
						mActivity.startActivity(i2);
					}else{
						Intent i2=new Intent(mActivity,ApplyActivity.class);
						// agencyId must be numeric here, since Long.parseLong throws on any other
						// text.
						i2.putExtra(AppContext.AGENC_ID, Long.parseLong(agencyId));
						i2.putExtra(AppContext.AGENC_NAME, agencyName);
						mActivity.startActivity(i2);
					}
				}
			}
		}
	}

	public class FundWebViewClient extends WVJBWebViewClient{

		private Uri mUri;

		public FundWebViewClient(WebView webView) {
			super(webView);

			// Bridge messages arrive as Object and are cast to JSONObject before parsing; the
			// response callback is not called.
			registerHandler("JsToNativeHandler", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					JSONObject datore = (JSONObject)data;
					pasreJSON(datore);
				}
			});
			// Sends a fixed JSON string to the page's NativeToJsHandler while the client is built;
			// any reply is ignored.
			callHandler("NativeToJsHandler", "{\"foo\":\"before ready\" }", new WVJBResponseCallback() {
				@Override
				public void callback(Object data) {

				}
			});
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			LogUtil.e(TAG, "url => " + url);
			// mailto:, geo: and tel: links are handed to the system with ACTION_VIEW. A failure to
			// start, such as no app for the scheme, is caught and logged, and the WebView never
			// loads these links.
			if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") ) {
				Intent intent;
				try {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mActivity.startActivity(intent);
				} catch (Exception e) {
					LogUtil.e(TAG, e);
				}

				return true;
			} else if(url.startsWith("app://")){
				mUri = Uri.parse(url);
				String host = mUri.getHost();
				if("browser".equals(host)){
					String publish = mUri.getQueryParameter("url");
					String title = mUri.getQueryParameter("title");
					String browserurl;
					if(mAppContext.isLoggedIn() && isSameHostAsPage(publish))
					{
						 browserurl = WebUtils.addSignParam(mAppContext, publish);
					}else
					{
						 browserurl = WebUtils.removeSignParam(publish);
					}
					Intent i2 = new Intent(mActivity, CommonWebViewActivity.class);
					i2.putExtra("ExtraWebPath", browserurl);
					i2.putExtra("ExtraWebTitle", title);
					mActivity.startActivity(i2);
				}
				else if ("retry".equals(host))
				{
					// Reloads the stored URL directly, so unlike loadToUrl no new timeout check is
					// scheduled.
					MyWebView.this.loadUrl(MyWebView.this.url);
				}
				else if("register".equals(host)){
					if(mAppContext.isLoggedIn()){
						Toast.makeText(mAppContext,"已经登录，请安全退出后注册！", Toast.LENGTH_SHORT).show();
					}else{
						Intent i2 = new Intent(mActivity, RegistActivity.class);
						mActivity.startActivity(i2);
					}
				}else if ("apply".equals(host))   //申请贷款
				{
					String id = mUri.getQueryParameter("agencyId");
					String name = mUri.getQueryParameter("agencyName");

					applyStart(id, name);
				}
				else if("baike".equals(host)){
					Intent i2 = new Intent(mActivity, BaikeActivity.class);
					mActivity.startActivity(i2);
				}
				else if("introduction".equals(host)){
					Intent i2 = new Intent(mActivity, CommonWebViewActivity.class);
					i2.putExtra("ExtraWebPath", "http://203.0.113.10:19780/h5/baike.html");
					i2.putExtra("ExtraWebTitle", mActivity.getString(R.string.introduction));
					mActivity.startActivity(i2);
				}
				else if("bankList".equals(host)){
					if(!mAppContext.isLoggedIn()){
						Intent i2 = new Intent(mActivity,LoginActivity.class);
						mActivity.startActivity(i2);
					}else
					{
						UserInfo _user = mAppContext.getUserInfo();
						if(_user == null){
							mActivity.showToast("重新登陆");
						}else
						{
							// With isUseDormeNix set, the bank card list opens; otherwise the
							// verification flow opens with verifyPage 0.
							if (mAppContext.getUserInfo().isUseDormeNix())
							{
								Intent i2 = new Intent(mActivity,BankCardYibaoMyActivity.class);
								mActivity.startActivity(i2);
							}else
							{
								Intent i = new Intent(mActivity,NewTotalVerifyActivity.class);
								i.putExtra("verifyPage", 0);
								mActivity.startActivity(i);
							}
						}
					}

				}else if ("authentication".equals(host))
				{
					if(!mAppContext.isLoggedIn()){
						Intent i2 = new Intent(mActivity,LoginActivity.class);
						mActivity.startActivity(i2);
					}else
					{
						UserInfo _user = mAppContext.getUserInfo();
						if(_user == null) {
							mActivity.showToast("重新登陆");
							Intent i2 = new Intent(mActivity,LoginActivity.class);
							mActivity.startActivity(i2);
						}else
						{
							// Sets the app-wide retry flag before leaving for verification; the
							// close, login and resetPwd commands set it as well.
							mAppContext.setWebNeedRetry(true);

							if (mAppContext.getUserInfo().isUseDormeNix()){
								Intent i2 = new Intent(mActivity,TotalVerifyActivity.class);
								mActivity.startActivity(i2);
							}else
							{
								Intent i = new Intent(mActivity,NewTotalVerifyActivity.class);
								mActivity.startActivity(i);
							}
						}
					}
				}else if("recharge".equals(host)){ //充值
					Intent i2;
					if(!mAppContext.isLoggedIn()){
						i2=new Intent(mActivity,LoginActivity.class);
						mActivity.startActivity(i2);
					}else{
						UserInfo _user=mAppContext.getUserInfo();
						if(_user == null)
						{
							mActivity.showToast("重新登陆");
							i2=new Intent(mActivity,LoginActivity.class);
							mActivity.startActivity(i2);
						}else
						{
							if(_user.isBindCard()){
								// repayAmount must be present and numeric, since Float.parseFloat
								// throws on null or bad text; recharge state 2 is passed along
								// unchanged.
								String repayAmount = mUri.getQueryParameter("repayAmount");
								i2=new Intent(mActivity,RechargeYibaoActivity.class);
								i2.putExtra(mAppContext.PAY_AMOUNT, Float.parseFloat(repayAmount));
								i2.putExtra(mAppContext.RECHARGE_STATE, 2);
								mActivity.startActivity(i2);
							}else
							{
								if (mAppContext.getUserInfo().isUseDormeNix())
								{
									i2=new Intent(mActivity,TotalVerifyActivity.class);
									mActivity.startActivity(i2);
								}else
								{
									i2=new Intent(mActivity,NewTotalVerifyActivity.class);
									mActivity.startActivity(i2);
								}
							}
						}
					}
				}
				else if("home".equals(host))   //返回首页
				{
					// Finds the first activity whose simple class name is MainActivity, then
					// finishes and removes every activity above it, newest first, so removals do
					// not shift indexes still to be visited. For example, [Main, A, B] gives index
					// 0 and finishes B, then A. With no MainActivity, index equals the size and
					// nothing is finished.
					ArrayList<Activity> actList = (ArrayList<Activity>) mAppContext.getActivities();
					mAppContext.setToHome(true);
					int index = 0;
					for(Activity activity : actList) {
						if(activity.getClass().getSimpleName().equals("MainActivity")) {
							break;
						}
						index ++;
					}
					for(int iter = actList.size() - 1; iter > index; iter --) {
						Activity temp = actList.get(iter);
						temp.finish();
						actList.remove(iter);
					}
				}else if("placeOrderSuccess".equals(host))   //申请成功
				{
					// Same unwinding to MainActivity as the home command, but it first sets the
					// flag to go to the user's own section and reloads user info.
					ArrayList<Activity> actList = (ArrayList<Activity>) mAppContext.getActivities();
					mAppContext.setToMy(true);
					mAppContext.reloadUserInfo();

					int index = 0;
					for(Activity activity : actList) {
						if(activity.getClass().getSimpleName().equals("MainActivity")) {
							break;
						}
						index ++;
					}
					for(int iter = actList.size() - 1; iter > index; iter --) {
						Activity temp = actList.get(iter);
						temp.finish();
						actList.remove(iter);
					}
				}
				else if ("close".equals(host))    //关闭页面就是直接返回上一页
				{
					mAppContext.setWebNeedRetry(true);
					mActivity.finish();
				}else if ("login".equals(host)) //从h5跳转登陆
				{
					Intent i2 = new Intent(mActivity,LoginActivity.class);
					mActivity.startActivity(i2);
					mAppContext.setWebNeedRetry(true);
				}else if ("resetPwd".equals(host))  //重置密码
				{
					// Stores the newValue parameter, which may be null, as the cached login
					// password before the page closes; with no user info, only the flag and the
					// close remain.
					String pwd = mUri.getQueryParameter("newValue");
					UserInfo _user=mAppContext.getUserInfo();
					if (_user != null) {
						_user.setLoginPwd(pwd);
					}
					mAppContext.setWebNeedRetry(true);
					mActivity.finish();
				}
				return true;
			}
			else
			{
				// Plain page URLs are left to the bridge base class to decide.
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtil.e(TAG, "WEBVIEW.....onPageStarted=======");
			// The loading view and the page are shown only once setData has supplied an activity,
			// while the error view is hidden either way.
			if (mActivity != null)
			{
				if (loadingView != null)
				loadingView.setVisibility(View.VISIBLE);
				setVisibility(View.VISIBLE);
			}
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			mError = false;
			// Network images are blocked while the page loads and unblocked in onPageFinished.
			getSettings().setBlockNetworkImage(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (mActivity != null) {

				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
			// The page itself was already hidden in onReceivedError; here the error view is shown
			// again once loading ends.
			if (mError) {
				if (errorView != null)
					errorView.setVisibility(View.VISIBLE);
			}
			getSettings().setBlockNetworkImage(false);

			LogUtil.e(TAG, "WEBVIEW.....onPageFinished=======");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Errors on URLs starting with wvjbscheme do not count as page failures: the page
			// stays visible, the error view is hidden and mError is left unchanged.
			if (!failingUrl.startsWith("wvjbscheme")) {
				setVisibility(View.GONE);
				if (loadingView != null)
				loadingView.setVisibility(View.GONE);
				if (errorView != null)
					errorView.setVisibility(View.VISIBLE);
				mError = true;
			} else {
				if (errorView != null)
					errorView.setVisibility(View.GONE);
			}
			LogUtil.e(TAG, "failingUrl: " + failingUrl);
		}
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LogUtil.i(TAG,"WEBVIEW.....newProgress=======" + newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Logs each console message with its line number; returning true marks it as handled.
			Log.d(TAG, "onConsoleMessage:" + consoleMessage.message() + ":"
					+ consoleMessage.lineNumber());
			return true;
		}
	}

	@Override
	public void destroy() {
		// Blanks the page and clears the cache before dropping references, and calls the platform
		// destroy last.
		loadUrl("about:blank");
		clearCache(true);
		removeAllViews();
		mActivity = null;
		mAppContext = null;
		errorView = null;
		super.destroy();
	}

	/**
	 * Reads "operation". shareContent posts message 1 to the handler, parses the "content" object
	 * with the app's Gson, stores the bean and starts loading its icon; "content" must be present,
	 * since its toString is called. repaySuccess reloads user info. orderStateChanged and any
	 * other value do nothing.
	 */
	protected void pasreJSON(JSONObject jsonObject) {

		String operation = jsonObject.optString("operation");
		LogUtil.i(TAG, operation);
		if(SHARECONTENT.equals(operation)){
			handler.sendEmptyMessage(1);
			JSONObject sonObject = jsonObject.optJSONObject("content");

			ShareContentBean content = mAppContext.mGson.fromJson(sonObject.toString(), ShareContentBean.class);
			mAppContext.setShareContent(content);
			loginImage(content.getShareIconUrlString());
		}
		else if(REPAYSUCCESS.equals(operation)){
			mAppContext.reloadUserInfo();
		}else if(ORDERSTATECHANGED.equals(operation)){
		}
	}

	/**
	 * Built with the view, so it uses the constructing thread's looper. Message 1 calls the
	 * received listener, which must be set by the time the message is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				mOnReceivedListener.onReceived();
		};
	};

	/**
	 * Loads the icon with UniversalImageLoader. When it arrives, the bitmap is attached to
	 * whatever share content the app holds at that moment; on failure or cancel no bitmap is set.
	 */
	public void loginImage(String url) {
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (mAppContext.getShareContent() != null)
					mAppContext.getShareContent().setImgBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
	private OnReceivedListener mOnReceivedListener;

	public void setOnReceivedListener(OnReceivedListener mOnReceivedListener) {
		this.mOnReceivedListener = mOnReceivedListener;
	}
	public interface OnReceivedListener {
		void onReceived();
	}
}
