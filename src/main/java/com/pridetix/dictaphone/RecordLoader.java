/*
 * Reads and writes the recordings folder on external storage. loadRecords turns each plain file
 * there into a Record holding its file name, last-modified time and path; listFiles skips
 * subfolders such as ForMerge. mergeMediaFiles uses mp4parser to collect the sound tracks of
 * several files, append them in the given order into one track and write the result as a new file.
 * clearRecordings deletes every file in the main folder.
 */
package com.pridetix.dictaphone;

import android.os.Environment;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.pridetix.dictaphone.models.Record;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RecordLoader {
    /**
     * Relative to external storage; MediaUser spells out the same path itself.
     */
    private static final String FOLDER = "/Involta.Dictophone/";
    /**
     * Order follows File.listFiles, which does not sort; a missing or unreadable folder gives an
     * empty list.
     */
    public static List<Record> loadRecords(){
        List<Record> recordings = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory() + FOLDER);
        List<File> list = listFiles(dir);
        for (File file : list){
            Record rec = new Record();
            // The name keeps its extension, unlike the name MediaUser gives a record while saving.
            rec.setName(file.getName());
            Date lastModDate = new Date(file.lastModified());
            rec.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastModDate));
            rec.setDataSource(file.getPath());
            recordings.add(rec);
        }
        return recordings;
    }

    /**
     * Lists the plain files in dir, without its subfolders.
     * If the folder is missing or unreadable, listFiles returns null, the loop throws, and the
     * catch yields an empty list.
     */
    static ArrayList<File> listFiles(File dir) {
        ArrayList<File> list = new ArrayList<>();

        try {
            for (File f : dir.listFiles()) {
                if (!f.isDirectory()) {
                    list.add(f);
                }
            }
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * Returns false only when building or writing the output throws IOException. A source that
     * cannot be parsed is logged and skipped, so the merge can still succeed with fewer segments;
     * with no sound tracks at all, the output has no track.
     */
    public static boolean mergeMediaFiles(String[] sourceFiles, String targetFile) {
        try {
            List<Movie> sourceMovies = new ArrayList<>();

            for (String file : sourceFiles) {
                try {
                    sourceMovies.add(MovieCreator.build(file));
                }catch (Exception e) {
                    Log.e("mergeMediaFiles:", e.getMessage());
                }
            }

            List<Track> audioTracks = new LinkedList<>();

            for (Movie m : sourceMovies) {
                for (Track t : m.getTracks()) {
                    // "soun" is the MP4 handler type for audio; all other tracks are dropped.
                    if (t.getHandler().equals("soun"))
                        audioTracks.add(t);
                }
            }

            Movie result = new Movie();
            if (!audioTracks.isEmpty()) {
                // AppendTrack joins the samples in list order, which is sourceFiles order, so
                // callers must pass segments sorted in recording order.
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);

            // Writes from the start of the target file; try-with-resources closes the channel even
            // when writing throws.
            try (FileChannel fc = new RandomAccessFile(targetFile, "rw").getChannel()) {
                out.writeContainer(fc);
            }

            return true;
        } catch (IOException e) {
            Log.e("RecordLoader", "Error merging media files. exception: "+e.getMessage());
            return false;
        }
    }

    /**
     * Only the main folder's files are deleted; segments in ForMerge are left.
     */
    public static void clearRecordings(){
        File dir = new File(Environment.getExternalStorageDirectory() + FOLDER);
        for (File f : listFiles(dir)) {
            f.delete();
        }
    }
}
