/*
 * Wraps a SeekBar so that every instance, from code or from a layout, gets the music progress
 * track and thumb drawables.
 */
package yoga.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.marqode.yogaplus.R;

public class MusicSeekBar extends SeekBar {


    public MusicSeekBar(Context context) {
        super(context);
        applyDrawables(context);
    }

    public MusicSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDrawables(context);
    }

    /**
     * Both constructors call this after super, so these drawables replace any progress or thumb
     * set in XML attributes.
     */
    private void applyDrawables(Context context) {
        this.setProgressDrawable(context.getResources().getDrawable(R.drawable.music_seek_bar));
        this.setThumb(context.getResources().getDrawable(R.drawable.ic_music_seekbar_thumb));
    }
}
