/*
 * Lets a fragment obtain an image or video from the gallery or the camera behind one click target.
 * A click either runs the only enabled option directly, opens a two-button gallery dialog when
 * both pickers are enabled, or builds a context menu of extra entries plus the enabled built-in
 * options. Every launch goes through handleMenuAction, which for images and camera video first
 * stores a timestamped file uri in pendingUri. The host fragment must forward its results to
 * onActivityResult, which returns the picked or captured uri, and should call saveState and
 * restoreState so pendingUri outlives recreation.
 */
package yoga.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import com.marqode.yogaplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.config.YogaDirectory;
import yoga.ui.util.ContextMenuDialog;
import yoga.ui.util.ContextMenuItem;

/**
 * This provides interface for picking media from galery and capturing it from the camera
 */
public final class ChooseMediaHelper {

    private static final String TAG = ChooseMediaHelper.class.getSimpleName();

    // menu option ids
    private static final int OPTION_IMAGE_CAPTURE = -867234561;
    /**
     * These ids are also the keys looked up in menuEntries, so a custom entry stored under one of
     * them takes over that option.
     */
    private static final int OPTION_IMAGE_PICK = -867234560;
    private static final int OPTION_VIDEO_CAPTURE = -767234561;
    private static final int OPTION_VIDEO_PICK = -767234560;

    // activity request codes
    private static final int REQUEST_CODE_IMAGE_PICK = 446;
    /**
     * resolveActivityResult matches on these codes, so the host fragment's own request codes must
     * not collide with 446 to 449.
     */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 447;
    private static final int REQUEST_CODE_VIDEO_PICK = 448;
    private static final int REQUEST_CODE_VIDEO_CAPTURE = 449;

    /**
     * photoDir receives image output files and videoDir camera video files; the constructor makes
     * sure both exist.
     */
    private final File photoDir;
    private final File videoDir;

    private final boolean imagePickEnabled;
    private final boolean imageCaptureEnabled;
    private final boolean videoPickEnabled;
    private final boolean videoCaptureEnabled;
    /**
     * True when exactly one of the four options is enabled, in which case a click skips every
     * menu; with none enabled it is false.
     */
    private final boolean singleOption;

    /**
     * Uri of the file prepared for the latest image or camera-video launch; it is the fallback
     * result for images and is saved and restored across recreation.
     */
    private Uri pendingUri;
    private final MenuClickHandler clickHandler;
    private final Fragment fragment;

    private static String imagePickLabel = "Image: choose from gallery";
    private static String imageCaptureLabel = "Image: use camera";
    private static String videoPickLabel = "Video: choose from gallery";
    private static String videoCaptureLabel = "Video: use camera";

    /**
     * Optional extra menu entries keyed by option id; when present they are listed first in the
     * menu and intercept dispatch of matching ids.
     */
    private android.support.v4.util.SparseArrayCompat<MenuEntry> menuEntries;

    static {
        // Labels keep their English defaults unless the application context exists when the class
        // is first loaded, in which case resource strings replace them.
        Context context = YogaApplication.getAppContext();
        if (context != null) {
            imagePickLabel = context.getString(R.string.media_menu_image_pick);
            imageCaptureLabel = context.getString(R.string.media_menu_image_capture);
            videoPickLabel = context.getString(R.string.media_menu_video_pick);
            videoCaptureLabel = context.getString(R.string.media_menu_video_capture);
        }
    }

