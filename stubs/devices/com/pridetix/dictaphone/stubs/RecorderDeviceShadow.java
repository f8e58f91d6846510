// Stand-in for the microphone, which Robolectric does not have: a shadow of MediaRecorder that,
// when a recording stops, leaves at the output path a real 3GPP file with one sound track of
// silent AMR-NB frames, as long as the time recorded on Robolectric's clock. Only the members
// that MediaUser's calls need; Robolectric's own shadow keeps the recorder's states.
package com.pridetix.dictaphone.stubs;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AmrSpecificBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(MediaRecorder.class)
public class RecorderDeviceShadow extends ShadowMediaRecorder {
    /** AMR-NB: 8000 samples a second, a frame every 20 ms (160 samples); mode 12.2 kbit/s frames are 32 bytes. */
    private static final int RATE = 8000, FRAME_SAMPLES = 160, FRAME_MS = 20, FRAME_BYTES = 32;
    private long startedAt;

    /** As Android's recorder does, prepare opens the output file, so it exists from the start. */
    @Implementation
    protected void prepare() {
        super.prepare();
        try {
            new RandomAccessFile(getOutputPath(), "rw").close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Implementation
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called while not recording");
        }
        super.stop();
        int frames = (int) ((SystemClock.elapsedRealtime() - startedAt) / FRAME_MS);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            Movie movie = new Movie();
            movie.addTrack(new SilentAmrTrack(frames));
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class SilentAmrTrack extends AbstractTrack {
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;
        private final TrackMetaData metaData = new TrackMetaData();
        private final SampleDescriptionBox descriptionBox = new SampleDescriptionBox();

        SilentAmrTrack(int frames) {
            super("microphone");
            byte[] frame = new byte[FRAME_BYTES];
            frame[0] = 0x3C; // frame header: mode 7 (12.2 kbit/s), quality bit set
            for (int i = 0; i < frames; i++) {
                samples.add(new SampleImpl(ByteBuffer.wrap(frame)));
            }
            durations = new long[frames];
            Arrays.fill(durations, FRAME_SAMPLES);
            metaData.setTimescale(RATE);
            metaData.setLanguage("eng");
            AudioSampleEntry entry = new AudioSampleEntry("samr");
            entry.setDataReferenceIndex(1);
            entry.setChannelCount(1);
            entry.setSampleSize(16);
            entry.setSampleRate(RATE);
            entry.addBox(new AmrSpecificBox());
            descriptionBox.addBox(entry);
        }

        public SampleDescriptionBox getSampleDescriptionBox() {
            return descriptionBox;
        }

        public long[] getSampleDurations() {
            return durations;
        }

        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        public String getHandler() {
            return "soun";
        }

        public List<Sample> getSamples() {
            return samples;
        }

        public void close() {
        }
    }
}
