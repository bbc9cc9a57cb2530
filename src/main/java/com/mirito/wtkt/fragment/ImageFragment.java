/*
 * Shows one page of a full-size image viewer. Glide loads the address into a fit-centred
 * ImageView, and a tap posts a ZoomBus event to the default EventBus, leaving the reaction to its
 * subscribers.
 */
package com.mirito.wtkt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirito.wtkt.view.zoomimage.ZoomBus;

import de.greenrobot.event.EventBus;

/**
 * 看大图的一页：参数 "image" 是图片地址，点图片关闭
 */
public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The fragment must be given arguments carrying an "image" string; with no arguments set,
        // getArguments returns null and this line throws.
        Glide.with(this).load(getArguments().getString("image")).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ZoomBus());
            }
        });
        return imageView;
    }
}
