/*
 * Practice player shown inside a screen rather than full screen: it gives
 * BasePracticePlayerFragment the main player layout, reports isFullscreen as false, and fills the
 * pose counter, timer, name and description text views. Each view is looked up through getView()
 * on its first update and kept in a field, so later updates skip the lookup. Destroying the view
 * also stops any downloads in progress.
 */
package yoga.ui.fragment.player;

import android.widget.TextView;

import com.marqode.yogaplus.R;

import yoga.download.DownloadManager;

public class EmbedPracticePlayerFragment extends BasePracticePlayerFragment {
    public static final String TAG = "EmbedPracticePlayerFragment";

    private TextView mCounter;
    private TextView mTime;
    private TextView mName;
    private TextView mDescription;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //cancel all downloads
        DownloadManager.cancelDownloads();
    }

    @Override
    int getResource() {
        return R.layout.fragment_practice_player_main;
    }

    @Override
    boolean isFullscreen() {
        return false;
    }

    @Override
    public void onPosesCounterChanged(String counter) {
        // Like the other setters this lookup checks getView() for null, so a counter
        // update after the view is gone is dropped.
        if(mCounter == null && getView() != null){
            mCounter = getView().findViewById(R.id.pose_counter);
        }
        if(mCounter != null){
            mCounter.setText(counter);
        }
    }

    @Override
    public void setTime(String time) {
        if(mTime == null && getView() != null){
            mTime = getView().findViewById(R.id.pose_timer_counter);
        }
        if(mTime != null){
            mTime.setText(time);
        }
    }

    /**
     * Name and description are looked up and set separately, so a layout lacking one of the two
     * views still gets the other text.
     */
    @Override
    public void fillItemName(String name,String description) {
        if(mName == null && getView() != null){
            mName= getView().findViewById(R.id.item_name);
        }
        if(mName != null){
            mName.setText(name);
        }
        if(mDescription == null && getView() != null){
            mDescription= getView().findViewById(R.id.item_description);
        }
        if(mDescription != null){
            mDescription.setText(description);
        }
    }
}
