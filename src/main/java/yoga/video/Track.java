package yoga.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.util.ArrayList;

/**
 * One track of a video being muxed: its format and, for each sample written to it, the
 * presentation time and size.
 */
public class Track {
    public final int trackId;
    public final MediaFormat format;
    public final boolean isVideo;
    public final ArrayList<long[]> samples = new ArrayList<>();

    public Track(int trackId, MediaFormat format, boolean isVideo) {
        this.trackId = trackId;
        this.format = format;
        this.isVideo = isVideo;
    }

    public void addSample(long presentationTimeUs, MediaCodec.BufferInfo bufferInfo) {
        samples.add(new long[]{presentationTimeUs, bufferInfo.size});
    }
}
