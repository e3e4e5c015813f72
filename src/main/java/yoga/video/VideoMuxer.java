/*
 * Gathers what is needed to write a video file: the output file, the rotation, the frame size and
 * a list of tracks that each receive encoded samples by index. addTrack must come before
 * writeSampleData for that track, because the index it returns is the track's position in the
 * list.
 */
package yoga.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.googlecode.mp4parser.util.Matrix;

import java.io.File;
import java.util.ArrayList;

@TargetApi(16)
public class VideoMuxer {

    private Matrix rotation = Matrix.ROTATE_0;
    private File outputFile;
    private int width;
    private int height;

    private ArrayList<Track> tracks = new ArrayList<>();

    public void setOutputFile(File file) {
        outputFile = file;
    }

    public void setRotation(int value) {
        // Accepts only 0, 90, 180 and 270; any other value leaves the rotation unchanged.
        if (value == 0) {
            rotation = Matrix.ROTATE_0;
        } else if (value == 90) {
            rotation = Matrix.ROTATE_90;
        } else if (value == 180) {
            rotation = Matrix.ROTATE_180;
        } else if (value == 270) {
            rotation = Matrix.ROTATE_270;
        }
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public int addTrack(MediaFormat mediaFormat, boolean isVideo) {
        // The new track gets the current list size as its id, so ids match indices: the first
        // track is 0 and the second is 1.
        tracks.add(new Track(tracks.size(), mediaFormat, isVideo));
        return tracks.size() - 1;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public Matrix getRotation() {
        return rotation;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void writeSampleData(int trackIndex, long pts, MediaCodec.BufferInfo bufferInfo) {
        // Samples for an unknown track index are dropped without any error.
        if (trackIndex >= 0 && trackIndex < tracks.size()) {
            tracks.get(trackIndex).addSample(pts, bufferInfo);
        }
    }
};
