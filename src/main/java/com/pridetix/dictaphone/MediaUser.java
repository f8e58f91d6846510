/*
 * Wraps one static MediaRecorder and one static MediaPlayer that the whole app shares. Recording
 * happens in segments: each recordStart writes a new file into the ForMerge folder. recordSave
 * then stops the recorder and either renames a lone segment into the main folder or merges several
 * through RecordLoader.mergeMediaFiles and deletes them. While no player exists, isPlaying,
 * getDuration, getCurrentPosition, seekTo, playStart() and playStop return 0 or false, or do
 * nothing. destroy releases both objects.
 */
package com.pridetix.dictaphone;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.pridetix.dictaphone.models.Record;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MediaUser {
    /**
     * Null until the first recordStart and again after releaseRecorder; recordStop only stops it,
     * so it stays non-null until the next recordStart or destroy releases it.
     */
    private static MediaRecorder mediaRecorder;
    /**
     * Replaced on every playStart(url); null before the first play and after releasePlayer.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Calls the player directly, so a player must already exist; Player calls this right after
     * playStart(url).
     */
    public static void setOnFinishListener(MediaPlayer.OnCompletionListener listener){
        mediaPlayer.setOnCompletionListener(listener);
    }

    public static boolean isPlaying(){
        return mediaPlayer!=null && mediaPlayer.isPlaying();
    }
    /**
     * Each start writes a new timestamped segment into ForMerge, and recordSave later joins every
     * segment found there. Any earlier recorder is released first so only one holds the audio
     * source. Returns false when the segment could not start.
     */
    public static boolean recordStart() {
        try {
            releaseRecorder();
            File dir = new File(Environment.getExternalStorageDirectory() + "/Involta.Dictophone/");
            if (!dir.exists()){
                // The mkdirs result is not checked; if the folder cannot be made, prepare fails
                // below and the method returns false.
                dir.mkdirs();
            }
            File dirForMerge = new File(Environment.getExternalStorageDirectory() + "/Involta.Dictophone/ForMerge/");
            if (!dirForMerge.exists()){
                dirForMerge.mkdirs();
            }
            // The name has millisecond precision, so each start gets a path of its own; a file
            // already there is deleted before recording over it.
            String date = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss_SSS").format(new Date());
            String path =  Environment.getExternalStorageDirectory() + "/Involta.Dictophone/ForMerge/" + date + ".3gpp";
            File file = new File(path);
            if(file.exists())
                file.delete();
            mediaRecorder = new MediaRecorder();
            // The setters follow MediaRecorder's state order: source, then output format, then
            // encoder and file, then prepare and start; calling them out of that order throws.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // AMR narrowband inside a 3GPP container, an MP4-family file, which
            // RecordLoader.mergeMediaFiles can parse with mp4parser.
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the duration only while the player is playing, otherwise 0. If no player exists it
     * creates an idle one, which is not playing, so the result is 0. The double type matches
     * Utils.milliSecondsToTimer.
     */
    public static double getFullTime() {
        if(mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        double finalTime = 0;
        if(mediaPlayer.isPlaying()) {
            finalTime = mediaPlayer.getDuration();
        }
        return finalTime;
    }

    /**
     * Milliseconds, or 0 when no player exists.
     */
    public static int getDuration(){
        return mediaPlayer!=null? mediaPlayer.getDuration() : 0;
    }

    public static int getCurrentPosition(){
        return mediaPlayer!=null? mediaPlayer.getCurrentPosition() : 0;
    }

    public static void seekTo(int time){
        if(mediaPlayer!=null) {
            mediaPlayer.seekTo(time);
        }
    }

    /**
     * Names the file after name, or after the current time to the second when name is empty. The
     * merge runs on the calling thread, and for its length the record sits in MainActivity's
     * recordsLoading list with its loading flag set.
     */
    public static void recordSave(String name){
        // Stops the current segment so its file is complete before it is read.
        recordStop();
        Record rec = new Record();
        List<String> filePaths = new ArrayList<>();
        File dirForMerge = new File(Environment.getExternalStorageDirectory() + "/Involta.Dictophone/ForMerge/");
        String date = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss").format(new Date());
        String trueName = name.length()>0?name:date;
        for (File f : RecordLoader.listFiles(dirForMerge)) {
            filePaths.add(f.getPath());
        }
        // Segment names are their start times, so name order is recording order.
        Collections.sort(filePaths);
        // Two or more segments are appended into one file under the main folder.
        if(filePaths.size()>1) {
            String[] nameOfFiles = filePaths.toArray(new String[filePaths.size()]);
            rec.setName(trueName);
            rec.setDate(date);
            rec.setLoading(true);
            MainActivity._this.recordsLoading.add(rec);
            RecordLoader.mergeMediaFiles(nameOfFiles, Environment.getExternalStorageDirectory() + "/Involta.Dictophone/" + trueName + ".3gpp");
            // Empties ForMerge so the next recording starts with no old segments.
            recordDelete();
            rec.setLoading(false);
            MainActivity._this.recordsLoading.remove(rec);
        }else if(filePaths.size()>0){
            File f = new File(filePaths.get(0));
            f.renameTo(new File(Environment.getExternalStorageDirectory() + "/Involta.Dictophone/", trueName + ".3gpp"));
        }
    }

    /**
     * Discards the current recording by deleting every segment; files in the main folder are
     * untouched.
     */
    public static void recordDelete(){
        recordStop();
        File dirForMerge = new File(Environment.getExternalStorageDirectory() + "/Involta.Dictophone/ForMerge/");
        for (File f : RecordLoader.listFiles(dirForMerge)) {
            f.delete();
        }
    }

    /**
     * Stops without releasing. The exception thrown when stopping a recorder that is not recording
     * is swallowed, so recordSave and recordDelete can call this in any state.
     */
    public static void recordStop(){
        if(mediaRecorder!=null){
            try {
                mediaRecorder.stop();
            }catch (Exception e){}
        }
    }

    /**
     * Plays a file from its start with a fresh player. prepare is synchronous, so the duration is
     * known when this returns. Errors are only logged, which can leave a non-null player that was
     * never prepared.
     */
    public static void playStart(String url){
        try {
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resumes the existing player without preparing it; returns false when there is none.
     */
    public static boolean playStart(){
        if(mediaPlayer!=null) {
            mediaPlayer.start();
            return true;
        }
        return false;
    }

    /**
     * After stop, MediaPlayer needs prepare before it can start again, so resuming a stopped
     * record goes through playStart(url).
     */
    public static void playStop(){
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
        }
    }

    public static void releaseRecorder(){
        if(mediaRecorder!=null){
            mediaRecorder.release();
            mediaRecorder =null;
        }
    }

    public static void releasePlayer(){
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer =null;
        }
    }

    /**
     * After this, the null checks make playback queries return 0 or false.
     */
    public static void destroy(){
        releasePlayer();
        releaseRecorder();
    }
}
