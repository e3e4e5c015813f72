/*
 * Shows the MusicFragment declared in activity_music_preview on a screen without a title bar, and
 * closes the screen when the root view is tapped. Opening it records the "Music" analytics screen,
 * and each resume blocks for 200 ms.
 */
package yoga.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import com.marqode.yogaplus.R;

import yoga.ui.fragment.common.MusicFragment;
import yoga.util.IntentNavigator;
import yoga.util.analytics.EventTracker;

public class MusicPreviewActivity extends BaseFragmentActivity {

	private MusicFragment mMusicFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!IntentNavigator.isTablet) {
			// A phone keeps the orientation it has on entry, with any non-portrait orientation
			// treated as landscape; a tablet is always landscape.
			setRequestedOrientation(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_music_preview);

		mMusicFragment = (MusicFragment) getFragmentManager().findFragmentById(R.id.music_fragment);

		findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		EventTracker.getInstance().openScreen("Music");
	}

	@Override
	protected void onResume() {
		super.onResume();

		SystemClock.sleep(200);
	}
}
