/*
 * A ScrollView for the pull-to-refresh layout. It allows pulling down only when scrolled to the
 * very top, where getScrollY is 0, and never allows pulling up, so the layout can refresh but not
 * load more. After the default handling, every scroll change is forwarded to at most one listener.
 */
package com.mirito.wtkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.jingchen.pulltorefresh.pullableview.Pullable;

public class PullToRefreshScrollView extends ScrollView  implements Pullable{

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean canPullDown() {
        if (getScrollY() == 0)
            return true;
        else
            return false;
    }

    @Override
    public boolean canPullUp() {
        return false;
    }

    /**
     * Null until set; only one listener is held, so a later call replaces the earlier one.
     */
    private ScrollViewListener scrollViewListener = null;
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
    
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
    	super.onScrollChanged(x, y, oldX, oldY);
    	if (scrollViewListener != null) {
    		scrollViewListener.onScrollChanged(x, y, oldX, oldY);
    	}
    }

    public interface ScrollViewListener {
    	void onScrollChanged(int x, int y, int oldX, int oldY);
    }

}
