/*
 * Declares a native routine that converts a video frame from a source buffer into a destination
 * buffer.
 */
package yoga.video;

import java.nio.ByteBuffer;

public class Utils {
    public static native int convertVideoFrame(ByteBuffer src, ByteBuffer dest, int destFormat, int width, int height, int padding, int swap);
}
