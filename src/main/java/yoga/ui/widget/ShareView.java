/*
 * Inflates a share bar with a general share button, Facebook and Twitter buttons and an optional
 * caption, styles it from XML attributes, and sends clicks to ShareUtils according to what a
 * ShareContainer reports. The host must call setContainer before any click, because the click
 * listener reads the container without a null check. When the container reports external id 0 and
 * item type 5, a click does not share. Instead it sends an UPLOAD_PRACTICE request on the Bus, and
 * afterUploadPractice picks up the reply and continues with the returned id. The reply is routed
 * to this view through the subscription made in registerEventListener.
 */
package yoga.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;

import java.util.ArrayList;
import java.util.List;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.image.ImageLoaderHelper;
import yoga.runtime.SessionState;
import yoga.ui.adapter.InstalledAppsAdapter;
import yoga.ui.dialog.ConfirmDialog;
import yoga.util.Logger;
import yoga.util.ThrottledClickListener;
import yoga.util.TimedEntry;
import yoga.util.ShareUtils;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.analytics.EventTracker;

public class ShareView extends RelativeLayout implements BusMarker {

    /**
     * Values read from attribute index 1 in init, where each one picks its own styling branch.
     * GREEN_STYLE has no branch, so it keeps the layout's own drawables.
     */
    public static final int GREEN_STYLE = 0;
    public static final int GRAY_STYLE = 1;
    public static final int GRAY_PLAYING_STYLE = 2;
    public static final int WHITE_STYLE = 3;
    public static final int NEW_STYLE = 4;


    /**
     * Compared with getSharingType in shareItem to choose the practice, course or pose share path.
     * The values 5 and 6 are also tested there alongside these.
     */
    public static final int POSE_TYPE = 1;
    public static final int PRACTICE_TYPE = 2;
    public static final int COURSE_TYPE = 3;


    /**
     * Text placement uses SHARING_TOP (0) and SHARING_BOTTOM (1), and device uses SHARING_TABLET
     * (0) and SHARING_PHONE (1). Because the two groups reuse the values 0 and 1, a name from the
     * wrong group still compares equal to its partner.
     */
    public static final int SHARING_TOP = 0;
    public static final int SHARING_PHONE = 1;


    public static final int SHARING_TABLET = 0;
    public static final int SHARING_BOTTOM = 1;


    private static final String TAG = ShareView.class.getSimpleName();

    /**
     * Log calls are gated on the debug flag, so their string concatenations are never built in
     * other builds.
     */
    private static final boolean LOG = AppSettings.isDebugBuild;

    private ShareItemHolder mItemHolder;

    private ShareContainer mContainer;

    /**
     * Filled once in init from the attributes. Only sharingText changes later, through
     * setSharingText.
     */
    private int sharingStyle;
    private int sharingDevice;
    private int sharingTextType;
    private String sharingText;

    /**
     * Holds the most recent upload-failure dialog; each failed upload replaces it.
     */
    private ConfirmDialog mAlertDlg;

    /**
     * The host supplies the data to share. getExternalId must be positive for a share to start,
     * getSharingType selects the ShareUtils method family, and getSharingItemType is passed on to
     * the practice methods.
     */
    public interface ShareContainer {
        FragmentManager getFragmentManager();

        Activity getActivity();

        ImageLoaderHelper.ImageSource getImageContainerInfo();

        CallbackManager getCallbackManager();

        String getName();

        int getSex();

        int getSharingItemType();

        int getSharingType();

        int getPoseCount();

        long getPracticeDuration();

        long getExternalId();

        long getItemId();

        /**
         * Called from the OnStartSharingListener given to every Facebook share, which hands the
         * host the CallbackManager that ShareUtils started with.
         */
        void onStartSharingViaFacebook(CallbackManager callbackManager);


    }

    public ShareView(final Context context) {
        this(context, null);
    }


    public ShareView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * All constructors end here, so init runs exactly once per instance.
     */
    public ShareView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Subscribing lets afterUploadPractice receive replies to the UPLOAD_PRACTICE requests sent
     * from onSingleClick.
     */
    public void registerEventListener() {

        Bus.subscribe(this);
    }

