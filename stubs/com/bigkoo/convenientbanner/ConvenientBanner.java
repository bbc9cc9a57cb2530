/*
 * Replacement for ConvenientBanner (com.bigkoo:convenientbanner, not served): a pager over the
 * given data, each page made by a holder, with a row of indicator dots and automatic turning.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.Holder;

import java.util.List;

/**
 * Pages sit in a plain ViewPager, so a swipe stops at the first and last page; only the timed
 * turn, every turningTime ms after startTurning, wraps from the last page to page 0. The library
 * loops its pager endlessly by default instead. The dots follow the selected page only after
 * setPageIndicator, which needs setPages first.
 */
public class ConvenientBanner<T> extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicators;
    private List<T> data;
    private long turningTime;
    private final Runnable turning = new Runnable() {
        @Override
        public void run() {
            if (data != null && !data.isEmpty()) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % data.size());
            }
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicators = new LinearLayout(context);
        addView(indicators, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public ConvenientBanner<T> setPages(final CBViewHolderCreator creator, final List<T> data) {
        this.data = data;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = (Holder<T>) creator.createHolder();
                View view = holder.createView(container.getContext());
                holder.UpdateUI(container.getContext(), position, data.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }

    /** ids[0]：其他页的点，ids[1]：当前页的点 */
    public ConvenientBanner<T> setPageIndicator(final int[] ids) {
        indicators.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == viewPager.getCurrentItem() ? ids[1] : ids[0]);
            indicators.addView(dot);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicators.getChildCount(); i++) {
                    ((ImageView) indicators.getChildAt(i)).setImageResource(i == position ? ids[1] : ids[0]);
                }
            }
        });
        return this;
    }

    public ConvenientBanner<T> startTurning(long time) {
        stopTurning();
        turningTime = time;
        postDelayed(turning, time);
        return this;
    }

    public void stopTurning() {
        removeCallbacks(turning);
    }
}
