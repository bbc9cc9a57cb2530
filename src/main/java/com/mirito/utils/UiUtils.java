/*
 * Calls PopupWindow.setTouchModal via reflection; any lookup or invocation failure is logged and
 * leaves the popup unchanged.
 */
package com.mirito.utils;

import android.widget.PopupWindow;

public class UiUtils {

    /** PopupWindow.setTouchModal 不公开，用反射调用 */
    public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
        try {
            PopupWindow.class.getMethod("setTouchModal", boolean.class).invoke(popupWindow, touchModal);
        } catch (Exception e) {
            LogUtil.e("UiUtils", e);
        }
    }
}
