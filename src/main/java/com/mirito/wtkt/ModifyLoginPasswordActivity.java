/*
 * Lets a logged-in user change their login password. A tap on the confirm view runs dealPassword,
 * which checks the three inputs in order and stores them in fields that modifyPasswordConfirm then
 * reads to build a signed request. On success the user is logged out locally, the main screen is
 * told to switch to page index 2, and the activity opens MainActivity and finishes. A server
 * failure shows its msg text, and a network error shows a toast.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改登录密码页面
 * @className ModifyLoginPasswordActivity
 *
 */
public class ModifyLoginPasswordActivity extends BaseActivity {
	private static final String TAG = "ModifyPasswordActivity";

	/**
	 * 用户旧登录密码输入框
	 */
	private EditText mEtOldPassword;
	/**
	 * 用户新登录密码输入框
	 */
	private EditText mEtNewPassword;
	/**
	 * 用户新登录确认密码输入框
	 */
	private EditText mEtConfirmPassword;

	/**
	 * 用户ID
	 */
	private String userId;

	private AppContext mAppContext;

	/**
	 * Filled by dealPassword and read by modifyPasswordConfirm, which runs only after all checks
	 * pass, so the request always uses checked values.
	 */
	private String passwordOld;
	private String passwordNew;
	private String passwordConfirm;

	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_modify_login_password);
	}

	@Override
	protected void initView() {
		initTitleBar(true,getString(R.string.modify_login_password),null);

		mEtOldPassword = (EditText) findViewById(R.id.ext_modify_login_old_password);
		mEtNewPassword = (EditText) findViewById(R.id.ext_modify_login_new_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.ext_modify_cofirm_login_password);
	}

	@Override
	protected void initData() {

		mAppContext = (AppContext) getApplicationContext();
	}

	@Override
	protected void setListener() {
		((TextView)findViewById(R.id.tv_modify_login_password_confirm)).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		case R.id.tv_modify_login_password_confirm:
			dealPassword();
			break;
		default:
			break;
		}
	}



	/**
	 * Each field must be 6 to 20 characters long and contain no space, checked in the order old,
	 * new, confirm; the first failure shows a toast and stops. For example, a 5-character old
	 * password stops at the first check, and "abc 1234" passes the length check but fails the
	 * space check.
	 */
	private void dealPassword() {

		//原密码
		passwordOld = mEtOldPassword.getText().toString();
		if(passwordOld.length()<6||passwordOld.length()>20){
			showToast("密码格式不正确");
			return ;
		}
		if(passwordOld.contains(" ")){
			showToast("密码不含空格");
			return ;
		}

		//新密码
		passwordNew = mEtNewPassword.getText().toString();
		if(passwordNew.length()<6||passwordNew.length()>20){
			showToast("密码格式不正确");
			return ;
		}
		if(passwordNew.contains(" ")){
			showToast("密码不含空格");
			return ;
		}

		//确认密码
		passwordConfirm = mEtConfirmPassword.getText().toString();
		if(passwordConfirm.length()<6||passwordConfirm.length()>20){
			showToast("密码格式不正确");
			return ;
		}
		if(passwordConfirm.contains(" ")){
			showToast("密码不含空格");
			return ;
		}

		// Only the new and confirm values must match, and this runs after all three passed the
		// format checks.
		if(!passwordNew.equals(passwordConfirm)){
			showToast("两次输入的密码不一样");
			return ;
		}

		modifyPasswordConfirm();

	}

	private void modifyPasswordConfirm() {

		//判断用户是否登录
		UserInfo userInfo = mAppContext.getUserInfo();
		// Null user info is treated as not logged in, and nothing is sent.
		if (userInfo != null) {
			userId = userInfo.getUserId();
		} else {
			showToast("请重新登录");
			return;
		}

		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the window that holds the old-password field before the
		// progress dialog appears.
		imm.hideSoftInputFromWindow(mEtOldPassword.getWindowToken(), 0);

		showProgressDialog(getString(R.string.send_net_data),false);

		//开始进行请求
		Map<String,Object> map = new HashMap<>();
		map.put("opt",NetAddressUtils.MODIFY_PASSWORD_OPT);
		map.put("user_id",userId);
		map.put("oldloginpwd",passwordOld);
		map.put("newloginpwd",passwordNew);
		// Signed last, over the opt code, user id and both passwords already in the map.
		map.put("sign",NetAddressUtils.getSign(map));
		JSONObject jsonObject =new JSONObject(map);

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i(TAG, "=====修改登录密码====>" + response);
						closeProgressDialog();
						if(response.optInt(NetAddressUtils.ERROR)==NetAddressUtils.SUCCESSCODE){

							showToast("修改成功，请重新登录");
							// Login state and user are cleared before the broadcast is sent and
							// MainActivity is started, so both happen after the local logout.
							mAppContext.setLoginIn(false);
							mAppContext.setUser(null);
							Intent recommendIntent = new Intent(mAppContext.MAIN_PAGE_CHANGE);
							// The MAIN_PAGE extra tells receivers of MAIN_PAGE_CHANGE which page
							// index to show, here 2.
							recommendIntent.putExtra(mAppContext.MAIN_PAGE, 2);
							sendBroadcast(recommendIntent);

							Intent intent = new Intent(ModifyLoginPasswordActivity.this,MainActivity.class);
							startActivity(intent);
							finish();

						}else{
							// Any non-success code shows the server's msg text in a dialog, and
							// the user stays on this screen.
							showMsgDialog(response.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG,"=====修改登录密码===网络错误=>"+error.getMessage());
				closeProgressDialog();
				showToast(getString(R.string.net_error));
			}
		});
		request.setShouldCache(false);//不要缓存
		VolleyUtil.mRequestQueue.add(request);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
