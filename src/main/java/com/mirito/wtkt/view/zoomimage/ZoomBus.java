package com.mirito.wtkt.view.zoomimage;

/**
 * 点了大图：看大图的页面收到后关闭
 */
public class ZoomBus {
}
