/*
 * Exercises three classes of the ad code under Robolectric: ViewPoller's periodic visibility
 * reports and how they stop, VisibilityChecker's area rule, and PhoneStateMonitor's status from
 * telephony signal reports. Timing comes from the main looper's clock, except the monitor's
 * listener, which is waited for in real time.
 */
package com.startapp;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.common.PhoneStateMonitor;
import com.startapp.sdk.adsbase.visibility.ViewPoller;
import com.startapp.sdk.adsbase.visibility.VisibilityChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    private static void pass(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The content view of a fresh activity; pass(0) runs the work posted during setup before the
     * view is used.
     */
    private static View shownView() {
        View view = Robolectric.setupActivity(android.app.Activity.class).findViewById(android.R.id.content);
        pass(0);
        return view;
    }

    @Test
    public void viewPollerReportsEvery100msUntilTheListenerSaysNoOrStopIsCalled() {
        View view = shownView();
        List<Boolean> reports = new ArrayList<>();
        // The listener returns false on its third report, which ends polling: true at 100 ms,
        // false once hidden, one false after removal, and nothing more.
        new ViewPoller(view, 50, visible -> reports.add(visible) && reports.size() < 3);
        pass(100);
        assertEquals(Arrays.asList(true), reports);
        view.setVisibility(View.INVISIBLE);
        pass(100);
        ((ViewGroup) view.getParent()).removeView(view);
        pass(300);
        assertEquals(Arrays.asList(true, false, false), reports);

        List<Boolean> more = new ArrayList<>();
        // Here the listener always returns true, so only stop ends the reports, after two periods.
        ViewPoller poller = new ViewPoller(shownView(), 50, visible -> more.add(visible));
        pass(200);
        poller.stop();
        pass(300);
        assertEquals(Arrays.asList(true, true), more);
    }

    @Test
    public void visibilityFlagIsTheShareOfTheAreaThatMustBeOnScreen() {
        View view = shownView();
        // Shifting right by half the width leaves half the area on screen. Half the area times 100
        // equals the whole area times 50, so 50 passes and 60 fails.
        view.setTranslationX(view.getWidth() / 2f);
        assertTrue(VisibilityChecker.isViewVisible(view, 50));
        assertFalse(VisibilityChecker.isViewVisible(view, 60));
        assertFalse(VisibilityChecker.isViewVisible(null, 0));
    }

    /**
     * Builds a signal report with one GSM cell of the given rssi.
     */
    private static SignalStrength gsm(int rssi) {
        return SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build()))
                .build();
    }

    @Test
    public void phoneStateMonitorGivesTheStatusOfTheLastSignalReport() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PhoneStateMonitor.start(context);
        PhoneStateMonitor monitor = PhoneStateMonitor.getInstance();
        assertEquals("e106", monitor.getStatus());
        // A second start keeps the same instance.
        PhoneStateMonitor.start(context);
        assertSame(monitor, PhoneStateMonitor.getInstance());
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // Waits up to about 5 s for the monitor's listener to reach the telephony shadow.
        for (int i = 0; i < 500 && shadowOf(telephony).getListener() == null; i++) {
            Thread.sleep(10);
        }

        shadowOf(telephony).setSignalStrength(gsm(-113));
        assertEquals("NoSignal", monitor.getStatus());
        // Integer.MAX_VALUE is the platform's unavailable value, which is reported as Unknown.
        shadowOf(telephony).setSignalStrength(gsm(Integer.MAX_VALUE));
        assertEquals("Unknown", monitor.getStatus());
        shadowOf(telephony).setSignalStrength(gsm(-73));
        assertEquals("SignalOn", monitor.getStatus());

        // After stopListening, a new report leaves the last status in place.
        monitor.stopListening(context);
        shadowOf(telephony).setSignalStrength(gsm(-113));
        assertEquals("SignalOn", monitor.getStatus());
    }
}
