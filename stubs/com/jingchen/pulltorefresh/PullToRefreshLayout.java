/*
 * Replacement for the jingchen pull-to-refresh widget (a blog widget copied as source, never
 * published). It wraps one content view: pulled down past a threshold it refreshes, pulled up it
 * loads more, and shows the state in a head or foot line until the caller reports the result.
 */
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.pullableview.Pullable;

/**
 * The content view moves by half the finger's vertical travel. It moves down when its Pullable
 * content can pull down and up when that content can pull up; content that is not Pullable never
 * moves. Released at 60 dp or more, it stays at that offset and calls OnRefreshListener.
 * refreshFinish or loadmoreFinish then shows the result for 500 ms before it returns to 0 and
 * INIT. Moves are ignored while refreshing, loading or showing a result. The first move that
 * shifts the view sends ACTION_CANCEL to the children, so they drop the gesture.
 */
public class PullToRefreshLayout extends FrameLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public static final int INIT = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int RELEASE_TO_LOAD = 3;
    public static final int LOADING = 4;
    public static final int DONE = 5;

    private static final int RESULT_SHOW_TIME = 500;

    private final TextView headView;
    private final TextView footView;
    private final float threshold;
    private View contentView;
    private OnRefreshListener onRefreshListener;
    private OnBeginPullListener onBeginPullListener;
    private int state = INIT;
    private float distance;
    private float lastY;
    private boolean pulling;
    private boolean disallowIntercept;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * getResources().getDisplayMetrics().density;
        headView = line(Gravity.TOP);
        footView = line(Gravity.BOTTOM);
    }

    private TextView line(int gravity) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, (int) threshold, gravity));
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headView && getChildAt(i) != footView) {
                contentView = getChildAt(i);
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnBeginPullListener(OnBeginPullListener listener) {
        onBeginPullListener = listener;
    }

    /** true：手势交给里面的视图，不再下拉或上拉 */
    public void setDisallowInterceptTouchEvent(boolean disallow) {
        disallowIntercept = disallow;
    }

    protected boolean canPullDown() {
        return contentView instanceof Pullable && ((Pullable) contentView).canPullDown();
    }

    protected boolean canPullUp() {
        return contentView instanceof Pullable && ((Pullable) contentView).canPullUp();
    }

    public void refreshFinish(int result) {
        finish(headView, result == SUCCEED ? "刷新成功" : "刷新失败");
    }

    public void loadmoreFinish(int result) {
        finish(footView, result == SUCCEED ? "加载成功" : "加载失败");
    }

    private void finish(TextView view, String text) {
        view.setText(text);
        changeState(DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                moveTo(0);
                changeState(INIT);
            }
        }, RESULT_SHOW_TIME);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (event.getY() - lastY) / 2;
                lastY = event.getY();
                if (disallowIntercept || state == REFRESHING || state == LOADING || state == DONE) {
                    break;
                }
                if (distance > 0 || (distance == 0 && dy > 0 && canPullDown())) {
                    moveTo(Math.max(0, distance + dy));
                } else if (distance < 0 || (distance == 0 && dy < 0 && canPullUp())) {
                    moveTo(Math.min(0, distance + dy));
                }
                if (distance != 0) {
                    if (!pulling) {
                        pulling = true;
                        if (onBeginPullListener != null) {
                            onBeginPullListener.onPulling();
                        }
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    changeState(distance >= threshold ? RELEASE_TO_REFRESH
                            : distance <= -threshold ? RELEASE_TO_LOAD : INIT);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (onBeginPullListener != null) {
                        onBeginPullListener.onPulled();
                    }
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void release() {
        if (state == RELEASE_TO_REFRESH) {
            moveTo(threshold);
            changeState(REFRESHING);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else if (state == RELEASE_TO_LOAD) {
            moveTo(-threshold);
            changeState(LOADING);
            if (onRefreshListener != null) {
                onRefreshListener.onLoadMore(this);
            }
        } else {
            moveTo(0);
        }
    }

    private void moveTo(float newDistance) {
        distance = newDistance;
        if (contentView != null) {
            contentView.setTranslationY(distance);
        }
        headView.setVisibility(distance > 0 ? VISIBLE : GONE);
        footView.setVisibility(distance < 0 ? VISIBLE : GONE);
    }

    private void changeState(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        switch (state) {
            case INIT:
                headView.setText("下拉刷新");
                footView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                footView.setText("释放立即加载");
                break;
            case LOADING:
                footView.setText("正在加载...");
                break;
        }
        if (onBeginPullListener != null) {
            onBeginPullListener.onPulledState(state);
        }
    }

    public interface OnRefreshListener {

        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public interface OnBeginPullListener {

        void onPulling();

        void onPulled();

        void onPulledState(int state);
    }
}
