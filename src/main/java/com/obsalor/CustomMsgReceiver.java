/*
 * Turns JPush broadcasts into app behaviour, choosing a path by the intent's action string.
 * Registration and custom-message intents are only logged. A received notification is reposted as
 * a local system notification through sendNotification. An opened notification starts the message
 * detail screen with an unread MessageBean. Both notification paths read the EXTRA JSON into Messe
 * with Gson and take its content, and no state is kept between broadcasts.
 */
package com.obsalor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.mirito.utils.SystemUtils;
import com.mirito.wtkt.MainActivity;
import com.mirito.wtkt.MessageDetailActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.MessageBean;
import com.mirito.wtkt.bean.Messe;
import com.mirito.wtkt.bean.Time;

/**
 * 极光推送自定义消息广播接收器
 * @Package com.obsalor
 * @className CustomMsgReceiver.java
 */
public class CustomMsgReceiver extends BroadcastReceiver {

	String TAG = "CustomMsgReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());
		
		// The constant string is on the left, so an intent with a null action falls through to the
		// final else and is only logged.
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			
		}else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
		    Log.d(TAG, "收到了自定义消息。消息内容是：" + bundle.getString("cn.jpush.android.MESSAGE"));
			
		}else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "收到了通知");
			// This id is used both as the PendingIntent request code and as the notify id, so a
			// push that repeats an id replaces the earlier notification.
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			String noti_alert = bundle.getString("cn.jpush.android.ALERT");
			String noti_title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
			String extra = bundle.getString("cn.jpush.android.EXTRA");
			// A notification without an EXTRA JSON object parses to null and carries no content.
			Messe m  = new Gson().fromJson(extra, Messe.class);
			String content = m == null ? null : m.getReality_content();  //获取自定义推送消息内容
			sendNotification(context,notifactionId,noti_alert,noti_title,content);
			Log.d(TAG, "收到了自定义通知。通知内容是：" + notifactionId);
			
		}else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			// This builds the same kind of unread bean as sendNotification, but it is stamped with
			// the time the notification is tapped.
			MessageBean message =new MessageBean();
			String noti_title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
			String extra = bundle.getString("cn.jpush.android.EXTRA");
			Messe m  = new Gson().fromJson(extra, Messe.class);
			String content = m == null ? null : m.getReality_content();  //获取自定义推送消息内容
			message.setContent(content);
			message.setTitle(noti_title);
			Time t=new Time();
			t.setTime(System.currentTimeMillis());
			message.setTime(t);
			message.setReadStatus("未读");
			// 带参数跳转
			boolean live = SystemUtils.isAppaLive(context, "com.mirito.wtkt");
			// When the check is true, MainActivity and the detail screen start as one stack, so
			// Back from the detail returns to the main screen. Only the first intent needs
			// FLAG_ACTIVITY_NEW_TASK, because a receiver context has no task of its own.
			if(live){
				Log.i("NotificationReceiver","the app process is alive");
				Intent startMainActivityintent = new Intent(context, MainActivity.class);
				startMainActivityintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent msgIntent = new Intent(context, MessageDetailActivity.class);
				msgIntent.putExtra("ExtraItemMessage", message);
				context.startActivities(new Intent[]{startMainActivityintent,msgIntent });
			}else{
				Log.i("NotificationReceiver","the app process is dead");
				// Here the message is nested in a Bundle under EXTRA_BUNDLE. The launcher activity
				// must unpack that bundle, because it does not receive ExtraItemMessage directly.
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.mirito.wtkt");
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				Bundle args = new Bundle();
				args.putSerializable("ExtraItemMessage",message);
				launchIntent.putExtra("EXTRA_BUNDLE",args);
				context.startActivity(launchIntent);
			}
				
		}else {
		    Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
		
	}
	
	/**
	 * 发送通知
	 * @param context
	 * @param Id
	 * @param alert
	 * @param title
	 * @param content
	 */
	private void sendNotification(Context context,int Id,String alert,String title,String content) {

		MessageBean message =new MessageBean();
		message.setContent(content);
		message.setTitle(title);
		Time t=new Time();
		t.setTime(System.currentTimeMillis());
		message.setTime(t);
		message.setReadStatus("未读");
		//点击通知后，跳转
		Intent msgIntent=new Intent(context, MessageDetailActivity.class);
		msgIntent.putExtra("ExtraItemMessage", message);
		// 每条通知使用各自的请求码，避免复用旧的 extras
		PendingIntent pi=PendingIntent.getActivity(context, Id, msgIntent, 0);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher); // 设置图标
		builder.setContentTitle(title); // 设置标题
		builder.setContentText(alert); // 设置内容
		builder.setContentIntent(pi); //设置intent
		Notification notification = builder.build(); // 获取构建好的Notification
		// These defaults are set after build(), so they are added on top of what the builder
		// configured.
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		// FLAG_AUTO_CANCEL该通知能被状态栏的清除按钮给清除掉
		// FLAG_NO_CLEAR 该通知不能被状态栏的清除按钮给清除掉
		// FLAG_ONGOING_EVENT 通知放置在正在运行
		// FLAG_INSISTENT 是否一直进行，比如音乐一直播放，知道用户响应
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		manager.notify(Id, notification); // 显示通知
	}

}
