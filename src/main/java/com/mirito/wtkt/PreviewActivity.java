/*
 * Fetches the logged-in user's preview photo list with a signed POST, turns each JSON entry into a
 * PreviewBean through Gson, and shows the entries as swipeable pages with a row of indicator dots.
 * initData only starts the request. The success callback calls updateView, which inflates one
 * indicator child and one page per bean, sets the adapter and then calls initPoint to wire the
 * dots. mPreviewList, points and currentIndex are shared by initPoint, setCurDot and
 * onPageSelected, so page changes only move the dots after updateView has run. Network errors are
 * only logged and leave the pager empty.
 */
package com.mirito.wtkt;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.PreviewBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息预览
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "PreviewActivity";
    private LinearLayout mLlIndicator;
    private ViewPager viewPager;

    /**
     * Set only when the response's error field equals SUCCESSCODE; otherwise it stays null. Every
     * page, dot and bounds check is sized from this list.
     */
    private ArrayList<PreviewBean> mPreviewList;
    /**
     * Pages handed to the adapter, which holds this same list rather than its own.
     */
    private ArrayList<View> views;
    private AppContext mAppContext;
    private ViewPagerAdapter vpAdapter;
    /**
     * One entry per child of mLlIndicator; the disabled dot marks the current page and the enabled
     * ones mark the rest.
     */
    private ImageView[] points;// 保存底部小点图片
    /**
     * Index of the disabled dot; setCurDot keeps it equal to the ViewPager's selected page.
     */
    private int currentIndex;// 默认指向第一张图片

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_preview);
        // The application object is cast so getPreviewInfo can read the user info and the shared
        // Gson instance.
        mAppContext = (AppContext) getApplicationContext();
    }

    @Override
    protected void initView() {
        mLlIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        //标题栏
        initTitleBar(true, "预览", null);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        // Only starts the request; the pages appear later, from the response callback.
        getPreviewInfo();
    }

    private void getPreviewInfo() {

        // opt and user_id are put first and signed; sign is added afterwards, so getSign sees a
        // map without it.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.GET_PREVIEW_PHOTO);
        map.put("user_id", mAppContext.getUserInfo().getUserId());
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);

        JSONObject json = new JSONObject(map);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, "https://203.0.113.1:19780/edu/app/services", json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取预览信息============" + response);

                try {
                    // Any other error code is dropped silently and leaves the pager empty.
                    if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                        // A missing list, a JSON null, or an empty string all count as no photos:
                        // an empty list is stored and updateView is not called.
                        if (!response.isNull("list") && !"".equals(response.opt("list"))) {

                            JSONArray jsonArry = response.optJSONArray("list");
                            LogUtil.i(TAG, jsonArry.toString());
                            int size = jsonArry.length();

                            mPreviewList = new ArrayList<PreviewBean>(size);

                            for (int i = 0; i < size; i++) {

                                // Each element is turned back into text and parsed by Gson. A
                                // malformed element throws JsonSyntaxException, which ends the
                                // loop before updateView, so no pages are shown at all.
                                PreviewBean mPreview = mAppContext.mGson.fromJson(jsonArry.get(i).toString(), PreviewBean.class);
                                mPreviewList.add(mPreview);
                            }

                            // Views are built only once the whole array has parsed.
                            updateView();
                        } else {
                            mPreviewList = new ArrayList<PreviewBean>();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.i(TAG, "======获取预览信息============" + error.toString());

            }
        });
        // Marks the request as cacheable in Volley.
        jsonObjectRequest.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(jsonObjectRequest);
    }

    protected void updateView() {

        // One indicator view per bean. initPoint later reads these children back and casts them to
        // ImageView, so the inflated layout's root must be an ImageView.
        for (int i = 0; i < mPreviewList.size(); i++) {

            View layout = LayoutInflater.from(this).inflate(R.layout.activity_previre_indicator, null);
            mLlIndicator.addView(layout);
        }


        // The capacity of 4 is only a starting size; the list grows to one page per bean.
        views = new ArrayList<View>(4);
        // The adapter is created before the pages are added. It reads the list's size only once it
        // is set on the ViewPager below.
        vpAdapter = new ViewPagerAdapter(views);
        for (int i = 0; i < mPreviewList.size(); i++) {
            PreviewBean bean = mPreviewList.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.activity_preview_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_preview_photo);
            TextView textView = (TextView) view.findViewById(R.id.tv_preview_name);

            VolleyUtil.loadImage(bean.getImageFileName(), imageView, R.drawable.ic_default_360);
            // The caption comes from the bean's audit item id, not from any text in the response.
            setTextName(textView, bean.getAuditItemId());
            views.add(view);
        }

        // Set after all pages exist, so getCount sees the full size.
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(this);

        // Must follow the indicator loop above, because initPoint reads those views by child
        // index.
        initPoint();
    }

    /**
     * Maps ids 1 to 6 to caption strings; any other id leaves the item layout's own text
     * unchanged.
     */
    private void setTextName(TextView textView, int AuditItemId) {
        switch (AuditItemId) {
            case 1:
                textView.setText(getString(R.string.id_front_photo));
                break;
            case 2:
                textView.setText(getString(R.string.id_back_photo));
                break;
            case 3:
                textView.setText(getString(R.string.id_handheld_photo));
                break;
            case 4:
                textView.setText(getString(R.string.training_contract_photo));
                break;
            case 5:
                textView.setText(getString(R.string.diploma_photo));
                break;
            case 6:
                textView.setText(getString(R.string.work_prove_photo));
                break;
        }
    }

    /**
     * 初始化底部小点
     */
    private void initPoint() {

        // With an empty list, points is empty and no dot is disabled.
        int length = mPreviewList.size();
        points = new ImageView[length];

        for (int i = 0; i < length; i++) {
            points[i] = (ImageView) mLlIndicator.getChildAt(i);
            points[i].setEnabled(true);
            points[i].setOnClickListener(this);
            // The tag holds the dot's index, so a click handler can tell which dot was pressed.
            points[i].setTag(i);
        }

        // Resets to the first page, which matches where the pager starts after setAdapter.
        currentIndex = 0;
        if (length != 0) {
            points[currentIndex].setEnabled(false);
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // 设置底部小点选中状态
        setCurDot(position);


    }

    /**
     * 设置当前的小点的位置
     */
    private void setCurDot(int positon) {

        int size = mPreviewList.size();
        // Out-of-range positions and reselecting the current page are ignored. For example, with 3
        // photos size - 1 is 2, so position 3 returns early.
        if (positon < 0 || positon > size - 1 || currentIndex == positon) {
            return;
        }
        // The new dot is disabled and the old one re-enabled; currentIndex is then moved so the
        // next call re-enables this dot.
        points[positon].setEnabled(false);
        points[currentIndex].setEnabled(true);
        currentIndex = positon;

        mLlIndicator.setVisibility(View.VISIBLE);

    }

    /**
     * Serves the prebuilt pages from a list; nothing is inflated or recycled here.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        // 界面列表
        private ArrayList<View> views;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null list reports zero pages.
            if (views != null) {
                return views.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // The page view itself is returned as the key, which is what isViewFromObject
            // compares.
            return views.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns each page's view as its
            // key.
            return arg0 == arg1;
        }
    }
}
