/*
 * Keeps a row of camera buttons in step with two indices: the camera the user selected and the
 * camera the pose defaults to. Every button is redrawn whenever either index changes or a
 * SUBSCRIBED bus event arrives. The buttons exist only after setPlayerPlaybackListener has run,
 * and a purchase offer needs setFragmentManager to have been called first. A user tap goes through
 * onClick, which either opens the purchase dialog or stores the new index and calls the listener,
 * who reads it back with getSelectedCamera.
 */
package yoga.ui.widget.player;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.marqode.yogaplus.R;

import java.util.ArrayList;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.ui.dialog.ConfirmDialog;
import yoga.util.billing.BillingHelper;

/**
 * Camera picker of the player widget, one round button per camera. Camera 0 is the auto camera,
 * which follows each pose's default camera; the others show one camera and need the cameras
 * purchase, so a tap on one of them while locked offers to buy it. The pose's default camera is
 * marked as activated.
 */
public class CamerasCircleView extends LinearLayout implements View.OnClickListener, BusMarker {

    /**
     * Milliseconds an open picker stays without use before the player hides it.
     */
    public static final long CAMERAS_IDLE_TIME = 5000;
    /**
     * Counts the cameras besides the auto one. The build loop runs from 0 through this value
     * inclusive, so there are five buttons and index 0 is auto.
     */
    private static final int CAMERA_COUNT = 4;
    /**
     * Product id that unlocks cameras 1 and up. It is checked on every refresh and tap, and handed
     * to onCameraBuyClicked.
     */
    private static final String CAMERAS_IAP = "iap.cameras";

    public interface CameraListener {
        void onCameraChanged();

        void onCameraBuyClicked(String name);
    }

    /**
     * Holds the buttons in camera order. A button's list index is its camera number, which is how
     * onClick maps a tapped view back to a camera.
     */
    private final ArrayList<SelectableImageView> buttons = new ArrayList<>();
    private CameraListener listener;
    private PracticePlayerWidget player;
    private FragmentManager fragmentManager;
    /**
     * Starts at 0, the auto camera, until a caller sets it.
     */
    private int selectedCamera;
    /**
     * -1 matches no button index, so no button is activated until a default camera is set.
     */
    private int defaultCamera = -1;
    private boolean fillData;

    public CamerasCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setChangeCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the buttons in the player's size: pose circles for a full-screen player, practice
     * circles for an embedded one.
     */
    public void setPlayerPlaybackListener(PracticePlayerWidget player) {
        // Kept so that onClick can ignore taps while the player is still switching cameras.
        this.player = player;
        // Calling this again rebuilds the row from scratch, so the old buttons and their list
        // entries are dropped first.
        removeAllViews();
        buttons.clear();
        for (int camera = 0; camera <= CAMERA_COUNT; camera++) {
            SelectableImageView button = new SelectableImageView(getContext(), R.drawable.ic_camera,
                    camera == selectedCamera, player.isFullScreen() ? 0 : 1);
            button.setOnClickListener(this);
            buttons.add(button);
            addView(button);
        }
        // Replaces the icon each button was built with by the auto, open or locked icon.
        updateButtons();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public int getSelectedCamera() {
        return selectedCamera;
    }

    public void setSelectedCamera(int camera) {
        selectedCamera = camera;
        updateButtons();
    }

    public void setDefaultCamera(int camera) {
        defaultCamera = camera;
        updateButtons();
    }

    /**
     * While the auto camera is on, marks the camera it shows now.
     */
    public void setDefaultCameraState(int camera) {
        setDefaultCamera(camera);
    }

    /**
     * True once the user picked a camera here, so loaded data no longer overrides the choice.
     */
    public boolean isFillData() {
        return fillData;
    }

    public void registerEventListener() {
        Bus.subscribe(this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe(this);
    }

    @BusEvent.Subscribe(type = "SUBSCRIBED")
    public void onSubscribed(BusEvent event) {
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        int camera = buttons.indexOf(v);
        // A view that is not in the list gives -1 and is ignored. Taps made during a camera switch
        // are dropped, not queued.
        if (camera < 0 || (player != null && player.isSwitchingCamera())) {
            return;
        }
        // A locked camera offers the purchase even when it is already the selected one. The auto
        // camera is never locked.
        if (camera > 0 && !BillingHelper.canPurchaseCameras(CAMERAS_IAP)) {
            offerPurchase();
        } else if (camera != selectedCamera) {
            // Set before the listener runs, so its handler already sees isFillData as true.
            // Tapping the camera that is already selected changes nothing.
            fillData = true;
            setSelectedCamera(camera);
            if (listener != null) {
                listener.onCameraChanged();
            }
        }
    }

    private void offerPurchase() {
        // Without a fragment manager the dialog cannot be shown, so the tap on a locked camera has
        // no effect.
        if (fragmentManager == null) {
            return;
        }
        new ConfirmDialog()
                .setTitle(getResources().getString(R.string.subscribe_go_pro))
                .setPositiveButton(getResources().getString(R.string.go_to_store), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCameraBuyClicked(CAMERAS_IAP);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show(fragmentManager, null);
    }

    private void updateButtons() {
        // Ownership is read once per refresh, so the icons change only on the next refresh.
        boolean unlocked = BillingHelper.canPurchaseCameras(CAMERAS_IAP);
        for (int camera = 0; camera < buttons.size(); camera++) {
            int image = camera == 0 ? R.drawable.ic_camera_auto
                    : unlocked ? R.drawable.ic_camera : R.drawable.ic_camera_locked;
            // Selection and activation are independent. With selected 0 and default 2, button 0
            // shows the auto icon as selected while button 2 is activated.
            buttons.get(camera).updateState(camera == selectedCamera, image);
            buttons.get(camera).setActivated(camera == defaultCamera);
        }
    }
}
