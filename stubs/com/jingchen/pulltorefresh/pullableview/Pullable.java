/*
 * Replacement for the jingchen pull-to-refresh widget (a blog widget copied as source, never
 * published): the content view says when it may be pulled.
 */
package com.jingchen.pulltorefresh.pullableview;

public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}
