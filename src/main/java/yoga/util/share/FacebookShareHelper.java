/*
 * Drives Facebook sign-in for sharing and the preview dialogs around it. An action that cannot run
 * yet (photo share, like or comment) is parked in the single PendingShare holder.
 * shareWithFacebook logs out, logs in again with publish permission and, on success, fetches the
 * profile through requestFacebookProfile and replays the parked action over MessageBus. Sign-in
 * state is read from the Facebook id stored in general preferences, not from the SDK session. The
 * photo preview sends at once when signed in and otherwise parks the photo and hands off to the
 * caller's listener; the comment dialog sends the edited text along with the pending comment.
 */
package yoga.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.marqode.yogaplus.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.image.ImageLoaderHelper;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.ui.dialog.ConfirmDialog;
import yoga.ui.util.ScreenSize;
import yoga.util.KeyboardUtils;
import yoga.util.Logger;
import yoga.util.NetworkUtils;
import yoga.util.ShareUtils;
import yoga.util.bus.MessageBus;

public class FacebookShareHelper {

    private static final String TAG = FacebookShareHelper.class.getSimpleName();

    private static final boolean DEBUG = AppSettings.DEBUG;

    /**
     * Signed in means only that a non-empty Facebook id is stored; no SDK access token is checked.
     */
    public static boolean isSignedIn() {
        return hasFacebookId();
    }

    public static boolean hasFacebookId() {
        // The null default makes a missing key read as not signed in, since TextUtils.isEmpty
        // treats null and empty alike.
        String id = PrefsRegistry.general.getString(GeneralPrefs.GeneralKey.USER_FACEBOOK_ID, null);

        return !TextUtils.isEmpty(id);
    }

    /**
     * Method to handle visible facebook sign in error.
     *
     * @param context   to show dialog
     * @param exception exception details to review
     */
    private static void showSignInError(Activity context, FacebookException exception) {
        // A dialog appears only when there is no network; other sign-in failures show nothing
        // here. Connectivity is checked with the application context, while the dialog uses the
        // activity's fragment manager.
        if (!NetworkUtils.isNetworkConnected(YogaApplication.getInstance().getApplicationContext())) {
            ConfirmDialog dialog = new ConfirmDialog();

            dialog.setMessage(context.getResources().getString(R.string.facebook_sign_in_error_no_internet));
            dialog.setTitle(context.getResources().getString(R.string.error_text));
            dialog.setPositiveButton(context.getResources().getString(R.string.ok), null);
            dialog.show(context.getFragmentManager(), null);
        }
    }

