/*
 * Drives the record tab. The record button asks for audio and then storage permission with request
 * codes 0 and 1, and once both are granted, recording starts with no further tap. Each start after
 * a pause writes another segment into the ForMerge folder; done joins them into one named .3gpp
 * file, whose length is read from its movie header, and cancel deletes them. waitFor covers the
 * timer and the join, which run off the main looper. nextSecond keeps segment names apart, since
 * they have one-second precision.
 */
package com.pridetix.dictaphone;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static com.pridetix.dictaphone.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /** Robolectric's clock also moves by a frame when the screen changes, so lengths may differ by a few 20 ms audio frames. */
    private static final float FRAMES = 100;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Launch.start();
    }

    private String hint() {
        return activity.hintTV.getText().toString();
    }

    private String timer() {
        return activity.timeTV.getText().toString();
    }

    /**
     * Types the name, clicks done and waits until activity.adapter is set, which the later checks
     * on the saved file and the list rely on.
     */
    private void done(String name) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.nameEditText)).setText(name);
        activity.done.performClick();
        waitFor(() -> activity.adapter != null);
    }

    @Test
    public void permissionsAreAskedOneAfterTheOtherThenRecordingStartsANewSession() throws Exception {
        activity.record.performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each result is delivered by hand, because Robolectric records the request but does not
        // answer it.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        grantPermissions();
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(activity.getString(R.string.recording), hint());
        assertEquals(View.VISIBLE, activity.done.getVisibility());
        // 2 s are recorded, then a pause, then a new second so the next segment gets its own name,
        // then 3 s more: the joined file should last 5000 ms.
        pass(2000);
        activity.record.performClick();
        nextSecond();
        activity.record.performClick();
        pass(3000);
        done("talk");
        assertEquals(5000, lengthMs(new File(folder(), "talk.3gpp")), FRAMES);
    }

    @Test
    public void deniedPermissionsStartNothingAndTheNextTapAsksAgain() throws Exception {
        activity.record.performClick();
        // A denied audio request starts nothing, and the next tap asks with code 0 again.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        activity.record.performClick();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With audio already granted, the tap goes straight to the storage request; denying that
        // leaves the paused hint and done hidden.
        activity.record.performClick();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.recordPause), hint());
        assertEquals(View.GONE, activity.done.getVisibility());
    }

    @Test
    public void aSegmentThatCannotStartLeavesTheScreenPausedAndCancelStillWorks() throws Exception {
        grantPermissions();
        folder().getParentFile().mkdirs();
        folder().createNewFile(); // no folder can be made: the storage cannot take a recording
        // The segment cannot start here, so the screen stays paused.
        activity.record.performClick();
        assertEquals(activity.getString(R.string.recordPause), hint());
        activity.cancel.performClick();
        assertEquals(View.GONE, activity.cancel.getVisibility());
    }

    @Test
    public void recordPauseResumeThenSaveJoinsTheSegments() throws Exception {
        grantPermissions();
        activity.record.performClick();
        assertEquals(activity.getString(R.string.recording), hint());
        assertEquals(View.VISIBLE, activity.cancel.getVisibility());
        assertEquals(View.VISIBLE, activity.done.getVisibility());
        // The timer ticks off the main looper, so this waits in real time for the first tick.
        waitFor(() -> timer().equals("0:00:01"));
        pass(2000);

        activity.record.performClick();
        assertEquals(activity.getString(R.string.recordPause), hint());
        // pass(0) runs a tick that is already posted. The text must then stay the same over a real
        // second, showing that the ticking stopped.
        pass(0);
        String paused = timer();
        nextSecond();
        waitFor(() -> true);
        assertEquals(paused, timer());
        // The pause keeps the first segment; resuming adds a second one.
        assertEquals(1, segments().length);

        activity.record.performClick();
        assertEquals(activity.getString(R.string.recording), hint());
        pass(3000);
        assertEquals(2, segments().length);

        done("memo");
        assertEquals(5000, lengthMs(new File(folder(), "memo.3gpp")), FRAMES);
        // Joining removes the segments and resets the screen to its end hint and a zero timer.
        assertEquals(0, segments().length);
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("0:00:00", timer());
        assertEquals(activity.getString(R.string.recordEnd), hint());
        assertEquals(View.GONE, activity.done.getVisibility());
        // The record, pause, resume and save flow logs showAd four times under the ad tag; cancel
        // after one segment logs it twice.
        assertEquals(4, ShadowLog.getLogsForTag("StartAppAd").stream().filter(l -> l.msg.startsWith("showAd")).count());
    }

    @Test
    public void oneSegmentIsMovedUnderTheTimeStampWhenTheNameIsEmpty() throws Exception {
        grantPermissions();
        activity.record.performClick();
        pass(3000);
        // With an empty name, the one segment becomes the only file in the folder, named by its
        // date and time with underscores between hour, minute and second.
        done("");
        File[] saved = folder().listFiles(File::isFile);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d_\\d\\d_\\d\\d\\.3gpp"));
        assertEquals(3000, lengthMs(saved[0]), FRAMES);
        assertEquals(0, segments().length);
    }

    @Test
    public void cancelDeletesTheSegmentsAndResetsTheTimer() throws Exception {
        grantPermissions();
        activity.record.performClick();
        waitFor(() -> timer().equals("0:00:01"));
        activity.cancel.performClick();
        assertEquals(0, segments().length);
        assertEquals("0:00:00", timer());
        assertEquals(View.GONE, activity.cancel.getVisibility());
        assertEquals(View.GONE, activity.done.getVisibility());
        assertEquals(2, ShadowLog.getLogsForTag("StartAppAd").stream().filter(l -> l.msg.startsWith("showAd")).count());
    }

    @Test
    public void timerTextPadsMinutesAndSecondsButNotHours() throws Exception {
        grantPermissions();
        // time counts seconds. 3724 is 1 h 2 min 4 s, and the next tick shows 1:02:05; 35999 ticks
        // to 36000, which is 10 h, where hours take two digits.
        activity.time = 3724;
        activity.record.performClick();
        waitFor(() -> timer().equals("1:02:05"));
        activity.record.performClick();
        activity.time = 35999;
        activity.record.performClick();
        waitFor(() -> timer().equals("10:00:00"));
    }
}
