/*
 * Draws a row of equal-width text tabs with an underline that follows a ViewPager. init builds one
 * tab per entry and makes a click on it call pager.setCurrentItem. Nothing here listens to the
 * pager, so the owner must pass the pager's scroll distance to onScrolled and the settled page to
 * onSwitched. Both set scrollRatio, the underline's position counted in tabs, which onDraw reads;
 * updateChildTips finds tabs by id.
 */
package com.mirito.wtkt.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.ApplyTableInfo;

import java.util.List;

/**
 * 标签栏：每个标签一格，点击切页；下划线跟着页面滑动；标签后可标出是否已完成
 */
public class TitleIndicator extends LinearLayout {

    private final Paint linePaint = new Paint();
    private final int lineHeight;
    private List<ApplyTableInfo> tabs;
    private ViewPager pager;
    private float scrollRatio;

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; this turns it on so the underline is drawn.
        setWillNotDraw(false);
        linePaint.setColor(ContextCompat.getColor(context, R.color.title_bg));
        // 3dp converted to pixels by screen density, for example 9 px at density 3.0.
        lineHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void init(int currentTab, List<ApplyTableInfo> tabs, ViewPager pager) {
        this.tabs = tabs;
        this.pager = pager;
        // Old tabs are removed so that calling init again does not append a second row.
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(tabs.get(i).getName());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TitleIndicator.this.pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Colours the starting tab before any scroll arrives, and puts the line under currentTab.
        onSwitched(currentTab);
        scrollRatio = currentTab;
    }

    /** scrollX：页面滑过的距离（页宽加页间距为一页） */
    public void onScrolled(int scrollX) {
        // One page of scroll covers the pager's width plus its page margin, so the ratio is
        // measured in pages. With width 1000 and margin 0, scrollX 1500 puts the line halfway
        // between tabs 1 and 2.
        int pageWidth = pager.getWidth() + pager.getPageMargin();
        // The pager's width is 0 before layout; skipping then avoids dividing by zero and keeps
        // the last ratio.
        if (pageWidth > 0) {
            scrollRatio = (float) scrollX / pageWidth;
            invalidate();
        }
    }

    public void onSwitched(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.title_bg : R.color.text_blank_light));
        }
        scrollRatio = position;
        invalidate();
    }

    /** 标签后标出已完成（✓）或未完成（●） */
    public void updateChildTips(int tab, boolean finished) {
        // Every tab with a matching id is updated. The text is rebuilt from the name each time, so
        // marks do not pile up.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getId() == tab) {
                ((TextView) getChildAt(i)).setText(tabs.get(i).getName() + (finished ? " ✓" : " ●"));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // Example: width 900 with three tabs gives a tab width of 300, and scrollRatio 1.5 draws
        // the line from 450 to 750 across the bottom lineHeight pixels.
        float tabWidth = (float) getWidth() / getChildCount();
        float left = tabWidth * scrollRatio;
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
    }
}
