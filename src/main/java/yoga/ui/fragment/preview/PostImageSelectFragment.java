/*
 * Shows a grid of images for one pose and lets the user either pick one of them or take a new
 * photo with the camera. The pose id comes from the fragment arguments, or from saved state after
 * recreation, and the host activity is closed when the id is not positive. Grid data comes from a
 * ProviderLoaderHelper; only loader 14 fills the PostImageAdapter. Picking a grid image opens a
 * post preview dialog that can start a Facebook sign-in. A camera photo comes back through
 * ChooseMediaHelper in onActivityResult and is either sent on the MessageBus or stored as a
 * PendingShare before sign-in. The host activity must implement Listener, which receives the
 * CallbackManager whenever sharing starts.
 */
package yoga.ui.fragment.preview;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import yoga.config.AppSettings;
import yoga.data.loader.ProviderLoaderHelper;
import yoga.ui.adapter.PostImageAdapter;
import yoga.util.ChooseMediaHelper;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.ShareUtils;
import yoga.util.bus.MessageBus;
import yoga.util.share.FacebookShareHelper;
import yoga.util.share.PendingShare;

public class PostImageSelectFragment extends Fragment implements
        DataLoader.LoadListener, PostImageAdapter.ImageChooserListener {

    /**
     * Request code for the runtime camera permission; onRequestPermissionsResult matches it to
     * resume the camera action.
     */
    public static final int PERMISSION_ACCESS_CAMERA = 132;
    private static final boolean LOG = AppSettings.isDebugBuild;
    private static final String TAG = PostImageSelectFragment.class
            .getSimpleName();

    private ViewHolder mViewHolder;

    /**
     * Read from arguments in onCreateView and replaced by the saved value in onActivityCreated; it
     * goes with every preview, post and pending share.
     */
    private long mPoseId;

    private PostImageAdapter mAddPostAdapter;
    private ChooseMediaHelper mChooseMediaHelper;
    private ProviderLoaderHelper mLoaderHelper;
    private Listener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_post_fragment, container, false);
        if (getArguments() != null) {
            // getLong yields 0 when the key is absent, and onActivityCreated then closes the
            // activity.
            mPoseId = getArguments().getLong("pose_id");
        }

        mViewHolder = new ViewHolder(view);

        // Columns by orientation and device: landscape tablet 7, landscape phone 5, portrait
        // tablet 5, portrait phone 3. A phone turned to landscape therefore shows 5 columns.
        int gridSpanCount = 3;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (IntentNavigator.isTablet) {
                gridSpanCount = 7;
            } else {
                gridSpanCount = 5;
            }
        } else {
            if (IntentNavigator.isTablet) {
                gridSpanCount = 5;
            } else {
                gridSpanCount = 3;
            }
        }



        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), gridSpanCount);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // The helper is built with this fragment, so results of the activities it starts arrive in
        // this fragment's onActivityResult. Restoring its state at once keeps a pending capture
        // across recreation; the bundle is null on first creation.
        mChooseMediaHelper = new ChooseMediaHelper(PostImageSelectFragment.this, null, false, true, false, false);
        mChooseMediaHelper.restoreState(savedInstanceState);

        mViewHolder.list.setLayoutManager(gridLayoutManager);
        mAddPostAdapter = new PostImageAdapter(PostImageSelectFragment.this);
        mViewHolder.list.setAdapter(mAddPostAdapter);

        mViewHolder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation the saved id replaces the one read from the arguments.
        if (savedInstanceState != null) {
            mPoseId = savedInstanceState.getLong("pose_id");
        }

        if (mPoseId <= 0) {
            getActivity().finish();
        }

        // Uses the activity's loader manager; results come back through onLoadFinish and
        // onLoadFail below.
        mLoaderHelper = new ProviderLoaderHelper(getActivity(),
                getActivity().getLoaderManager(), this);
        mLoaderHelper.init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled. A denial or an empty result array leaves the
        // screen unchanged.
        switch (requestCode) {
            case PERMISSION_ACCESS_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // camera capture action of the media chooser
                    mChooseMediaHelper.handleMenuAction(-867234561);
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement" +
                    " LeftPanelController");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("pose_id", mPoseId);
        // Pairs with restoreState in onCreateView so the media helper can resume after recreation.
        mChooseMediaHelper.saveState(outState);
    }

    @Override
    public void onLoadStarted(int loaderId) {

    }

    @Override
    public void onLoadFinish(int loaderId, DataSet dataSet) {
        // Only loader 14 feeds the adapter. The start and fail callbacks are empty, so a failed
        // load leaves the grid as it was.
        if (loaderId == 14) {
            mAddPostAdapter.setDataSource(dataSet);
            mAddPostAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFail(int loaderId, DataSet dataSet, Exception e) {

    }

    @Override
    public void onChooseCamera() {
        // Runtime permissions exist only from API 23 (M). On older versions the camera action runs
        // directly; on newer ones it continues in onRequestPermissionsResult once the user grants
        // access.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_ACCESS_CAMERA);
            } else {
                mChooseMediaHelper.handleMenuAction(-867234561);
            }
        } else {
            mChooseMediaHelper.handleMenuAction(-867234561);
        }
    }

    @Override
    public void onChooseFromGallery(String url) {
        // The dialog gets the pose id and the chosen image url. If the user picks forum sign-in,
        // Facebook sharing starts and the CallbackManager goes to the host so the activity can
        // route the login result.
        FacebookShareHelper.showPostPreviewDialog(getActivity(), mPoseId, url, getActivity(), new FacebookShareHelper.ForumSignInListener() {
            @Override
            public void onSignInToForum() {
                FacebookShareHelper.shareWithFacebook(getActivity(), new ShareUtils.OnStartSharingListener() {
                    @Override
                    public void onStartSharing(CallbackManager callbackManager) {
                        mListener.onStartSharing(callbackManager);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LOG) {
            Logger.debug(TAG, "onActivityResult: requestCode="
                    + requestCode + " resultCode=" + resultCode + " data=" + data);
        }

        switch (requestCode) {
            // Only this request code goes to the media helper, which turns the result into a Uri.
            // A null Uri ends the handling with no effect.
            case 447:
                final Uri uri = mChooseMediaHelper.onActivityResult(requestCode,
                        resultCode, data);
                if (LOG) {
                    Logger.debug(TAG, "Uri " + uri);
                }
                if (uri != null) {
                    // When signed in, the image is posted at once and the screen closes. Otherwise
                    // the photo and pose id are stored in the PendingShare holder before Facebook
                    // sign-in starts.
                    if (FacebookShareHelper.isSignedIn()) {
                        MessageBus.sendMessageImage(uri, mPoseId);
                        getActivity().finish();
                    } else {
                        PendingShare.getHolder().setPendingShare(new PendingShare(PendingShare.ShareType.SHARE_PHOTO, uri, mPoseId));
                        FacebookShareHelper.shareWithFacebook(getActivity(), new ShareUtils.OnStartSharingListener() {
                            @Override
                            public void onStartSharing(CallbackManager callbackManager) {
                                mListener.onStartSharing(callbackManager);
                            }

                        });
                    }
                }
                break;
        }
        // The superclass sees every result, including the handled one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Caches the grid and close button from the inflated layout so they are looked up once.
     */
    private class ViewHolder {
        final RecyclerView list;
        final View close;

        public ViewHolder(View view) {
            list = view.findViewById(R.id.list);
            close = view.findViewById(R.id.close);
        }
    }

    /**
     * Must be implemented by the host activity (onAttach throws otherwise); it gets the
     * CallbackManager each time Facebook sharing starts.
     */
    public interface Listener {
        void onStartSharing(CallbackManager callbackManager);
    }
}
