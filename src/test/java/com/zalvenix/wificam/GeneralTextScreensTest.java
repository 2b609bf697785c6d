/*
 * Walks GeneralActivity's help, user agreement and disclaimer rows in turn. Each click must start
 * the matching screen class, built here from the started intent. That screen must show its title
 * text, and its back button must finish it, while GeneralActivity itself stays open.
 */
package com.zalvenix.wificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** GeneralActivity's help, user agreement and disclaimer rows open their screens; back returns. */
@RunWith(RobolectricTestRunner.class)
public class GeneralTextScreensTest {
    @Test
    public void theThreeRowsOpenTheirTextScreensAndBackReturns() throws Exception {
        GeneralActivity general = Robolectric.setupActivity(GeneralActivity.class);
        // Each pair is a row on GeneralActivity and the back button of the screen it opens; one
        // index selects the pair, the class and the title, so the three arrays must keep the same
        // order.
        int[][] rowAndBack = {{R.id.btn_general_help, R.id.btn_help_back},
                {R.id.btn_user_agreement, R.id.btn_user_agreement_back},
                {R.id.btn_disclaimer, R.id.btn_disclaimer_back}};
        Class<?>[] screens = {HelpActivity.class, UserAgreementActivity.class, DisclaimerActivity.class};
        String[] titles = {"帮助", "用户协议", "免责声明"};
        for (int i = 0; i < screens.length; i++) {
            general.findViewById(rowAndBack[i][0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            Intent next = shadowOf(general).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // asSubclass turns the Class<?> into a Class of an Activity, which buildActivity
            // needs.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            ArrayList<View> title = new ArrayList<>();
            // Searches the whole window for views whose text contains the title; the first match
            // must be visible.
            screen.getWindow().getDecorView().findViewsWithText(title, titles[i], View.FIND_VIEWS_WITH_TEXT);
            assertTrue(titles[i], !title.isEmpty() && title.get(0).isShown());
            screen.findViewById(rowAndBack[i][1]).performClick();
            assertTrue(screen.isFinishing());
        }
        assertTrue(!general.isFinishing());
    }
}