    public void unregisterEventListener() {

        Bus.unSubscribe(this);
    }

    /**
     * Must be set before the first click: onSingleClick calls mContainer directly, while shareItem
     * does check for null.
     */
    public void setContainer(final ShareContainer sharingContainer) {
        mContainer = sharingContainer;
    }

    private void init(final Context context, final AttributeSet attrs) {

        final LayoutInflater li = LayoutInflater.from(context);
        // Inflates with attachToRoot true, so the buttons become children of this view. That is
        // why ShareItemHolder, which looks them up with findViewById, is only created after this
        // call.
        li.inflate(R.layout.share_layout, this, true);


        mItemHolder = new ShareItemHolder();

        if (attrs != null) {
            // Indices 0 to 3 of SharingAttr hold the text, style, device and text position.
            // Without attrs, sharingText stays null and both captions are hidden further down.
            TypedArray parsed = getContext().obtainStyledAttributes(attrs, R.styleable.SharingAttr);
            sharingStyle = parsed.getInt(1, GREEN_STYLE);
            sharingDevice = parsed.getInt(2, SHARING_TABLET);
            sharingTextType = parsed.getInt(3, SHARING_TOP);
            sharingText = parsed.getString(0);
        } else {
            sharingStyle = GREEN_STYLE;
            sharingDevice = SHARING_TABLET;
            sharingTextType = SHARING_TOP;
        }


        // Only one style branch can match. GRAY_PLAYING_STYLE hides both captions, and the text
        // block below only sets text or hides views, so for that style the captions stay hidden
        // even when text is given.
        if (sharingStyle == GRAY_STYLE) {

            if (LOG) Logger.debug(TAG, "Grey style of share view");

            mItemHolder.shareButton.setImageResource(R.drawable.ic_sharing_grey);
            mItemHolder.facebookButton.setImageResource(R.drawable.ic_sharing_facebook_grey);
            mItemHolder.twitterButton.setImageResource(R.drawable.ic_sharing_twitter_grey);

            mItemHolder.shareTextBottom.setTextColor(Color.parseColor("#ffffff"));
            mItemHolder.shareTextTop.setTextColor(Color.parseColor("#ffffff"));
        }

        if (sharingStyle == GRAY_PLAYING_STYLE) {

            if (LOG) Logger.debug(TAG, "Grey style of share view");

            mItemHolder.shareButton.setImageResource(R.drawable.ic_sharing_video_grey);
            mItemHolder.facebookButton.setVisibility(GONE);
            mItemHolder.twitterButton.setVisibility(GONE);

            mItemHolder.shareTextBottom.setVisibility(GONE);
            mItemHolder.shareTextTop.setVisibility(GONE);

            mItemHolder.shareButton.setPadding(0, 0, 0, 0);
        }

        if (sharingStyle == WHITE_STYLE) {
            mItemHolder.shareButton.setImageResource(R.drawable.ic_sharing_white);
        }

        if (sharingStyle == NEW_STYLE) {
            mItemHolder.shareButton.setImageResource(R.drawable.group_4);
        }

        // On phones the social buttons are hidden and get no listener. setEnable later attaches
        // listeners to them anyway, but they stay hidden.
        if (sharingDevice == SHARING_PHONE) {
            mItemHolder.facebookButton.setVisibility(GONE);
            mItemHolder.twitterButton.setVisibility(GONE);
        } else {
            mItemHolder.facebookButton.setOnClickListener(onSingleClick);
            mItemHolder.twitterButton.setOnClickListener(onSingleClick);
        }

        // For example, text "Share" with SHARING_BOTTOM shows only the bottom caption. Any other
        // value, including SHARING_TOP, shows only the top caption.
        if (TextUtils.isEmpty(sharingText)) {
            mItemHolder.shareTextTop.setVisibility(GONE);
            mItemHolder.shareTextBottom.setVisibility(GONE);
        } else {
            if (sharingTextType == SHARING_BOTTOM) {
                mItemHolder.shareTextTop.setVisibility(GONE);
                mItemHolder.shareTextBottom.setText(sharingText);

            } else {

                mItemHolder.shareTextBottom.setVisibility(GONE);
                mItemHolder.shareTextTop.setText(sharingText);
            }
        }

        // The main share button gets the listener in every style and on every device.
        mItemHolder.shareButton.setOnClickListener(onSingleClick);


    }

