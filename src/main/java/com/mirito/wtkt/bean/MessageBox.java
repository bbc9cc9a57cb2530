package com.mirito.wtkt.bean;

/**
 * 消息盒子
 */
public class MessageBox {
}
