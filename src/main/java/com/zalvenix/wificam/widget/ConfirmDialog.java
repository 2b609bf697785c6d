package com.zalvenix.wificam.widget;

import android.content.Context;

/**
 * One-line confirm or cancel dialog: ConfirmDialog_1 with its second line hidden. The title it
 * shows is kept, so callers can tell by getTitle() which question is open.
 */
public class ConfirmDialog extends ConfirmDialog_1 {
    private String title;

    public ConfirmDialog(Context context, String title, String confirmButtonText, String cacelButtonText) {
        super(context, title, "", confirmButtonText, cacelButtonText);
        this.title = title;
        setVisibityForTips1(false);
    }

    public void setTitle(String title) {
        this.title = title;
        setTips(title);
    }

    public String getTitle() {
        return title;
    }
}
