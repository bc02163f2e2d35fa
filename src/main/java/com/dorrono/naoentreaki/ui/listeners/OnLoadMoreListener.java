/*
 * One callback with no arguments or result, named onLoadMore.
 */
package com.dorrono.naoentreaki.ui.listeners;

public interface OnLoadMoreListener {
    void onLoadMore();
}
