/*
 * Checks the first screen after launch. There is one log under the SDK tag, and the first ad log
 * reads splash disabled. There are two tabs, opening on tag1 with the record tab shown, a zero
 * timer and the paused hint, with cancel and done hidden. The sort and delete all menu items show
 * only while the second tab is chosen.
 */
package com.pridetix.dictaphone;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnTheRecordTabWithTheRecordingsMenuHidden() throws Exception {
        MainActivity activity = Launch.start();
        // Launch.start has already idled the main looper, so start-up logging has run.
        assertEquals(1, ShadowLog.getLogsForTag("StartAppSDK").size());
        assertEquals("splash disabled", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);

        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertEquals(2, tabHost.getTabWidget().getTabCount());
        assertEquals("tag1", tabHost.getCurrentTabTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab1).getVisibility());
        assertEquals("0:00:00", activity.timeTV.getText().toString());
        assertEquals(activity.getString(R.string.recordPause), activity.hintTV.getText().toString());
        assertEquals(View.GONE, activity.cancel.getVisibility());
        assertEquals(View.GONE, activity.done.getVisibility());
        assertFalse(activity.sort.isVisible());
        assertFalse(activity.deleteAll.isVisible());

        tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab2).getVisibility());
        assertTrue(activity.sort.isVisible());
        assertTrue(activity.deleteAll.isVisible());

        // Going back to the first tab hides both menu items again.
        tabHost.getTabWidget().getChildTabViewAt(0).performClick();
        assertFalse(activity.sort.isVisible());
        assertFalse(activity.deleteAll.isVisible());
    }
}
