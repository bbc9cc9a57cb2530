/*
 * Shows a list of common questions fetched from the service. initData starts a signed POST
 * request. Its success callback passes the JSON reply to showView, which turns each entry of
 * helps.page into a QuestionBean using the application's shared Gson and binds the list to the
 * ListView through a new adapter. Network errors are only logged.
 */
package com.mirito.wtkt;

import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.adapter.CommonQuestionListAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.QuestionBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaikeActivity extends BaseActivity{
private static final String TAG = "BaikeActivity";
	private ListView mLvQuestions;
	private AppContext mAppContext;
	private CommonQuestionListAdapter mCommonQuestionListAdapter;
	private ArrayList<QuestionBean> questions;
	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_baike);
	}

	@Override
	protected void initView() {
		initTitleBar(true, getString(R.string.platform_stats_encyclopedias), null);
		mLvQuestions = (ListView) findViewById(R.id.lv_question_list);
	}

	
	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		// The application context must be set before the request goes out, because showView reads
		// its Gson instance when the reply arrives.
		mAppContext = (AppContext) getApplicationContext();
		getQuestionDataNet();
	}
	/**
	 * Expects a reply shaped like {"helps": {"page": [...]}}; if either key is missing, no adapter
	 * is set and the list shows nothing.
	 */
	protected void showView(JSONObject response) {
		questions = new ArrayList<QuestionBean>();
		try {
			 JSONObject helps = response.optJSONObject("helps");
			 JSONArray jsonArray = helps == null ? null : helps.optJSONArray("page");
			 if (jsonArray!=null) {
				 int count = jsonArray.length() ;
				    for (int i = 0; i < count; i++)
				    {       
				        // Each element is turned back into a string and parsed by Gson. A
				        // malformed element throws JsonSyntaxException, which ends the loop before
				        // the adapter is created, so no question is shown.
				        QuestionBean questionBean = mAppContext.mGson.fromJson(jsonArray.get(i).toString(), QuestionBean.class); 
				        questions.add(questionBean);
				    }
				    mCommonQuestionListAdapter = new CommonQuestionListAdapter(this, questions);
					mLvQuestions.setAdapter(mCommonQuestionListAdapter);
				}
		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	
	private void getQuestionDataNet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("opt", NetAddressUtils.GET_QUESTION_OPT);// 操作指令
		// The sign is computed over the map before the sign key is added, so it covers only the
		// opt value.
		params.put("sign", NetAddressUtils.getSign(params));
		JSONObject jsonObject = new JSONObject(params);
		
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i(TAG, "======获取常见问题==========="+response);
						showView(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "======获取常见问题=====失败===网络错误=="+error.getMessage());
					}
				});
		// Caching is off, so each opening asks the server again.
		request.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(request);
	}
}
