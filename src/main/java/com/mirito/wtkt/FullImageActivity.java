/*
 * Shows a swipeable full-screen gallery. The intent supplies a list of image strings and a start
 * position, and one ImageFragment is built per string and handed to a ViewPager through
 * BaseFragmentPageAdapter. The screen closes when a ZoomBus event arrives or the back key is
 * pressed. Event registration made in initView is removed in onDestroy.
 */
package com.mirito.wtkt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import butterknife.Bind;

import com.mirito.wtkt.adapter.BaseFragmentPageAdapter;
import com.mirito.wtkt.fragment.ImageFragment;
import com.mirito.wtkt.view.zoomimage.ZoomBus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FullImageActivity extends BaseActivity {
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    private String image;
    private ArrayList<String> images;
    private int position;
    private BaseFragmentPageAdapter mAdapter;
    private List<Fragment> listFragment;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_full_image);

    }

    @Override
    protected void initView() {
        images = getIntent().getStringArrayListExtra("images");
        EventBus mEventBus = EventBus.getDefault();
        // Registering only when not yet registered avoids the error EventBus raises on a second
        // register of the same subscriber.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        image = getIntent().getStringExtra("image");
        // Defaults to the first page when no position extra is given.
        position = getIntent().getIntExtra("position", 0);

    }

    @Override
    protected void initData() {
        listFragment = new ArrayList<>();
        // A null or empty list leaves the adapter with no pages.
        if (images != null && images.size() != 0) {
            for (int i = 0; i < images.size(); i++) {
                ImageFragment imageFragment = new ImageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("image", images.get(i));
                imageFragment.setArguments(bundle);
                listFragment.add(imageFragment);
            }

        }
        mAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), listFragment);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
        });
    }

    /**
     * This EventBus delivers methods named onEventMainThread on the main thread. Any ZoomBus
     * posted closes the gallery.
     */
    public void onEventMainThread(ZoomBus event) {
        Log.d("zoomBus", event + "");
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    // 点击返回键关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    @Override
    protected void setListener() {

    }
}
