/*
 * Drives the playback bar. Its static views and the recordings list are assigned from outside;
 * init then wires the play, next and previous buttons and the seek bar, and starts a progress
 * loop. curRecord is the selected record: play always starts it from the beginning, while
 * playWithPause toggles it and resumes from the seek bar position. Audio goes through MediaUser's
 * single player. Each start sets a completion listener that clears the record's playing flag and
 * restores the play icon.
 */
package com.pridetix.dictaphone;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridetix.dictaphone.Adapters.RecordingsAdapter;
import com.pridetix.dictaphone.models.Record;

import java.util.List;

public class Player {
    public static RelativeLayout play;
    public static ImageButton previous, next;
    public static ImageView playIcon;
    public static TextView curTime, fullTime, name;
    /**
     * Created on the class's first use, so that use must happen on a thread with a Looper,
     * normally the main thread, where mUpdateTimeTask then runs.
     */
    public static Handler mHandler = new Handler();
    public static SeekBar playerSeekBar;
    /**
     * Shared list in display order; next and previous find the current record in it with indexOf,
     * which relies on Record's equals.
     */
    public static List<Record> recordings;
    private static Record curRecord;
    private static Context mContext;
    private static RecordingsAdapter mAdapter;

    public static Record getCurRecord() {
        return curRecord;
    }

    /**
     * Must run after the static views are set, since it attaches listeners to them. It should run
     * only once, because each call posts another copy of the update loop.
     */
    public static void init(Context context, RecordingsAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (recordings != null && recordings.size() > 0) {
                    // With nothing selected, the play button starts the first record.
                    if (curRecord == null) {
                        curRecord = recordings.get(0);
                    }
                    playWithPause(curRecord);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (recordings != null && curRecord != null) {
                    int index = recordings.indexOf(curRecord);
                    // Moves to the next record. Past the end, or when curRecord is no longer in
                    // the list (index -1), it wraps to the first, but only if there are at least
                    // two records. Example: with 3 records at index 2 it goes to index 0; a single
                    // record does nothing.
                    if (recordings.size() > index + 1 && index >= 0) {
                        curRecord = recordings.get(index + 1);
                        play(curRecord);
                    } else if (recordings.size() > 1) {
                        curRecord = recordings.get(0);
                        play(curRecord);
                    }
                }
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (recordings != null && curRecord != null) {
                    int index = recordings.indexOf(curRecord);
                    // At the first record, or when curRecord is gone from the list, the same
                    // record restarts from the beginning.
                    if (index > 0) curRecord = recordings.get(index - 1);
                    play(curRecord);
                }
            }
        });
        updateProgressBar();
        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only while playing; when paused, the new position is shown in curTime and
            // playWithPause later resumes from it. Example: progress 50 on a 125400 ms record
            // gives 125 s, halved and truncated to 62 s, so 62000 ms, shown as 1:02.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int totalDuration = MediaUser.getDuration();
                if (MediaUser.isPlaying()) {
                    seekTo(Utils.progressToTimer(seekBar.getProgress(), totalDuration));
                }
                curTime.setText(String.valueOf(Utils.milliSecondsToTimer(Utils.progressToTimer(seekBar.getProgress(), totalDuration))));
            }
        });
    }

    /**
     * Forgets the selection, resets the labels and frees the player, but keeps the recordings
     * list.
     */
    public static void deleteCurRecord() {
        curRecord = null;
        name.setText(R.string.nameHint);
        curTime.setText("0:00");
        fullTime.setText("0:00");
        seekTo(0);
        MediaUser.releasePlayer();
    }

    /**
     * Also drops the recordings list, so the play button does nothing until a new list is
     * assigned.
     */
    public static void clear() {
        recordings = null;
        curRecord = null;
        name.setText(R.string.nameHint);
        curTime.setText("0:00");
        fullTime.setText("0:00");
        seekTo(0);
        MediaUser.releasePlayer();
    }

    /**
     * Restarts rec from the beginning whatever its playing flag. Because playStart(url) prepares
     * synchronously, getFullTime below sees a playing player and returns its duration; if playback
     * failed, the label shows 0:00.
     */
    public static void play(final Record rec) {
        if (rec != null) {
            curRecord = rec;
            rec.setPlaying(true);
            mAdapter.selectHolder(rec);
            name.setText(rec.getName());
            MediaUser.playStart(rec.getDataSource());
            playIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pause_black_24dp));
            MediaUser.setOnFinishListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    rec.setPlaying(false);
                    MediaUser.setOnFinishListener(null);
                    playIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                }
            });
            fullTime.setText(Utils.milliSecondsToTimer(MediaUser.getFullTime()));
        }
    }

    public static void playWithPause(final Record rec) {
        if (rec != null) {
            curRecord = rec;
            // The record's playing flag picks the branch: false starts playback, true pauses it by
            // stopping the player.
            if (!rec.isPlaying()) {
                rec.setPlaying(true);
                name.setText(rec.getName());
                mAdapter.selectHolder(rec);
                MediaUser.playStart(rec.getDataSource());
                // A bar at 100 means the last play ran to the end, so playback restarts from the
                // start instead of seeking to the end.
                if(playerSeekBar.getProgress() == 100)
                    playerSeekBar.setProgress(0);
                // Resumes one percent past the bar position. Example: bar 40 on a 60000 ms record
                // gives 41 percent of 60 s, which is 24.6, truncated to 24, so the seek goes to
                // 24000 ms.
                seekTo(Utils.progressToTimer(playerSeekBar.getProgress()+1, MediaUser.getDuration()));
                playIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pause_black_24dp));
                MediaUser.setOnFinishListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        rec.setPlaying(false);
                        MediaUser.setOnFinishListener(null);
                        playIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                    }
                });
                fullTime.setText(Utils.milliSecondsToTimer(MediaUser.getFullTime()));
            } else {
                playIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                rec.setPlaying(false);
                // The stop is the pause: a later play prepares a fresh player and seeks to the
                // bar, so the resume position comes from the seek bar.
                MediaUser.playStop();
                MediaUser.setOnFinishListener(null);
            }
        } else {
            // Reached only when a caller passes null: resumes whatever player exists and seeks to
            // the bar position.
            MediaUser.playStart();
            seekTo(Utils.progressToTimer(playerSeekBar.getProgress(), MediaUser.getDuration()));
        }
    }


    /**
     * Reads the player every 100 ms. The label and bar change only while it is playing, so a
     * paused player leaves them where the user last set them. The percentage works in whole
     * seconds: 30500 of 61000 ms gives 30 of 61 s, so 49.
     */
    private static Runnable mUpdateTimeTask = new Runnable() {

        public void run() {
            long totalDuration = MediaUser.getDuration();
            long currentDuration = MediaUser.getCurrentPosition();
            // Displaying current position
            if (MediaUser.isPlaying())
                curTime.setText("" + Utils.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            int progress = (Utils.getProgressPercentage(currentDuration, totalDuration));
            if (MediaUser.isPlaying())
                playerSeekBar.setProgress(progress);

            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }

    };

    public static void seekTo(int time) {
        MediaUser.seekTo(time);
    }

    public static void updateProgressBar() {
        // Posts the first run; the task reposts itself after each run, so one call starts an
        // endless 100 ms loop on the Handler's thread.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }
}
