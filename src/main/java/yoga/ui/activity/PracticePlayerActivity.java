/*
 * Plays a practice in an embedded player fragment that can be swapped for a full-screen fragment
 * pushed onto the back stack, while a MusicPlayer plays background music loaded by
 * BackgroundMusicPracticeLoader. Fragments are found by their fixed tags. onFullScreen replaces
 * the embedded fragment and forces landscape; onFullScreenClose copies the player data back, pops
 * the stack and restores the device's locked orientation. On phones, rotating while resumed drives
 * these same transitions. Fragment callbacks start, pause and stop the music with fades, isResumed
 * keeps music from starting while paused, and the volume keys open a volume screen instead of
 * changing the volume.
 */
package yoga.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.item.ItemListResult;
import yoga.data.loader.BackgroundMusicPracticeLoader;
import yoga.ui.fragment.player.BasePracticePlayerFragment;
import yoga.ui.fragment.player.EmbedPracticePlayerFragment;
import yoga.ui.fragment.player.FullScreenPracticePlayerFragment;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.MusicPlayer;
import yoga.util.analytics.EventTracker;
import yoga.util.data.PlayerData;
import yoga.util.player.VideoFrame;

/**
 * Practice player
 */
public class PracticePlayerActivity extends BaseFragmentActivity implements FragmentManager.OnBackStackChangedListener,
        DataLoader.LoadListener<DataSet>, BasePracticePlayerFragment.Listener {

    private static final String TAG = PracticePlayerActivity.class.getSimpleName();
    private static final boolean LOG = AppSettings.DEBUG;

    /**
     * Values stored in state: 1 for the embedded player and 2 for full screen.
     */
    private static int EMBED_PLAYER = 1;
    private static int FULL_SCREEN_PLAYER = 2;

    private BackgroundMusicPracticeLoader mLoader;
    private MusicPlayer mMusicHandler;
    private CallbackManager mCallbackManager;
    /**
     * True between onResume and onPause; gates rotation handling, music start and playlist
     * playback.
     */
    private boolean isResumed;
    private boolean isPhone;
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_empty);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isPhone = !IntentNavigator.isTablet;
        if (isPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The loader delivers the music playlist to onLoadFinish; its event listener is registered
        // here and unregistered in onDestroy.
        mLoader = new BackgroundMusicPracticeLoader(false, this, getLoaderManager(), this);
        mLoader.init();
        mLoader.registerEventListener();
        mMusicHandler = new MusicPlayer(this);

        // start with the embedded player
        EmbedPracticePlayerFragment embedPracticePlayerFragment = new EmbedPracticePlayerFragment();
        embedPracticePlayerFragment.setArguments(getIntent().getExtras());
        final FragmentManager fragmentManager = getFragmentManager();
        // Later methods find this fragment by the "EmbedPracticePlayerFragment" tag. It is not
        // added to the back stack, so the stack is empty while the embedded player shows.
        fragmentManager.beginTransaction().replace(R.id.root_container, embedPracticePlayerFragment,
                "EmbedPracticePlayerFragment")
                .commit();
        // Lets onBackStackChanged notice when the stack empties and the embedded player is back.
        fragmentManager.addOnBackStackChangedListener(this);
        state = EMBED_PLAYER;
        EventTracker.getInstance().openScreen("Practice Play");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (LOG) {
            Logger.debug(TAG, "onConfigurationChanged " + newConfig.orientation + " is resumed " + isResumed);
        }
        // Only phones react to rotation, since tablets are locked to landscape; rotations while
        // not resumed are ignored.
        if (isResumed && isPhone) {
            FragmentManager fragmentManager = getFragmentManager();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Turning to landscape asks a visible embedded fragment to go full screen.
                BasePracticePlayerFragment fragment =
                        (BasePracticePlayerFragment) fragmentManager.findFragmentByTag("EmbedPracticePlayerFragment");
                if (fragment != null && fragment.isVisible()) {
                    fragment.rotateToFullScreen();
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                FullScreenPracticePlayerFragment fragment =
                        (FullScreenPracticePlayerFragment) fragmentManager.findFragmentByTag(
                                "FullScreenPracticePlayerFragment");
                // Turning to portrait pops the full-screen entry if that fragment is visible;
                // onFullScreenClose then runs whenever the fragment exists, and pops again only if
                // entries remain.
                if (fragment != null && fragment.isVisible()) {
                    if (fragmentManager.getBackStackEntryCount() != 0) {
                        getFragmentManager().popBackStack();
                    }
                }
                if (fragment != null) {
                    onFullScreenClose(fragment.getPlayerData());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both helpers are null-checked before release.
        if (mLoader != null) {
            mLoader.unregisterEventListener();
        }
        if (mMusicHandler != null) {
            mMusicHandler.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        if (LOG) {
            Logger.debug(TAG, "On resume");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (LOG) {
            Logger.debug(TAG, "On pause");
        }
        isResumed = false;
        if (mMusicHandler != null) {
            // Pausing the activity uses a short 100 ms fade, against the 2000 ms fades in the
            // practice callbacks.
            mMusicHandler.pauseFade(100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isBillingEnabled() {
        return true;
    }

    @Override
    public void onBuyCamera(String productId) {
        startMakePurchase(productId);
    }

    @Override
    public void onFullScreenClose(PlayerData result) {
        FragmentManager fragmentManager = getFragmentManager();
        EmbedPracticePlayerFragment fragment =
                (EmbedPracticePlayerFragment) fragmentManager
                        .findFragmentByTag("EmbedPracticePlayerFragment");
        // Player data is copied only when both the embedded fragment and the result exist; the pop
        // and the orientation reset happen either way.
        if (fragment != null && result != null) {
            fragment.setPracticeData(result);
        }
        if (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentManager.popBackStack();
        }
        // Restores the orientation locked in onCreate, undoing the landscape request made by
        // onFullScreen.
        if (isPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onFullScreen(PlayerData data) {
        FragmentManager fragmentManager = getFragmentManager();
        FullScreenPracticePlayerFragment fullScreenPracticePlayerFragment =
                (FullScreenPracticePlayerFragment) fragmentManager
                        .findFragmentByTag("FullScreenPracticePlayerFragment");
        // A new full-screen fragment is added only when the check passes, but landscape is
        // requested in every case.
        if (fullScreenPracticePlayerFragment == null || !fullScreenPracticePlayerFragment.isInLayout()) {
            state = FULL_SCREEN_PLAYER;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            FullScreenPracticePlayerFragment newFragment = new FullScreenPracticePlayerFragment();
            Bundle args = new Bundle();
            args.putParcelable("practice_player_data", data);
            newFragment.setArguments(args);
            fragmentTransaction.replace(R.id.root_container, newFragment,
                    "FullScreenPracticePlayerFragment");
            // The back-stack entry lets popBackStack return to the embedded player and brings the
            // count back to 0 for onBackStackChanged.
            fragmentTransaction.addToBackStack("FullScreenPracticePlayerFragment");
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            fragmentTransaction.commit();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onPlayPractice(boolean afterPause) {
        if (LOG) {
            Logger.debug(TAG, "On play practice music handle. PlayAfterPause:" + afterPause);
        }
        // Music starts only while resumed, with the volume refreshed first; both branches fade in
        // over 2000 ms.
        if (isResumed && mMusicHandler != null) {
            mMusicHandler.updateVolume(false);
            if (afterPause) {
                mMusicHandler.playWithFade(2000);
            } else {
                mMusicHandler.playWithFade(2000);
            }
        }
    }

    @Override
    public void onStopPractice(boolean pause) {
        if (LOG) {
            Logger.debug(TAG, "On stop practice music handle. Pause: " + pause);
        }
        if (mMusicHandler != null) {
            // A pause and a stop each fade out over 2000 ms.
            if (pause) {
                mMusicHandler.pauseFade(2000);
            } else {
                mMusicHandler.stopFade(2000);
            }
        }
    }

    @Override
    public void onLoadStarted(int eventId) {
        // ignore
    }

    @Override
    public void onLoadFinish(int eventId, DataSet result) {
        // Each item of the result is cast to VideoFrame, and its uri is added to the playlist in
        // item order.
        ItemListResult musicResult = (ItemListResult) result;
        if (musicResult != null) {
            List<Uri> resultUri = new ArrayList<Uri>();
            for (int i = 0; i < musicResult.size(); i++) {
                VideoFrame item = (VideoFrame) musicResult.readItem(i);
                resultUri.add(item.uri);
            }
            if (LOG) {
                Logger.debug(TAG, "Fill music handler " + resultUri.size());
            }
            // A playlist that finishes loading while the activity is paused is dropped.
            if (isResumed) {
                // Checked before setPlaylist replaces the current list.
                boolean samePlaylist = mMusicHandler.isSamePlaylist(resultUri);
                mMusicHandler.setPlaylist(resultUri);
                // An unchanged playlist resumes at once with no fade; a new one fades in over 2000
                // ms.
                if (samePlaylist) {
                    mMusicHandler.playWithFade(0);
                } else {
                    mMusicHandler.playWithFade(2000);
                }
            }
        }
    }

    @Override
    public void onLoadFail(int eventId, DataSet result, Exception e) {
        // ignore
    }

    @Override
    public void onStartSharingViaFacebook(CallbackManager callbackManager) {
        mCallbackManager = callbackManager;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        // With an empty back stack the activity handles back normally; otherwise the full-screen
        // player is closed, unless it is still loading or binding, in which case the press is
        // consumed and nothing happens.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            FullScreenPracticePlayerFragment fragment =
                    (FullScreenPracticePlayerFragment) fragmentManager
                            .findFragmentByTag("FullScreenPracticePlayerFragment");
            if (fragment != null) {
                if (!fragment.isLoadOrBinding()) {
                    onFullScreenClose(fragment.getPlayerData());
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume key presses are consumed on key down so the system volume does not change; the
        // action runs on key up.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // Pause music and open volume dialog
                FragmentManager fragmentManager = getFragmentManager();
                // The full-screen fragment is preferred, with the embedded one as the fallback;
                // its players and handlers are released and the music paused before the volume
                // screen opens.
                BasePracticePlayerFragment embedPracticePlayerFragment =
                        (BasePracticePlayerFragment) fragmentManager
                                .findFragmentByTag("FullScreenPracticePlayerFragment");
                if (embedPracticePlayerFragment == null) {
                    embedPracticePlayerFragment =
                            (BasePracticePlayerFragment) fragmentManager
                                    .findFragmentByTag("EmbedPracticePlayerFragment");
                }
                embedPracticePlayerFragment.releasePlayersAndHandlers();
                if (mMusicHandler != null) {
                    mMusicHandler.pauseFade(2000);
                }
                IntentNavigator.openVolume(this);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackStackChanged() {
        final FragmentManager fragmentManager = getFragmentManager();
        // An empty back stack means the embedded player is showing again, so it is told to update
        // its player state.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            EmbedPracticePlayerFragment fragment =
                    (EmbedPracticePlayerFragment) fragmentManager.findFragmentByTag(
                            "EmbedPracticePlayerFragment");
            if (fragment != null) {
                if (LOG) {
                    Logger.debug(TAG, "Back to embed player after back stack changed");
                }
                fragment.changePracticePlayerState();
            }
        }
    }
}
