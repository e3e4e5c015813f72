package yoga.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

import yoga.config.AppSettings;
import yoga.util.Logger;

/**
 * Writes a video message into an MP4 file: the video and audio samples of the source are copied
 * as they are, with the source's rotation. The samples are not re-encoded.
 */
public class VideoTranscoder {
    private static final String TAG = VideoTranscoder.class.getSimpleName();

    private static final VideoTranscoder instance = new VideoTranscoder();

    public static VideoTranscoder getInstance() {
        return instance;
    }

    public boolean convertVideo(VideoEditedInfo info) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(info.source.getAbsolutePath());
            muxer = new MediaMuxer(info.destination.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(info.rotation);
            int[] tracks = new int[extractor.getTrackCount()];
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                tracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
            while ((sample.size = extractor.readSampleData(buffer, 0)) >= 0) {
                sample.offset = 0;
                sample.presentationTimeUs = extractor.getSampleTime();
                sample.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, sample);
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            if (AppSettings.DEBUG) Logger.error(TAG, "convertVideo error: " + e.getMessage());
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try { muxer.release(); } catch (Exception ignored) { }
            }
        }
    }
}
