/*
 * Animates ViewPager pages from their position relative to the current page, in one of four styles
 * fixed at construction. Position 0 is centred, and -1 or 1 is one page to the left or right. FLOW
 * only rotates and returns early; the other styles start from identity values and apply alpha,
 * translation and scale together at the end.
 */
package yoga.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PagerTransformer implements ViewPager.PageTransformer {
	private final TransformType transformType;

	public enum TransformType {
		FLOW,
		DEPTH,
		ZOOM,
		SLIDE_OVER
	}

	public PagerTransformer(TransformType transformType) {
		this.transformType = transformType;
	}

	@Override
	public void transformPage(View view, float position) {
		final float MIN_SCALE = 0.85f;
		final float DEPTH_MIN_SCALE = 0.75f;
		final float SLIDE_MIN_ALPHA = 0.35f;
		final float ZOOM_MIN_ALPHA = 0.9f;

		float translationX = 0f;
		float scaleFactorX = 1f;
		float scaleFactorY = 1f;
		float alpha = 1f;


		switch (transformType) {
			case FLOW:
				// Position 0.5 gives -15 degrees about the Y axis.
				float rotation = -30f * position;
				view.setRotationY(rotation);
				return;
			case SLIDE_OVER:

				// Only a page leaving to the left changes. At -0.5 the scale is 0.5 × 0.15 + 0.85
				// = 0.925 and alpha is 0.5, and a shift of half a width cancels the page's slide
				// so it stays put.
				if (position < 0 && position > -1) { // (-1,0)
					scaleFactorX = Math
							.abs(Math.abs(position) - 1) * (1 - MIN_SCALE)
							+ MIN_SCALE;
					scaleFactorY = scaleFactorX;
					alpha = Math.max(SLIDE_MIN_ALPHA, 1 - Math.abs(position));
					int pageWidth = view.getWidth();
					translationX = -pageWidth * position;
					if (!(translationX > -pageWidth))
						translationX = 0f;
				}
				break;
			case DEPTH:
				// Only the incoming page on the right changes. At 0.5 it gets alpha 0.5, scale
				// 0.875 and a shift back of half a width.
				if (position > 0 && position < 1) { // (0,1)
					translationX = view.getWidth() * -position;
					alpha = 1 - position;
					scaleFactorX = (1 - Math.abs(position))
							* (1 - DEPTH_MIN_SCALE) + DEPTH_MIN_SCALE;
					scaleFactorY = scaleFactorX;
				}
				break;
			case ZOOM:
				// The scale bottoms out at 0.85 once a page is 0.15 away. At 0.1 the scale is 0.9
				// and alpha is 0.9 + (0.05 / 0.15) × 0.1 ≈ 0.933.
				if (position >= -1 && position <= 1) {
					scaleFactorY = scaleFactorX = Math.max(MIN_SCALE, 1 - Math.abs(position));
					float vMargin = view.getHeight() * (1 - scaleFactorX) / 2;
					float hMargin = view.getWidth() * (1 - scaleFactorX) / 2;

					if (position < 0) {
						translationX = (hMargin - vMargin / 2);
					} else {
						translationX = (-hMargin + vMargin / 2);
					}

					alpha = (ZOOM_MIN_ALPHA +
							(scaleFactorX - MIN_SCALE) /
									(1 - MIN_SCALE) * (1 - ZOOM_MIN_ALPHA));
				}
				break;
		}

		view.setAlpha(alpha);
		view.setTranslationX(translationX);
		view.setScaleX(scaleFactorX);
		view.setScaleY(scaleFactorY);
	}
}
