/*
 * Runs a two-way message bridge between native code and the page in one WebView. callHandler
 * stores any callback under a native_cb_ id and sends the message by evaluating JavaScript. Page
 * calls arrive as navigations to the bridge scheme; shouldOverrideUrlLoading intercepts them, and
 * handleMessage passes each one either to a stored callback or to a handler registered by name.
 * Outgoing messages queue until the first onPageFinished, which injects the page script and
 * flushes the queue; after that, sends go straight to the page.
 */
package com.mirito.wtkt.view;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirito.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页和本地之间的消息桥。
 * 页面加载完后注入 window.WebViewJavascriptBridge（registerHandler、callHandler）。
 * 网页发给本地的消息是 JSON，放在 wvjbscheme://message?message=... 的跳转里；
 * 本地发给网页的消息交给 WebViewJavascriptBridge._handleMessageFromNative，页面加载完之前的先排队。
 * 消息：{handlerName, data, callbackId} 或回复 {responseId, responseData}。
 */
public class WVJBWebViewClient extends WebViewClient {

	private static final String TAG = "WVJBWebViewClient";
	private static final String SCHEME = "wvjbscheme://";
	/**
	 * In the injected script, the leading guard stops a second injection from wiping handlers and
	 * callbacks the page already registered. js_cb_ ids come from the page's own counter, so they
	 * never clash with native_cb_ ids.
	 */
	private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var handlers={},callbacks={},uid=0;"
			+ "function send(m){location.href='" + SCHEME + "message?message='+encodeURIComponent(JSON.stringify(m));}"
			+ "window.WebViewJavascriptBridge={registerHandler:function(n,f){handlers[n]=f;},"
			+ "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
			+ "if(cb){var id='js_cb_'+(++uid);callbacks[id]=cb;m.callbackId=id;}send(m);},"
			+ "_handleMessageFromNative:function(t){var m=JSON.parse(t);"
			+ "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c)c(m.responseData);return;}"
			+ "var h=handlers[m.handlerName],id=m.callbackId;"
			+ "if(h)h(m.data,function(r){if(id)send({responseId:id,responseData:r});});}};"
			+ "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

	private final WebView webView;
	private final Map<String, WVJBHandler> handlers = new HashMap<>();
	private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
	/**
	 * While this list is non-null, the page script has not been injected. The first onPageFinished
	 * sets it to null, and it is never set back.
	 */
	private List<JSONObject> startupMessages = new ArrayList<>();
	/**
	 * Counter behind native_cb_ ids. It starts at 0, so the first id is native_cb_1.
	 */
	private long uniqueId;

	public WVJBWebViewClient(WebView webView) {
		this.webView = webView;
	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		// Registering a second handler under the same name replaces the first.
		handlers.put(handlerName, handler);
	}

	public void callHandler(String handlerName, Object data, WVJBResponseCallback callback) {
		JSONObject message = new JSONObject();
		try {
			message.put("handlerName", handlerName);
			// putOpt leaves "data" out when it is null, so the page handler then receives
			// undefined.
			message.putOpt("data", data);
			if (callback != null) {
				// The callback stays in responseCallbacks until a reply carrying this id arrives.
				String callbackId = "native_cb_" + (++uniqueId);
				responseCallbacks.put(callbackId, callback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e);
			return;
		}
		send(message);
	}

	private void send(JSONObject message) {
		if (startupMessages != null) {
			startupMessages.add(message);
		} else {
			// JSONObject.quote turns the message text into a quoted string literal, so quotes and
			// newlines inside it cannot break the statement. The page parses it back with
			// JSON.parse.
			webView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
					+ JSONObject.quote(message.toString()) + ");", null);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Bridge navigations are consumed and never loaded. getQueryParameter returns the message
		// already URI-decoded.
		if (url.startsWith(SCHEME)) {
			handleMessage(Uri.parse(url).getQueryParameter("message"));
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The script is injected again after every finished load, because a new page loses it; on
		// the same page the guard makes a repeat a no-op.
		view.evaluateJavascript(BRIDGE_JS, null);
		if (startupMessages != null) {
			// The field is cleared before the flush, so each send in the loop goes straight to the
			// page instead of back into the list being iterated.
			List<JSONObject> queued = startupMessages;
			startupMessages = null;
			for (JSONObject message : queued) {
				send(message);
			}
		}
	}

	private void handleMessage(String text) {
		final JSONObject message;
		try {
			// The catch also covers a null text, which occurs when the URL had no message
			// parameter.
			message = new JSONObject(text);
		} catch (JSONException | NullPointerException e) {
			LogUtil.e(TAG, "bad bridge message: " + text);
			return;
		}
		if (message.has("responseId")) {
			// A reply is matched by id and its callback removed, so a second reply with the same
			// id is ignored.
			WVJBResponseCallback callback = responseCallbacks.remove(message.optString("responseId"));
			if (callback != null) {
				callback.callback(message.opt("responseData"));
			}
			return;
		}
		WVJBHandler handler = handlers.get(message.optString("handlerName"));
		if (handler == null) {
			LogUtil.e(TAG, "no handler for " + message.optString("handlerName"));
			return;
		}
		// The handler may answer at any time. A reply goes back only if the page supplied a
		// callbackId, and each call of the callback sends one reply.
		handler.request(message.opt("data"), new WVJBResponseCallback() {
			@Override
			public void callback(Object data) {
				if (message.has("callbackId")) {
					JSONObject response = new JSONObject();
					try {
						response.put("responseId", message.optString("callbackId"));
						response.putOpt("responseData", data);
					} catch (JSONException e) {
						LogUtil.e(TAG, e);
						return;
					}
					send(response);
				}
			}
		});
	}
}
