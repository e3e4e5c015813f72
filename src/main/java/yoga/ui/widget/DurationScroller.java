/*
 * Scroller that runs every scroll for scrollDuration milliseconds and ignores any duration a
 * caller passes. scrollDuration starts at the 500 held in duration; setDuration changes it for all
 * later scrolls, and resetDuration sets it back to 500.
 */
package yoga.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

	private int duration = 500;
	private int speedFactor = 1;

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
		scrollDuration = duration;
	}

	private int scrollDuration;

	public void setDuration(int duration) {
		scrollDuration = duration;
	}

	public void resetDuration() {
		setDuration(duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}
}
