/*
 * Single no-argument callback fired when an item becomes selected.
 */
package com.zalvenix.wificam.inter;

public interface OnRecyItemSelectedListener {
    /**
     * 监听回调
     */
    void onItemSelected();
}
