/*
 * Tests the message centre and the path of a pushed notification. pull fakes a vertical drag on
 * the refresh layout, upward to load the next page and downward to refresh; the first test uses
 * both to page twelve messages in tens, mark one read and see a refused refresh end. The second
 * sends push broadcasts and follows the notification into the detail screen.
 */
package com.mirito.wtkt;

import android.widget.TextView;
import android.view.ViewGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mirito.wtkt.bean.MessageBean;
import com.mirito.wtkt.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import server.State;

public class MessagesTest extends ServerTest {

    /**
     * Sends a down, two moves and an up at x 100, all stamped with the same time; a fromY larger
     * than toY drags upward, so 400 to 100 passes 250 on the way.
     */
    private static void pull(View layout, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void messagesArePagedAndTheOneOpenedShowsAsRead() {
        State.User user = loggedInUser();
        // Twelve messages with ids 1 to 12 make one full page of ten and a second page of two.
        for (int i = 1; i <= 12; i++) {
            State.Message message = new State.Message();
            message.id = i;
            message.title = "消息" + i;
            message.content = "<p>内容" + i + "</p>";
            message.time = System.currentTimeMillis();
            user.messages.add(message);
        }
        Activity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        RecyclerView list = (RecyclerView) center.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        // The upward pull must happen at the end of the list, so the wait holds until the list can
        // scroll no further down.
        waitFor(() -> !list.canScrollVertically(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull(center.findViewById(R.id.refreshLayout), 400, 100);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Position 0 starts with the unread icon; opening it marks index 11, the message with id
        // 12, as read, so the list puts the last-added message first.
        assertEquals(R.drawable.message_no_read, shadowOf(((ImageView) first.itemView
                .findViewById(R.id.iv_item_message_isread)).getDrawable()).getCreatedFromResId());
        first.itemView.performClick();
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        waitFor(() -> user.messages.get(11).read);
        // The row at position 0 must then switch to the read icon.
        waitFor(() -> R.drawable.message_read == shadowOf(((ImageView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.iv_item_message_isread)).getDrawable()).getCreatedFromResId());
        detail.finish();

        // a refused refresh still ends
        user.cancelled = true;
        ViewGroup layout = (ViewGroup) center.findViewById(R.id.refreshLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull(layout, 100, 400);
        // The refresh header is the first child of the layout; it shows the refreshing text right
        // after the drag, and it must change once the refused request has returned.
        TextView head = (TextView) layout.getChildAt(0);
        assertEquals("正在刷新...", head.getText().toString());
        waitFor(() -> !"正在刷新...".contentEquals(head.getText()));
    }

    @Test
    public void aPushedNotificationIsShownAndOpeningItShowsTheMessage() {
        // The broadcast carries notification id 7, an alert, a title and an extra whose
        // reality_content becomes the message body.
        Intent received = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.ALERT", "本月账单已出")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "还款提醒")
                .putExtra("cn.jpush.android.EXTRA", "{\"reality_content\":\"<p>请按时还款</p>\"}");
        app.sendBroadcast(received);
        waitFor(() -> true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("还款提醒", shadowOf(notification).getContentTitle().toString());
        // The tap intent is read back from the notification's PendingIntent and must target the
        // detail screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageDetailActivity.class.getName(), tap.getComponent().getClassName());

        app.sendBroadcast(new Intent(received).setAction("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        waitFor(() -> true);
        // Opening the notification starts both the detail intent carrying the message and
        // MainActivity; both are taken from the shadow here.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MessageBean message = (MessageBean) open.getSerializableExtra(MessageCenterActivity.ExtraItemMessage);
        assertEquals("<p>请按时还款</p>", message.getContent());
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        assertEquals("还款提醒", ((android.widget.TextView) detail.findViewById(R.id.title_content)).getText().toString());
        // Notification 8 has no extra; it still shows the title, and the message opened from it
        // takes that title.
        Intent bare = new Intent(received).putExtra("cn.jpush.android.NOTIFICATION_ID", 8);
        bare.removeExtra("cn.jpush.android.EXTRA");
        app.sendBroadcast(bare);
        waitFor(() -> true);
        assertEquals("还款提醒", shadowOf(shadowOf(manager).getNotification(8)).getContentTitle().toString());
        app.sendBroadcast(new Intent(bare).setAction("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        waitFor(() -> true);
        message = (MessageBean) shadowOf(app).getNextStartedActivity().getSerializableExtra(MessageCenterActivity.ExtraItemMessage);
        assertEquals("还款提醒", message.getTitle());
    }

    @Test
    public void theWeChatCallbackStartsAndFinishes() {
        // The callback activity must already be finishing once setup returns.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
