/*
 * Holds one row's SSID text and check mark, looked up once when the holder is built, so binding a
 * row only sets text and visibility.
 */
package com.zalvenix.wificam;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row of WifiListActivity's list (wifi_list_item): the SSID and the mark of the selected row.
 */
public class WifiListView extends RecyclerView.ViewHolder {
    private TextView tvWifiName;
    private ImageView ivWifiChecked;

    public WifiListView(View itemView) {
        super(itemView);
        tvWifiName = (TextView) itemView.findViewById(R.id.tv_wifi_name);
        ivWifiChecked = (ImageView) itemView.findViewById(R.id.iv_wifi_checked);
    }

    public void setText(String ssid) {
        tvWifiName.setText(ssid);
    }

    /**
     * INVISIBLE rather than GONE keeps the mark's space, so the SSID does not shift when the
     * selection moves to another row.
     */
    public void setChecked(boolean checked) {
        ivWifiChecked.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
