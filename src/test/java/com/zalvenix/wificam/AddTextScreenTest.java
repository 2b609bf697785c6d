/*
 * Checks both ways out of AddTextActivity. Opened with an addText extra, its et_content field
 * shows that text. Save finishes with result code 200 and returns the edited text, trimmed, under
 * the same addText key. Back finishes with RESULT_CANCELED.
 */
package com.zalvenix.wificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddTextScreenTest {

    @Test
    public void opensWithTheTextAndSavesTheEditedOne() {
        Intent intent = new Intent().putExtra("addText", "旧文字");
        AddTextActivity activity = Robolectric.buildActivity(AddTextActivity.class, intent).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.et_content);
        assertTrue(content.isShown());
        assertEquals("旧文字", content.getText().toString());

        // Two spaces before and one after: the result must come back as "新文字", so save trims both
        // ends.
        content.setText("  新文字 ");
        activity.findViewById(R.id.btn_add_text_save).performClick();
        assertTrue(activity.isFinishing());
        // The code is 200, not Activity.RESULT_OK (-1); a check for RESULT_OK would not match this
        // result.
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("新文字", shadowOf(activity).getResultIntent().getStringExtra("addText"));

        // A fresh activity from the same intent, because the first one is already finishing.
        AddTextActivity back = Robolectric.buildActivity(AddTextActivity.class, intent).setup().get();
        back.findViewById(R.id.btn_add_text_back).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