    /**
     * Only hides the captions; their text is kept.
     */
    public void hideShareTexView() {
        mItemHolder.shareTextBottom.setVisibility(GONE);
        mItemHolder.shareTextTop.setVisibility(GONE);
    }

    /**
     * Writes both captions but does not change their visibility, so a caption hidden in init stays
     * hidden.
     */
    public void setSharingText(String text) {
        sharingText = text;
        mItemHolder.shareTextBottom.setText(text);
        mItemHolder.shareTextTop.setText(text);
    }

    /**
     * One listener serves all three buttons, and shareItem tells them apart by view id. Items with
     * external id 0 and another item type, or with a negative id, do nothing on click.
     */
    ThrottledClickListener onSingleClick = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // A custom practice without an external id has to be uploaded before it can be shared
            if (mContainer.getExternalId() == 0 && mContainer.getSharingItemType() == 5) {
                Bundle bundle = new Bundle();
                // The clicked button's id travels in the request, so afterUploadPractice can
                // resume the same Facebook, Twitter or general share.
                bundle.putInt("view_id", view.getId());
                bundle.putLong("practice_id", mContainer.getItemId());
                Bus.sendRequest(new BusEvent("UPLOAD_PRACTICE", bundle));
            } else {
                if (mContainer.getExternalId() > 0)
                    shareItem(view.getId(), mContainer.getExternalId());
            }
        }
    };


    /**
     * First stores a TimedEntry for the shared image in SessionState, then runs the share for the
     * clicked button. If building that entry throws, the error is only logged in debug builds and
     * sharing continues.
     */
    private void shareItem(final int viewId, final long externalItemId) {

        if (mContainer != null) {
            try {
                long imageID = ImageLoaderHelper.itemSharedId(mContainer.getImageContainerInfo());

                if (LOG) Logger.debug(TAG, "Item shared id for image : " + imageID);
                TimedEntry imageEntry = new TimedEntry(mContainer.getName(), mContainer.getSex(), imageID);

                SessionState.getInstance().setPromotion(imageEntry);

            } catch (Exception exc) {
                if (LOG) Logger.error(TAG, "Error when parse url: " + exc.getMessage());
            }

            // Derived from the container's sex value before the branch, so all three share paths
            // use the same media type.
            final int mediaType = ImageLoaderHelper.mediaTypeOf(mContainer.getSex());


            if (viewId == mItemHolder.shareButton.getId()) {

                EventTracker.getInstance().sendSharingPressed("All");
                YogaApplication.getInstance().getAnalyticsTracker().trackShare(AnalyticsTracker.Action.ALL);

                // Asks which activities accept a text/plain ACTION_SEND. One package can expose
                // several such activities; for example, two activities from the same package give
                // a single entry. Packages keep the order in which they first appear.
                final PackageManager pm = mContainer.getActivity().getPackageManager();

                // Get List Of Apps
                final Intent allAppsIntent = new Intent();
                allAppsIntent.setAction(Intent.ACTION_SEND);
                allAppsIntent.setType("text/plain");
                final List<ResolveInfo> allAppList = pm.queryIntentActivities(allAppsIntent, 0);

                final ArrayList<String> packageNames = new ArrayList<String>();

                for (ResolveInfo rInfo : allAppList) {
                    if (packageNames.contains(rInfo.activityInfo.packageName)) {
                        if (LOG) {
                            Logger.debug(TAG, "Item " + rInfo.activityInfo.packageName + " already is in list");
                        }
                    } else {
                        packageNames.add(rInfo.activityInfo.packageName);
                    }

                }

                //If at least one app can handle the share intent, item can be shared
                if (packageNames.size() > 0) {
                    // The adapter rows follow packageNames' order, so the clicked position maps
                    // directly to packageNames.get(item) below.
                    final InstalledAppsAdapter adapter = new InstalledAppsAdapter(mContainer.getActivity(), android.R.layout.select_dialog_item, android.R.id.text1, packageNames);

                    if (LOG)
                        Logger.debug(TAG, "Alert dialog for sharing show on " + mContainer.getActivity().getLocalClassName());

                    new AlertDialog.Builder(mContainer.getActivity())
                            .setTitle(R.string.share)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int item) {

                                    // The sharing type picks the path: PRACTICE_TYPE, NEW_STYLE's
                                    // value 4 or 5 share a practice with pose count and duration;
                                    // COURSE_TYPE or 6 share a course; anything else, including
                                    // POSE_TYPE, shares a pose. The Twitter and Facebook branches
                                    // repeat this split and must be kept in step with it.
                                    if (mContainer.getSharingType() == PRACTICE_TYPE || mContainer.getSharingType() == NEW_STYLE || mContainer.getSharingType() == 5) {
                                        ShareUtils.sharePracticeToPackage(mContainer.getActivity(), packageNames.get(item),
                                                mContainer.getImageContainerInfo(), externalItemId, mContainer.getName(), mContainer.getPoseCount(), mContainer.getPracticeDuration(), mContainer.getSharingItemType(), mediaType);
                                    } else if (mContainer.getSharingType() == COURSE_TYPE || mContainer.getSharingType() == 6) {
                                        ShareUtils.shareCourseToPackage(mContainer.getActivity(), packageNames.get(item),
                                                mContainer.getImageContainerInfo(), externalItemId, mContainer.getName(), mediaType);
                                    } else {
                                        ShareUtils.sharePoseToPackage(mContainer.getActivity(), packageNames.get(item), mContainer.getImageContainerInfo(), externalItemId, mContainer.getName(), mediaType);
                                    }


                                }
                            }).show();
                }


            } else if (viewId == mItemHolder.twitterButton.getId()) {

                EventTracker.getInstance().sendSharingPressed("Twitter");
                YogaApplication.getInstance().getAnalyticsTracker().trackShare(AnalyticsTracker.Action.TWITTER);

                // The Twitter practice call takes mediaType before pose count and duration, unlike
                // the package and Facebook variants.
                if (mContainer.getSharingType() == PRACTICE_TYPE || mContainer.getSharingType() == NEW_STYLE || mContainer.getSharingType() == 5) {
                    ShareUtils.sharePracticeToTwitter(mContainer.getActivity(),
                            mContainer.getImageContainerInfo(), externalItemId, mContainer.getName(), mContainer.getSharingItemType(), mediaType, mContainer.getPoseCount(), mContainer.getPracticeDuration());
                } else if (mContainer.getSharingType() == COURSE_TYPE || mContainer.getSharingType() == 6) {
                    ShareUtils.shareCourseToTwitter(mContainer.getActivity(),
                            mContainer.getImageContainerInfo(), externalItemId, mContainer.getName(), mediaType);
                } else {
                    ShareUtils.sharePoseToTwitter(mContainer.getActivity(),
                            mContainer.getImageContainerInfo(), externalItemId, mContainer.getName(), mediaType);
                }


            } else if (viewId == mItemHolder.facebookButton.getId()) {

                EventTracker.getInstance().sendSharingPressed("Facebook");
                YogaApplication.getInstance().getAnalyticsTracker().trackShare(AnalyticsTracker.Action.FACEBOOK);

                if (mContainer.getSharingType() == PRACTICE_TYPE || mContainer.getSharingType() == NEW_STYLE || mContainer.getSharingType() == 5) {

                    // The anonymous listener only passes the CallbackManager on to the container.
                    ShareUtils.sharePracticeToFacebook(mContainer.getActivity(),
                            mContainer.getCallbackManager(), mContainer.getImageContainerInfo(), externalItemId,
                            mContainer.getName(), mContainer.getPoseCount(), mContainer.getPracticeDuration(), mContainer.getSharingItemType(), mediaType, new ShareUtils.OnStartSharingListener() {
                                @Override
                                public void onStartSharing(CallbackManager callbackManager) {
                                    mContainer.onStartSharingViaFacebook(callbackManager);
                                }
                            });
                } else if (mContainer.getSharingType() == COURSE_TYPE || mContainer.getSharingType() == 6) {
                    ShareUtils.shareCourseToFacebook(mContainer.getActivity(),
                            mContainer.getCallbackManager(), mContainer.getImageContainerInfo(), externalItemId, mContainer.getName(), mediaType, new ShareUtils.OnStartSharingListener() {
                                @Override
                                public void onStartSharing(CallbackManager callbackManager) {
                                    mContainer.onStartSharingViaFacebook(callbackManager);
                                }
                            });
                } else {
                    ShareUtils.sharePoseToFacebook(mContainer.getActivity(),
                            mContainer.getCallbackManager(), mContainer.getImageContainerInfo(), externalItemId, mContainer.getName(), mediaType, new ShareUtils.OnStartSharingListener() {
                                @Override
                                public void onStartSharing(CallbackManager callbackManager) {
                                    mContainer.onStartSharingViaFacebook(callbackManager);
                                }
                            });
                }


            }
        }

    }

    /**
     * Dims all three buttons to half opacity and removes their listeners, so clicks are ignored
     * until setEnable runs.
     */
    public void setDisable() {
        mItemHolder.shareButton.setAlpha(0.5f);
        mItemHolder.shareButton.setOnClickListener(null);
        mItemHolder.facebookButton.setAlpha(0.5f);
        mItemHolder.facebookButton.setOnClickListener(null);
        mItemHolder.twitterButton.setAlpha(0.5f);
        mItemHolder.twitterButton.setOnClickListener(null);
    }

    /**
     * Restores full opacity and reattaches onSingleClick to all three buttons, including the
     * phone-layout social buttons that init left without a listener.
     */
    public void setEnable() {
        mItemHolder.shareButton.setAlpha(1.0f);
        mItemHolder.shareButton.setOnClickListener(onSingleClick);
        mItemHolder.facebookButton.setAlpha(1.0f);
        mItemHolder.facebookButton.setOnClickListener(onSingleClick);
        mItemHolder.twitterButton.setAlpha(1.0f);
        mItemHolder.twitterButton.setOnClickListener(onSingleClick);
    }


    /**
     * Reads practice_external_id and view_id from the reply. On RESULT_OK it shares with the
     * returned id through the same path a click would take; on any other result code it shows an
     * error dialog with the no-connection message.
     */
    @BusEvent.Subscribe(type = "UPLOAD_PRACTICE")
    public void afterUploadPractice(BusEvent event) {
        if (event.resultCode == Activity.RESULT_OK) {
            long externalId = event.bundleOutput.getLong("practice_external_id");
            shareItem(event.bundleOutput.getInt("view_id"), externalId);
        } else {
            mAlertDlg = new ConfirmDialog()
                    .reset()
                    .setTitle(getContext().getResources().getString(R.string.error_text))
                    .setMessage(getContext().getResources().getString(R.string.no_internet_connection))
                    .setPositiveButton(getContext().getResources().getString(R.string.ok), null);
            // Shown through the container's FragmentManager with no tag.
            mAlertDlg.show(mContainer.getFragmentManager(), null);
        }
    }

    /**
     * A non-static inner class, so findViewById resolves against the enclosing ShareView. It must
     * be built only after the layout has been inflated.
     */
    private final class ShareItemHolder {

        public final ImageView shareButton;
        public final ImageView twitterButton;
        public final ImageView facebookButton;
        public final TextView shareTextTop;
        public final TextView shareTextBottom;
        public final View imageLayout;

        public ShareItemHolder() {

            shareButton = findViewById(R.id.share_btn);
            twitterButton = findViewById(R.id.share_twitter_btn);
            facebookButton = findViewById(R.id.share_facebook_btn);
            shareTextTop = findViewById(R.id.share_text_top);
            shareTextBottom = findViewById(R.id.share_text_bottom);
            imageLayout = findViewById(R.id.image_layout);


        }
    }
}
