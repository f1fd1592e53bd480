/*
 * Single callback with no arguments that signals a load-more event.
 */
package com.jalrolio.loadmore;

public interface OnLoadmoreListener {
    void onLoadmore();
}
