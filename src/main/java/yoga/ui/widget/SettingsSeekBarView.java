/*
 * Seek bar that swaps in the settings track and thumb drawables in both constructors, so inflated
 * and code-built instances look the same.
 */
package yoga.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.marqode.yogaplus.R;

public class SettingsSeekBarView extends SeekBar{

  public SettingsSeekBarView( Context context )
  {
    super( context );
    initStyle( context );
  }

  public SettingsSeekBarView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    initStyle( context );
  }

  private void initStyle( Context context )
  {
    this.setProgressDrawable( context.getResources().getDrawable( R.drawable.settings_seek_bar ) );
    this.setThumb( context.getResources().getDrawable( R.drawable.settings_seek_bar_thumb ) );
  }

}
