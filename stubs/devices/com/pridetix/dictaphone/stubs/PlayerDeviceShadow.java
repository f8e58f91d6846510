// Stand-in for the audio output, which Robolectric does not have: a shadow of MediaPlayer that
// accepts a file path as data source, takes the media's length from the file's movie header and
// hands it to Robolectric's own shadow, which then plays it on its clock. A path with no file
// fails as the real player does. Only the member that MediaUser's calls need.
package com.pridetix.dictaphone.stubs;

import android.media.MediaPlayer;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class PlayerDeviceShadow extends ShadowMediaPlayer {

    @Implementation
    protected void setDataSource(String path) throws IOException {
        new FileInputStream(path).close();
        try (IsoFile file = new IsoFile(path)) {
            MovieHeaderBox header = file.getMovieBox().getMovieHeaderBox();
            int duration = (int) (header.getDuration() * 1000 / header.getTimescale());
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration, 0));
        }
        super.setDataSource(path);
    }
}
