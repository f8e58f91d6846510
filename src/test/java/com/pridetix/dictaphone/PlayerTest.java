/*
 * Drives the player on the recordings tab. Each test launches the app, clears Player, records
 * files of 5, 10 and 2 seconds dated 3, 2 and 1 days past the epoch, and opens tab 1. Taps are
 * then checked against the player's texts, seek bar, icon and MediaUser. Steps.pass moves
 * Robolectric's clock so that playback and bar updates fall due.
 */
package com.pridetix.dictaphone;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pridetix.dictaphone.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Launch.start();
        Player.clear();
        // The newest date comes first, so rows 0, 1 and 2 are five, ten and two.
        recording("five.3gpp", 5, 3 * DAY);
        recording("ten.3gpp", 10, 2 * DAY);
        recording("two.3gpp", 2, DAY);
        chooseTab(activity, 1);
    }

    private View row(int position) {
        return Steps.row(activity, position);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.playIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingARowHighlightsAndPlaysItUntilItsEnd() {
        row(1).performClick();
        assertEquals(Color.parseColor("#d9dce0"), ((CardView) row(1)).getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.WHITE, ((CardView) row(0)).getCardBackgroundColor().getDefaultColor());
        assertEquals("ten.3gpp", text(R.id.name));
        assertEquals("0:10", text(R.id.fullTime));
        assertTrue(MediaUser.isPlaying());
        assertEquals(R.drawable.ic_pause_black_24dp, icon());

        // 11000 ms is a second past the end of the 10-second file, so playback has completed.
        pass(11000);
        assertFalse(MediaUser.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon());
    }

    @Test
    public void tappingARowAfterScrollingHighlightsThatRow() throws Exception {
        // Eleven more files dated 0, the oldest, sort last and make 14 rows, more than the 320 by
        // 400 area holds; leaving and re-entering tab 1 reloads the list.
        for (int i = 0; i < 11; i++) recording("more" + i + ".3gpp", 1, 0);
        chooseTab(activity, 0);
        chooseTab(activity, 1);
        RecyclerView list = activity.findViewById(R.id.recordRecycler);
        row(0);
        list.scrollBy(0, 900);
        row(10);
        list.scrollBy(0, -300);
        // After the scrolls, child 1 is whichever row is second on screen. The highlight must
        // follow that position, and child 0 staying white shows it is not left on a reused view.
        int position = list.getChildAdapterPosition(list.getChildAt(1));
        row(position).performClick();
        assertEquals(Color.parseColor("#d9dce0"), ((CardView) row(position)).getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.WHITE, ((CardView) list.getChildAt(0)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void playButtonPlaysTheFirstThenPausesThenResumesNearTheBar() {
        View play = activity.findViewById(R.id.play);
        play.performClick();
        assertEquals("five.3gpp", text(R.id.name));
        assertTrue(MediaUser.isPlaying());
        pass(2500);
        // 2500 ms counts as 2 whole seconds of 5, and 2 * 100 / 5 is 40.
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());

        play.performClick();
        assertFalse(MediaUser.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon());

        play.performClick();
        assertTrue(MediaUser.isPlaying());
        assertEquals(R.drawable.ic_pause_black_24dp, icon());
        pass(0);
        // Resuming seeks to the bar: 40 percent of 5 whole seconds is 2 s, not the 2500 ms reached
        // before the pause.
        assertEquals(2000, MediaUser.getCurrentPosition());
    }

    @Test
    public void nextWrapsToTheFirstAndPreviousReplaysAtTheFirst() {
        View next = activity.findViewById(R.id.next), previous = activity.findViewById(R.id.previous);
        row(0).performClick();
        next.performClick();
        assertEquals("ten.3gpp", text(R.id.name));
        next.performClick();
        assertEquals("two.3gpp", text(R.id.name));
        next.performClick();
        assertEquals("five.3gpp", text(R.id.name));
        previous.performClick();
        assertEquals("five.3gpp", text(R.id.name));
        assertTrue(MediaUser.isPlaying());
        next.performClick();
        previous.performClick();
        assertEquals("five.3gpp", text(R.id.name));
    }

    @Test
    public void theBarAndTimeAdvanceWhilePlayingAndLettingGoSeeks() {
        row(1).performClick();
        pass(3500);
        SeekBar bar = activity.findViewById(R.id.seekBar);
        // 3500 ms is 3 whole seconds of 10, which gives 30 percent and the text 0:03.
        assertEquals(30, bar.getProgress());
        assertEquals("0:03", text(R.id.curTime));

        bar.setProgress(70);
        // Letting go seeks to 70 percent of 10 s, 7000 ms; 1500 ms later, 8 whole seconds give 80.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        pass(0);
        assertEquals(7000, MediaUser.getCurrentPosition());
        assertEquals("0:07", text(R.id.curTime));
        pass(1500);
        assertEquals(80, bar.getProgress());
    }

    @Test
    public void utilsRules() {
        // 3725 s is 1 h 2 min 5 s. Minutes stay unpadded after an hour, and under an hour no hour
        // part appears.
        assertEquals("1:2:05", Utils.milliSecondsToTimer(3725000));
        assertEquals("0:05", Utils.milliSecondsToTimer(5000));
        // Whole seconds again: 59 of 120 gives 49, and 500 and 800 ms both become 0 s, giving 0.
        assertEquals(49, Utils.getProgressPercentage(59900, 120000));
        assertEquals(0, Utils.getProgressPercentage(500, 800));
        // 61.5 s becomes 61 s, and half of that is 30.5, kept as 30 s; 41 percent of 60 s is 24.6,
        // giving 24000.
        assertEquals(30000, Utils.progressToTimer(50, 61500));
        assertEquals(24000, Utils.progressToTimer(41, 60000));
    }
}
