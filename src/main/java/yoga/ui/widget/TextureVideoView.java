/*
 * TextureView that exposes a Surface built on its own SurfaceTexture for a video player to draw
 * into, and scales the drawn video to fill the view. It listens to its own texture events:
 * getSurface returns null until the texture first becomes available, and the surface is released
 * when the texture is destroyed. applyVideoTransform uses the current view size, so it gives a
 * useful result only after layout.
 */
package yoga.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import yoga.config.AppSettings;
import yoga.util.Logger;

public class TextureVideoView extends TextureView implements
        TextureView.SurfaceTextureListener {

    public enum ScaleType {CENTER_CROP, TOP, BOTTOM}

    private static final String TAG = TextureVideoView.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    private ScaleType scaleType;

    private Surface surface;

    public TextureVideoView(Context context) {
        super(context);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        // A new Surface is made each time the texture becomes available, so a player should fetch
        // getSurface again after the texture is recreated.
        surface = new Surface(surfaceTexture);
        if (LOG) {
            Logger.debug(TAG, "onSurfaceTextureAvailable");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
        if(LOG) Logger.debug(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if(LOG) Logger.debug(TAG, "onSurfaceTextureDestroyed");
        if (surface != null) {
            surface.release();
        }
        // Returning true lets the view release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Scales the video to cover the view at its own aspect ratio and centres it, cropping what
     * overflows. Example: a 1080×1920 view with a 1920×1080 video gives a ratio of 0.5625, and
     * 1920 < 1080 × 0.5625 = 607 is false. So the width becomes 1920 / 0.5625 = 3413 and the
     * height 1920, and xOffset is -1166, which cuts the sides.
     */
    public void applyVideoTransform(int vWidth, int vHeight) {
        final int width = getWidth();
        final int height = getHeight();
        final double videoRatio = vHeight / (double) vWidth;
        final int scaledWidth;
        final int scaledHeight;
        if (height < (int) (width * videoRatio)) {
            scaledWidth = width;
            scaledHeight = (int) (width*videoRatio);
        } else {
            scaledWidth = (int) (height / videoRatio);
            scaledHeight = height;
        }
        final int xOffset = (width - scaledWidth) / 2;
        final int yOffset = (height - scaledHeight) / 2;
        final Matrix matrix = new Matrix();
        getTransform(matrix);
        // The scale is relative to the view size because the TextureView first stretches content
        // to its bounds. setScale replaces whatever getTransform loaded.
        matrix.setScale((float) scaledWidth / width,
                (float) scaledHeight / height);
        matrix.postTranslate(xOffset, yOffset);
        setTransform(matrix);
    }

}
