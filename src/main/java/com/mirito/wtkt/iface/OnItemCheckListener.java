/*
 * Callback given a list position and whether it is now checked.
 */
package com.mirito.wtkt.iface;

/**
 * 列表项勾选变化
 */
public interface OnItemCheckListener {
    void onItemCheck(int position, boolean isChecked);
}
