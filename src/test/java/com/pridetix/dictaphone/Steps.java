package com.pridetix.dictaphone;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do as a user would, and what they read back. */
class Steps {
    static final long DAY = 24 * 3600 * 1000L;

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "Involta.Dictophone");
    }

    static File[] segments() {
        return new File(folder(), "ForMerge").listFiles(File::isFile);
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets time pass on Robolectric's clock, running what falls due on the main looper. */
    static void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Segment names have one-second precision, so a new segment waits for the next second. */
    static void nextSecond() throws InterruptedException {
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the work of other threads (timer, AsyncTask) has posted what the condition needs. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static long lengthMs(File file) throws IOException {
        try (IsoFile iso = new IsoFile(file.getPath())) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            return header.getDuration() * 1000 / header.getTimescale();
        }
    }

    /** A recording of the given length made by the recording device, dated as given. */
    static File recording(String name, int seconds, long modified) throws IOException {
        folder().mkdirs();
        File file = new File(folder(), name);
        MediaRecorder recorder = new MediaRecorder();
        recorder.setOutputFile(file.getPath());
        recorder.prepare();
        recorder.start();
        pass(seconds * 1000);
        recorder.stop();
        recorder.release();
        file.setLastModified(modified);
        return file;
    }

    static void chooseTab(MainActivity activity, int index) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at a position of the recordings list, laid out as on a 320 by 400 screen area. */
    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recordRecycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
