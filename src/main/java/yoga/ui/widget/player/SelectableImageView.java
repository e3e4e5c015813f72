/*
 * Image view built in code from a drawable resource and a size mode, sized as a square percentage
 * layout and centred without cropping; callers later change its look through updateState.
 */
package yoga.ui.widget.player;

import android.content.Context;
import android.widget.ImageView;

import yoga.config.AppSettings;
import yoga.ui.util.LayoutRule;
import yoga.ui.util.LayoutUtils;

public class SelectableImageView extends ImageView {

    private final String TAG = SelectableImageView.class.getSimpleName();
    private final boolean DEBUG = AppSettings.DEBUG;

    private int imageRes;
    private boolean selected;
    private int sizeMode;

    public SelectableImageView(Context context, int imageRes, boolean isSelected, int sizeMode) {
        super(context);
        this.imageRes = imageRes;
        this.selected = isSelected;
        this.sizeMode = sizeMode;
        setupView();
    }

    private void setupView() {
        setImageResource(imageRes);
        // Size mode 0 uses the pose circle size for both width and height; any other value uses
        // the practice circle size.
        LayoutUtils.applyPercentLayout(this,
                sizeMode == 0 ? AppSettings.posePartCircleSize : AppSettings.practicePartCircleSize,
                sizeMode == 0 ? AppSettings.posePartCircleSize : AppSettings.practicePartCircleSize,
                new LayoutRule[0]
                );
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    /**
     * Sets the view's selected state through the base class and swaps in the drawable the caller
     * passes, so the caller chooses the image that matches the new state.
     */
    public void updateState(boolean isSelected, int res) {
        super.setSelected(isSelected);
        setImageResource(res);
    }
}