    public ChooseMediaHelper(Fragment fragment, final View clickableTarget,
                             boolean imagePickEnabled, boolean imageCaptureEnabled,
                             boolean videoPickEnabled, boolean videoCaptureEnabled) {
        photoDir = YogaDirectory.PREDEFINED_ROOT.ensureDirectory();
        videoDir = YogaDirectory.VIDEO_MESSAGE.ensureDirectory();
        this.fragment = fragment;
        clickHandler = new MenuClickHandler();
        this.imagePickEnabled = imagePickEnabled;
        this.imageCaptureEnabled = imageCaptureEnabled;
        this.videoPickEnabled = videoPickEnabled;
        this.videoCaptureEnabled = videoCaptureEnabled;
        // Example: image pick and image capture enabled gives count 2, so singleOption is false
        // and a click shows the menu.
        int count = 0;
        if (videoCaptureEnabled) count++;
        if (this.videoPickEnabled) count++;
        if (imageCaptureEnabled) count++;
        if (imagePickEnabled) count++;
        singleOption = count == 1;

        // With a null target no click listener is attached; handleMenuAction can still be called
        // directly.
        if (clickableTarget != null) {
            clickableTarget.setOnClickListener(clickHandler);
        }

        if (!photoDir.exists()) photoDir.mkdirs();
        if (!videoDir.exists()) videoDir.mkdirs();
    }

    /**
     * Names the file after the current time in milliseconds; each call replaces pendingUri, so the
     * uri of an earlier launch is lost once another starts.
     */
    private void prepareOutputUri(boolean video) {
        if (video) {
            pendingUri = Uri.fromFile(new File(videoDir, Calendar.getInstance().getTimeInMillis() + ".mp4"));
        } else {
            pendingUri = Uri.fromFile(new File(photoDir, Calendar.getInstance().getTimeInMillis() + ".jpeg"));
        }
    }

    /**
     * Receives the id of a custom MenuEntry when its row is chosen.
     */
    public static interface MenuCallback {
        void onOptionSelected(int action);
    }

    /**
     * One custom menu row; it must be stored in menuEntries under its own id, since dispatch looks
     * it up by that id and calls its callback without a null check.
     */
    public static final class MenuEntry {
        public String label;
        public int iconRes;
        public int id;
        public MenuCallback callback;
        public int color;
    }


