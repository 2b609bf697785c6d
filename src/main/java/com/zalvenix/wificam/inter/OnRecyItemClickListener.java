/*
 * Callback pair for a tap and a long press on the item at pos.
 */
package com.zalvenix.wificam.inter;

import android.view.View;

public interface OnRecyItemClickListener {
    void onItemClick(View v, int pos);

    void onItemLongClick(View v, int pos);
}
