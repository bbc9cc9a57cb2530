package com.mirito.wtkt.iface;

import android.view.View;

/**
 * MyLinearLayoutForListView 的适配器：第 position 项的视图
 */
public interface MyLinearLayoutInterface {
    View getView(int position);
}