    /**
     * OK sends the image to targetId and finishes the activity when signed in. Otherwise it parks
     * a SHARE_PHOTO entry, which shareWithFacebook's success callback sends later, and asks the
     * listener to start sign-in. A null listener just leaves the entry parked.
     */
    public static void showPostPreviewDialog(Context context, final long targetId, final String imageUrl, final Activity activity, final ForumSignInListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (FacebookShareHelper.isSignedIn()) {
                    MessageBus.sendMessageImage(Uri.parse(imageUrl), targetId);

                    dialog.dismiss();
                    activity.finish();
                } else {
                    // This replaces whatever entry was parked before, since the holder keeps only
                    // one.
                    PendingShare.getHolder().setPendingShare(new PendingShare(PendingShare.ShareType.SHARE_PHOTO, Uri.parse(imageUrl), targetId));

                    if (listener != null) {
                        listener.onSignInToForum();
                    }
                }
            }
        }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogLayout = inflater.inflate(R.layout.add_post_preview_dialog, null);

        dialog.setView(dialogLayout);
        // The dialog is shown before the image view is looked up, because an AlertDialog installs
        // its content view only when shown.
        dialog.show();

        ImageView imageView = dialog.findViewById(R.id.image_preview);
        // The first box is a square of three quarters of the screen's shorter side, using integer
        // math: a 1080 side gives 810 by 810. It is narrowed once the bitmap arrives.
        int maxSize = ScreenSize.getInstance().getShorterSide() * 3 / 4;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                maxSize,
                maxSize);

        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        imageView.setMaxWidth(maxSize);
        imageView.setMaxHeight(maxSize);

        if (DEBUG) {
            Logger.debug(TAG, "Max size " + maxSize);
        }

        // With no memory or disk cache, each preview is fetched fresh, and the view is cleared
        // before loading starts.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        // Passing false turns off measuring the view's actual size when the loader decodes the
        // image.
        ImageViewAware imageViewAware = new ImageViewAware(imageView, false);

        YogaApplication.getImageLoader().displayImage(imageUrl, imageViewAware, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // With a null bitmap the view keeps the empty square box set above.
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;

                    int bitmapHeight = loadedImage.getHeight();
                    int bitmapWidth = loadedImage.getWidth();

                    int height = ScreenSize.getInstance().getShorterSide() * 3 / 4;
                    int width = ScreenSize.getInstance().getShorterSide() * 3 / 4;

                    // Fits the bitmap into the square while keeping its aspect ratio. Whichever
                    // side needs the larger shrink ratio is held at the box size and the other is
                    // scaled. For example, with an 810 box and a 1000x2000 bitmap, 1.23 < 2.47, so
                    // width = 1000*810/2000 = 405 and height stays 810.
                    if ((float) bitmapWidth / width < (float) bitmapHeight / height) {
                        if (DEBUG) {
                            Logger.debug(TAG, "Calculate width for post ");
                        }
                        width = bitmapWidth * height / bitmapHeight;
                    } else {
                        if (DEBUG) {
                            Logger.debug(TAG, "Calculate height for post ");
                        }
                        // This covers wide or square bitmaps: 2000x1000 in an 810 box gives height
                        // = 1000*810/2000 = 405. Integer division rounds down.
                        height = bitmapHeight * width / bitmapWidth;
                    }
                    if (DEBUG) {
                        Logger.debug(TAG, "onLoadingComplete bitmap height=" + bitmapHeight + ", width=" + bitmapWidth + ", imageView height=" + height + ", width=" + width);
                    }

                    // The existing layout params are changed in place, replacing the square set
                    // before loading.
                    imageView.getLayoutParams().width = width;
                    imageView.getLayoutParams().height = height;
                    imageView.setImageBitmap(loadedImage);
                    imageView.invalidate();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Called by the photo preview when OK is pressed without a stored Facebook id; the implementer
     * starts its own sign-in.
     */
    public interface ForumSignInListener {
        public void onSignInToForum();
    }

    /**
     * Method to request facebook profile.
     * In some cases sendPendingComment should be false.
     *
     * @param activity {@link Activity}
     * @param result   {@link LoginResult}
     */
    public static void requestFacebookProfile(final Activity activity, final LoginResult result, final boolean sendPendingComment) {
        if (AppSettings.DEBUG) {
            Logger.debug(TAG, "handleUserFacebookSignIn");
        }

        // Asks the Graph API for the signed-in user using the login's access token. The callback
        // runs after executeAsync completes, so this method returns before any event is sent.
        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object or a missing field throws here and is caught below. It is
                        // then only logged in debug builds, and no update event goes out.
                        try {
                            final String id = object.getString("id");
                            final String userName = object.getString("name");

                            if (AppSettings.DEBUG) {
                                Logger.debug(TAG, "handleUserFacebookSignIn id=" + id + ", userName=" + userName);
                            }

                            //Update bus user name and id
                            Bundle bundle = new Bundle();

                            bundle.putString("facebook_id", id);
                            bundle.putString("facebook_name", userName);

                            // The same bundle is sent as two separate requests: one updates the
                            // user and one the inner user info.
                            Bus.sendRequest(new BusEvent("UPDATE_USER", bundle));
                            Bus.sendRequest(new BusEvent("UPDATE_INNER_USER_INFO", bundle));

                            // Only a parked SEND_COMMENT reopens the comment dialog, filled with
                            // the fetched name and id; the other types are replayed by
                            // shareWithFacebook. The entry is not cleared here.
                            if (sendPendingComment) {
                                if (PendingShare.getHolder().getPending() != null && PendingShare.getHolder().getPending().getType() == PendingShare.ShareType.SEND_COMMENT) {
                                    showCommentDialog(activity, PendingShare.getHolder().getPending().getText(), PendingShare.getHolder().getPending().getTargetId(), userName, id);
                                }
                            }
                        } catch (Exception e) {
                            if (AppSettings.DEBUG) {
                                Logger.error(TAG, "handleUserFacebookSignIn error: " + e.getMessage());
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();

        // Limits the response to the two fields read above.
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Logs in to facebook with the publish actions permission and, on success,
     * requests the profile and performs the pending share action.
     *
     * @param activity {@link Activity}
     * @param listener {@link ShareUtils.OnStartSharingListener}
     */
    public static void shareWithFacebook(final Activity activity, ShareUtils.OnStartSharingListener listener) {
        // Initialises the SDK with the application context before LoginManager is used.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(YogaApplication.getInstance().getApplicationContext());
        }

        // The login callbacks below fire only when the host forwards its activity results to this
        // manager, so it is handed to the listener. With a null listener, nothing receives it.
        final CallbackManager callbackManager = CallbackManager.Factory.create();

        if (listener != null) {
            listener.onStartSharing(callbackManager);
        }

        final List<String> PERMISSIONS = Arrays.asList("publish_actions");
        final LoginManager loginManager = LoginManager.getInstance();

        // Logging out first means the login below starts with no session and asks for the publish
        // permission anew.
        loginManager.logOut();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {
                        if (AppSettings.DEBUG) {
                            Logger.debug(TAG, "FacebookCallback onSuccess");
                        }

                        // The profile fetch is asynchronous, so the photo or like replay below can
                        // run before the user update events are sent.
                        requestFacebookProfile(activity, result, true);

                        // A replayed SHARE_PHOTO or LIKE_PHOTO entry stays in the holder after
                        // this; only cancel, error or a later set replaces it.
                        if (PendingShare.getHolder().getPending() != null) {
                            if (PendingShare.getHolder().getPending().getType() == PendingShare.ShareType.SHARE_PHOTO) {
                                MessageBus.sendMessageImage(PendingShare.getHolder().getPending().getUri(), PendingShare.getHolder().getPending().getTargetId());

                                if (activity != null) {
                                    activity.finish();
                                }
                            } else if (PendingShare.getHolder().getPending().getType() == PendingShare.ShareType.LIKE_PHOTO) {
                                MessageBus.likeMessage(PendingShare.getHolder().getPending().getTargetId());
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (AppSettings.DEBUG) {
                            Logger.debug(TAG, "FacebookCallback onCancel");
                        }

                        // Dropping the parked action means a later successful login does not
                        // replay it.
                        PendingShare.getHolder().clear();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (null != exception) {
                            if (AppSettings.DEBUG) {
                                Logger.debug(TAG, "FacebookCallback onError: " + "message=[" + exception.getMessage() + "], stacktrace=[" + Arrays.toString(exception.getStackTrace()) + "]");
                            }
                        }

                        PendingShare.getHolder().clear();
                        // The exception may be null here; showSignInError only uses the activity
                        // and network state.
                        FacebookShareHelper.showSignInError(activity, exception);

                        // Logs out again after a failure, so no session from the attempt remains.
                        loginManager.logOut();
                    }
                });
        // Starts the login UI; its outcome arrives only through the callback registered above.
        loginManager.logInWithPublishPermissions(activity, PERMISSIONS);
    }

    /**
     * Method to show comment preview dialog
     *
     * @param activity      to show dialog on
     * @param pendingText   - text of comment
     * @param targetId      - target to send message
     * @param userName      - users name
     * @param userFacebookId - users fb id
     */
    public static void showCommentDialog(final Activity activity, final String pendingText, final long targetId, String userName, String userFacebookId) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogLayout = inflater.inflate(R.layout.add_comment_preview_dialog, null);

        final EditText editText = dialogLayout.findViewById(R.id.input_text);
        ImageView facebookAvatarImage = dialogLayout.findViewById(R.id.user_fb_avatar);
        TextView userNameText = dialogLayout.findViewById(R.id.user_name);
        final TextView descriptionText = dialogLayout.findViewById(R.id.description);
        final TextView okText = dialogLayout.findViewById(R.id.ok);
        final TextView cancelText = dialogLayout.findViewById(R.id.cancel);

        // The counter shows how many of 1000 characters remain, computed from whatever the
        // inflated field starts with.
        int length = 1000 - editText.getText().toString().length();

        descriptionText.setText(activity.getResources().getString(R.string.comment_length, String.valueOf(length)));

        // The avatar URL is built from the Facebook id passed in, not from preferences.
        YogaApplication.getImageLoader().displayImage(ImageLoaderHelper.facebookPictureUrl(userFacebookId), facebookAvatarImage);

        userNameText.setText(userName);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .create();

        dialog.setView(dialogLayout);
        dialog.show();
        // The watcher is attached only after show, so the counter and OK state change only on
        // later edits.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable commentEditable) {
                // Typing "hi" gives 1000 - 2 = 998. Whitespace counts here, even though it is
                // trimmed for the enable check.
                int length = 1000 - commentEditable.toString().length();

                // Whitespace-only text keeps OK disabled and dimmed to 0.6 alpha, the same state
                // set initially below.
                if (commentEditable.toString().trim().length() == 0) {
                    okText.setEnabled(false);
                    okText.setAlpha(0.6f);
                } else {
                    okText.setAlpha(1f);
                    okText.setEnabled(true);
                }

                descriptionText.setText(activity.getResources().getString(R.string.comment_length, String.valueOf(length)));
            }
        });

        okText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Logger.debug(TAG, "Input text " + editText.getText().toString().trim());
                }

                // Sends the original pending text together with the trimmed edited text for
                // targetId. The pending entry in the holder is not cleared here.
                MessageBus.sendMessageRequest(pendingText, targetId, editText.getText().toString().trim());

                // The keyboard is hidden with the field's window token before dismissing, while
                // that window is still attached.
                KeyboardUtils.hideKeyboardByToken(editText.getWindowToken());
                dialog.dismiss();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboardByToken(editText.getWindowToken());
                dialog.dismiss();
            }
        });

        // OK starts disabled because the watcher runs only after an edit, so an untouched field
        // can't be sent.
        okText.setAlpha(0.6f);
        okText.setEnabled(false);
        editText.requestFocus();

        InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED opens the soft keyboard at once for the field focused above.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