    private final class MenuClickHandler implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Precedence when only one option is enabled: image pick, image capture, video pick,
            // then video capture.
            if (singleOption) {
                if (imagePickEnabled) {
                    handleMenuAction(OPTION_IMAGE_PICK);
                } else if (imageCaptureEnabled) {
                    handleMenuAction(OPTION_IMAGE_CAPTURE);
                } else if (videoPickEnabled) {
                    handleMenuAction(OPTION_VIDEO_PICK);
                } else if (videoCaptureEnabled) {
                    handleMenuAction(OPTION_VIDEO_CAPTURE);
                }
            } else if (isMixedMode()) {
                showPickerDialog();
            } else {
                showMenu();
            }
        }

        /**
         * Custom entries come first, in ascending key order of the sparse array, then the built-in
         * options in the order image pick, image capture, video capture, video pick. Each row
         * dismisses the dialog before dispatching its id.
         */
        public void showMenu() {
            Activity activity = fragment.getActivity();

            final ContextMenuDialog dialog = new ContextMenuDialog(activity);

            final List<ContextMenuItem> items = new ArrayList<ContextMenuItem>();

            if (menuEntries != null) {
                for (int i = 0; i < menuEntries.size(); i++) {
                    final MenuEntry entry = menuEntries.valueAt(i);
                    final ContextMenuItem item = new ContextMenuItem(fragment.getActivity());
                    item.bind(entry.label, entry.color, entry.iconRes, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dispatchMenuOption(entry.id);
                        }
                    });
                    items.add(item);
                }
            }

            //if picking images is allowed show the corresponding option in the menu
            if (imagePickEnabled) {
                final ContextMenuItem item = new ContextMenuItem(fragment.getActivity());
                item.bind(imagePickLabel,
                        fragment.getActivity().getResources().getColor(R.color.context_menu_blue_text),
                        3, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dispatchMenuOption(OPTION_IMAGE_PICK);
                            }
                        });
                items.add(item);
            }

            //if taking pictures is allowed show the corresponding option in the menu
            if (imageCaptureEnabled) {
                final ContextMenuItem item = new ContextMenuItem(fragment.getActivity());
                item.bind(imageCaptureLabel,
                        fragment.getActivity().getResources().getColor(R.color.context_menu_blue_text),
                        2, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dispatchMenuOption(OPTION_IMAGE_CAPTURE);
                            }
                        });
                items.add(item);
            }

            //if taking video from camera is allowed show the corresponding option in the menu
            if (videoCaptureEnabled) {
                final ContextMenuItem item = new ContextMenuItem(fragment.getActivity());
                item.bind(videoCaptureLabel,
                        fragment.getActivity().getResources().getColor(R.color.context_menu_blue_text),
                        4, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dispatchMenuOption(OPTION_VIDEO_CAPTURE);
                            }
                        });
                items.add(item);
            }

            //if picking video from gallery is allowed show the corresponding option in the menu
            if (videoPickEnabled) {
                final ContextMenuItem item = new ContextMenuItem(fragment.getActivity());
                item.bind(videoPickLabel,
                        fragment.getActivity().getResources().getColor(R.color.context_menu_blue_text),
                        5, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dispatchMenuOption(OPTION_VIDEO_PICK);
                            }
                        });
                items.add(item);
            }

            dialog.showItems(items);
        }
    }


    /**
     * A custom entry stored under the action id takes over: its callback gets entry.id and the
     * built-in launch is skipped; otherwise the built-in handling runs.
     */
    private void dispatchMenuOption(int action) {
        if (menuEntries != null) {
            final MenuEntry entry = menuEntries.get(action);
            if (entry != null) {
                entry.callback.onOptionSelected(entry.id);
                return;
            }
        }
        handleMenuAction(action);
    }

    /**
     * takes the menu action and resolves it
     *
     * @param action the menu option id
     * @return true if the action could be resolved else false
     */
    public boolean handleMenuAction(int action) {
        // An option whose flag is off falls through to return false, as does any unknown id, so
        // nothing is launched.
        switch (action) {
            case OPTION_IMAGE_CAPTURE:
                if (imageCaptureEnabled) {
                    //launch camera to take a new image
                    prepareOutputUri(false);
                    launchCamera(fragment, pendingUri);
                    return true;
                }
                break;
            case OPTION_IMAGE_PICK:
                if (imagePickEnabled) {
                    //launch gallery picker to select an existing image from gallery
                    prepareOutputUri(false);
                    launchImagePicker(fragment, pendingUri);
                    return true;
                }
                break;
            case OPTION_VIDEO_CAPTURE:
                if (videoCaptureEnabled) {
                    //launch camera to capture a new video
                    prepareOutputUri(true);
                    launchVideoCapture(fragment, pendingUri);
                    return true;
                }
                break;
            case OPTION_VIDEO_PICK:
                if (videoPickEnabled) {
                    //launch gallery picker to select an existing video from gallery
                    launchVideoPicker(fragment);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Passes the prepared uri as EXTRA_OUTPUT; resolveActivityResult prefers the data uri of the
     * returned intent and uses this one only when that is missing.
     */
    public static void launchImagePicker(Fragment fragment, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        fragment.startActivityForResult(intent, REQUEST_CODE_IMAGE_PICK);
    }

    public static void launchCamera(Fragment fragment, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        fragment.startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
    }

    public static void launchVideoPicker(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        fragment.startActivityForResult(intent, REQUEST_CODE_VIDEO_PICK);
    }

    public static void launchVideoCapture(Fragment fragment, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_DURATION_LIMIT is in seconds, so recording stops after one minute.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        fragment.startActivityForResult(intent, REQUEST_CODE_VIDEO_CAPTURE);
    }

    /**
     * Must be called from the host fragment's onActivityResult; returns null for a cancelled
     * result or for a request code this class did not issue.
     */
    public Uri onActivityResult(int requestCode, int resultCode, Intent data) {
        return resolveActivityResult(requestCode, resultCode, data, pendingUri);
    }

    /**
     * Null bundles are ignored; the key must match the one read back in restoreState.
     */
    public void saveState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("preinserted_uri", pendingUri);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pendingUri = savedInstanceState.getParcelable("preinserted_uri");
        }
    }


    /**
     * Only RESULT_OK yields a uri. For images the intent's data uri wins and preinsertedUri is the
     * fallback; for videos only the intent data is used, so a missing data uri returns null.
     */
    public static Uri resolveActivityResult(int requestCode, int resultCode, Intent data, Uri preinsertedUri) {
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMAGE_PICK:
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else {
                        uri = preinsertedUri;
                    }
                    if (AppSettings.DEBUG)
                        Logger.debug(TAG, "onActivityResult: REQUEST_CODE_IMAGE_PICK" + ", data = " + data + ", " +
                                "preinsertedUri = " + preinsertedUri + ", uri = " + uri);
                    break;
                case REQUEST_CODE_IMAGE_CAPTURE:
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else {
                        uri = preinsertedUri;
                    }
                    if (AppSettings.DEBUG)
                        Logger.debug(TAG, "onActivityResult: REQUEST_CODE_IMAGE_CAPTURE" + ", data = " + data + ", " +
                                "preinsertedUri = " + preinsertedUri + ", uri = " + uri);
                    break;
                case REQUEST_CODE_VIDEO_PICK:
                    if (data != null) uri = data.getData();

                    if (AppSettings.DEBUG)
                        Logger.debug(TAG, "onActivityResult: REQUEST_CODE_VIDEO_PICK" + ", data = " + data + ", " +
                                "preinsertedUri = " + preinsertedUri + ", uri = " + uri);
                    break;
                case REQUEST_CODE_VIDEO_CAPTURE:
                    if (data != null) uri = data.getData();

                    if (AppSettings.DEBUG)
                        Logger.debug(TAG, "onActivityResult: REQUEST_CODE_VIDEO_CAPTURE" + ", data = " + data + ", " +
                                "preinsertedUri = " + preinsertedUri + ", uri = " + uri);
                    break;
            }
        }
        return uri;
    }

    /**
     * Parcelable holder of an image path and its large width and height; the parcel constructor
     * must read fields in the same order writeToParcel writes them.
     */
    public static final class ImageObject implements Parcelable {
        public final String path;
        public final int largeWidth;
        public final int largeHeight;

        public ImageObject(String path, int largeWidth, int largeHeight) {
            super();
            if (AppSettings.DEBUG)
                Logger.debug(TAG, "Created imageObject: largeWidth=" + largeWidth +
                        ", largeHeight=" + largeHeight);
            this.path = path;
            this.largeWidth = largeWidth;
            this.largeHeight = largeHeight;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(path);
            out.writeInt(largeWidth);
            out.writeInt(largeHeight);
        }

        private ImageObject(Parcel in) {
            this.path = in.readString();
            this.largeWidth = in.readInt();
            this.largeHeight = in.readInt();
        }

        /**
         * Creator that the Parcelable contract requires for rebuilding instances and arrays from a
         * parcel.
         */
        public static final Creator<ImageObject> CREATOR
                = new Creator<ImageObject>() {
            @Override
            public ImageObject createFromParcel(Parcel in) {
                return new ImageObject(in);
            }

            @Override
            public ImageObject[] newArray(int size) {
                return new ImageObject[size];
            }
        };
    }

    /**
     * True when both gallery pickers are enabled, whatever the capture flags are.
     */
    private boolean isMixedMode() {
        return imagePickEnabled && videoPickEnabled;
    }

    /**
     * Transparent dialog whose two layout buttons each dismiss it, then launch the image or the
     * video gallery picker.
     */
    private void showPickerDialog() {
        final Dialog dialog = new Dialog(fragment.getActivity(), R.style.Theme_DialogTransparent);
        dialog.setContentView(R.layout.dialog_gallery);
        dialog.findViewById(R.id.llGalleryPhotoButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handleMenuAction(OPTION_IMAGE_PICK);
            }
        });
        dialog.findViewById(R.id.llGalleryVideoButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handleMenuAction(OPTION_VIDEO_PICK);
            }
        });
        dialog.show();
    }
}
