/*
 * Displays one message passed in by MessageCenterActivity and tells the server it was read if it
 * is still unread. initData formats the date, sets the title and loads the HTML body into the
 * WebView after changeImgWidth stretches every image to the page width. For a message with a
 * non-zero id whose status is the unread value, it posts a signed read request. On success it
 * broadcasts the same message under UNREAD_MESSAGE_CHANGE so the list screen can clear that row's
 * status.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.DateUtil;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.MessageBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MessageDetailActivity extends BaseActivity{
	protected static final String TAG = "MessageDetailActivity";

	private UserInfo mUserInfo;
	private TextView mTvDate;
	private WebView webView;
	private TextView title_content;


	private AppContext mAppContext;

	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_message_detail);
	}

	@Override
	protected void initView() {
		initTitleBar(true,getString(R.string.message_detail),null);
		mTvDate = (TextView)findViewById(R.id.txt_date);
		webView = (WebView) findViewById(R.id.webView);
		title_content = (TextView) findViewById(R.id.title_content);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void initData() {

		mAppContext = (AppContext) getApplicationContext();
		mUserInfo = mAppContext.getUserInfo();


		// 获得传递过来的参数
		final MessageBean bean = (MessageBean) getIntent().getSerializableExtra(MessageCenterActivity.ExtraItemMessage);

		// The bean's time is turned into epoch milliseconds and wrapped in a new Date for DateUtil
		// to format.
		mTvDate.setText(DateUtil.getFormatedLongDate(new Date(bean.getTime().getTime())));

		title_content.setText(bean.getTitle());
		// The rewritten HTML is loaded as UTF-8 text with no base URL and no history URL.
		webView.loadDataWithBaseURL(null, changeImgWidth(bean.getContent()),  "text/html",  "utf-8", null);


		// A message with id 0 or any other status skips the request, so opening an already-read
		// message sends nothing.
		if (bean.getId() != 0 && bean.getReadStatus().equals("未读")) {
			Map<String,Object> map = new HashMap<>();
			map.put("opt",NetAddressUtils.APP_MESSAGE_READ);
			map.put("userId",mUserInfo.getUserId());

			map.put("ids",bean.getId());
			// The sign is computed over the entries already in the map, so it is added last.
			map.put("sign",NetAddressUtils.getSign(map));
			JSONObject jsonObject =new JSONObject(map);
			final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,"https://203.0.113.10:19780/edu/app/services",jsonObject,new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG,"======获取消息信息============"+response);
					if(response.optInt(NetAddressUtils.ERROR)==NetAddressUtils.SUCCESSCODE){
						Intent intent = new Intent(AppContext.UNREAD_MESSAGE_CHANGE);
						intent.putExtra(MessageCenterActivity.ExtraItemMessage, bean);
						// The broadcast carries this bean itself; the list screen's receiver finds
						// the matching row by id.
						sendBroadcast(intent);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG,"======获取首页信息=======失败===网络错误=="+error.getMessage());
				}
			});
			request.setShouldCache(true);
			VolleyUtil.mRequestQueue.add(request);
		}

	}

	/**
	 * Jsoup wraps the fragment in a full html/head/body document, and each img's style attribute
	 * is replaced, not merged. For example, <img src="a.png" style="height:50px"> comes out as
	 * <img src="a.png" style="width:100%">. The whole document is returned as a string.
	 */
	public static String changeImgWidth(String htmlCode) {
		//使用Jsoup解析转换
		Document doc = Jsoup.parse(htmlCode);
		//找到所有img标签元素,返回Elements集合
		Elements elements = doc.getElementsByTag("img");
		if (elements.size() != 0) {//判断元素集合是否有元素
			//遍历元素
			for (Element element : elements) {
				//修改style属性
				element.attr("style", "width:100%");
			}
		}
		//返回数据
		return doc.toString();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
