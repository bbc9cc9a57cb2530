/*
 * Callback given the chosen position and the ApplyBasicBean shown there.
 */
package com.mirito.wtkt.iface;

import com.mirito.wtkt.bean.ApplyBasicBean;

/**
 * 选择弹窗选中一项
 */
public interface PopWindowSelect {
    void onItemSelected(int position, ApplyBasicBean bean);
}
