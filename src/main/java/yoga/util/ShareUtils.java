/*
 * Turns poses, practices, courses and the app itself into share payloads and hands them to other
 * apps or to the Facebook, Twitter and VK SDKs. Text for package shares and tweets comes from
 * buildShareTextFull, which picks a string resource by content type and by promotion state read
 * from PrefsRegistry and SessionState, then may append a link from one of the URL builders. Pose,
 * practice and course shares may attach a PNG that cacheShareImage finds in the image loader
 * caches or in assets and writes to the app image directory. Facebook flows log out, register
 * login and share callbacks on the caller's CallbackManager, then start a publish-permission
 * login; the share dialog opens only after login succeeds. Package shares and tweets are launched
 * with startActivityForResult, using the share type from getShareTypeForPackage as request code.
 */
package yoga.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.imageloader.core.url.UrlEncoder;
import com.marqode.yogaplus.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.config.YogaDirectory;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.image.ImageLoaderHelper;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import app.prefs.PromotionPrefs;
import yoga.runtime.SessionState;
import yoga.ui.activity.BaseFragmentActivity;
import yoga.ui.adapter.InstalledAppsAdapter;
import yoga.util.share.FacebookShareHelper;

public class ShareUtils {

    /**
     * Log tag for the Logger calls below.
     */
    private static final String TAG = ShareUtils.class.getSimpleName();

    /**
     * Read once from AppSettings.DEBUG when the class loads; every Logger call in this class is
     * guarded by it.
     */
    private static final boolean DEBUG = AppSettings.DEBUG;

    /**
     * Receives the CallbackManager that the Facebook share methods register their login and share
     * callbacks on. It is called before login begins.
     */
    public interface OnStartSharingListener {

        void onStartSharing(CallbackManager callbackManager);
    }

    /**
     * Opens an email whose subject and body come from string resources, with the body formatted
     * around the block from buildFeedbackInfo. A null activity does nothing.
     */
    public static void sendFeedbackEmail(Activity activity) {
        if (activity != null) {
            IntentNavigator.sendEmail(activity, "feedback@company.example", activity.getResources().getString(R.string.send_feedback_via_email_subject), activity.getResources().getString(R.string.send_feedback_via_email_message, buildFeedbackInfo()));
        }
    }

    /**
     * Builds a newline-separated block of "label: value" lines describing the user, device, app,
     * network and locale. USER_ID falls back to 0 when none is stored. Context-dependent values
     * are read through the application context, so no activity is needed.
     */
    private static String buildFeedbackInfo() {
        String userInfo = "";
        long userId = PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.USER_ID, 0);

        userInfo += "USER ID: " + userId;
        userInfo += "\n" + "Operating System: Android, " + DeviceInfo.getOsVersion();
        userInfo += "\n" + "Device: " + DeviceInfo.getDeviceModel();
        userInfo += "\n" + "Application: " + AppUtils.getAppName() + " " + AppUtils.getVersionName();
        userInfo += "\n" + "Type: Issue";
        userInfo += "\n" + "Connection Type: " + NetworkUtils.getNetworkType(YogaApplication.getAppContext());
        userInfo += "\n" + "IP: " + NetworkUtils.getLocalIpAddress();
        userInfo += "\n" + "Notifications: " + AppUtils.isNotificationsAllowed();
        userInfo += "\n" + "Country: " + DeviceInfo.getCountryCode(YogaApplication.getAppContext());
        userInfo += "\n" + "Time Zone: " + DeviceInfo.getTimeZoneName();
        userInfo += "\n" + "Language: " + DeviceInfo.getDisplayLanguage();
        userInfo += "\n" + "Storage: " + DeviceInfo.getAvailableStorageMb() + " MB";
        userInfo += "\n" + "Identifier: " + DeviceInfo.getAndroidId(YogaApplication.getAppContext());

        return userInfo;
    }

    /**
     * Shows a dialog listing the apps that accept a plain-text send and, when one is picked, sends
     * the generic share text plus the download link to that app only. A null activity does
     * nothing.
     */
    public static void showShareChooser(Activity activity) {
        if (activity != null) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // Tries to attach the sharing logo by inserting it into the media store and parsing
            // the returned URI. Any exception leaves the intent text-only.
            try {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(android.provider.MediaStore.Images.Media.insertImage(YogaApplication.getAppContext().getContentResolver(), BitmapFactory.decodeResource(YogaApplication.getAppContext().getResources(), R.drawable.sharing_logo),null,null)));
            } catch (Exception e) {

            }

            // Resolved after the type and optional stream are set, so only activities that accept
            // this exact intent are listed.
            final List<ResolveInfo> appInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
            ArrayList<String> packages = new ArrayList<String>();//string that stores all packagenames in your intent

            // Several activities can belong to one package; the contains check keeps each package
            // once, so a dialog row index maps to exactly one package.
            for (ResolveInfo resolveInfo : appInfos) {
                if (!packages.contains(resolveInfo.activityInfo.packageName))
                    packages.add(resolveInfo.activityInfo.packageName);//adds packagenames in arraylist
            }

            final InstalledAppsAdapter appListAdapter = new InstalledAppsAdapter(activity, android.R.layout.select_dialog_item, android.R.id.text1, packages);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(R.string.share)
                    .setAdapter(appListAdapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // which is the clicked row; it indexes packages directly because the
                            // adapter was built from that same list.
                            intent.setPackage(packages.get(which));//which is an integer which pkg is choosed
                            int shareType = getShareTypeForPackage(packages.get(which));
                            String emailSubject = activity.getResources().getString(R.string.share_via_email_subject);
                            // checkDiscount is true only for Twitter (104) and Facebook (105).
                            // Type 110 is none of 1, 4, 5 or 6, so buildShareTextFull returns a
                            // generic string with no link. For example, for any other app the flag
                            // is 1 and no branch differs, so the text is share_via_setting_text.
                            String defaultSharingText = buildDefaultShareText(activity, (shareType == 104 || shareType == 105), 110, false, true);

                            String sharingTextMail;

                            // For Twitter the text is cut with truncateText against the download
                            // link before the link is appended. For example, 120 characters of
                            // text with a 30-character link total 150, which is over 140, so the
                            // text becomes its first 88 characters plus "...".
                            if (shareType == 104) {
                                String url = "http://www.company.example/dl";
                                defaultSharingText = truncateText(defaultSharingText, url);
                                sharingTextMail = defaultSharingText + url;
                            } else {
                                sharingTextMail = defaultSharingText + "http://www.company.example/dl";
                            }

                            // The Facebook app (105) gets no subject; every other target gets the
                            // email subject.
                            if (shareType != 105) {
                                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                            }
                            intent.putExtra(Intent.EXTRA_TEXT, sharingTextMail);
                            // The share type doubles as request code, so the result comes back
                            // with requestCode 104, 105 or 1.
                            activity.startActivityForResult(intent, shareType);
                        }
                    })
                    .show();
        }
    }

    /**
     * Shares the app link to Facebook. The link comes from buildUrlShareText with the device
     * language and the discount flag, and then goes through the login-then-share flow of
     * shareFacebookPost. A null activity does nothing.
     */
    public static void shareViaFacebook(final Activity activity, final CallbackManager callbackManager, final OnStartSharingListener listener) {
        if (activity != null) {
            final String sharingPreRegText = buildUrlShareText(activity, DeviceInfo.getLanguageCode(), getShareDiscountFlag(true));

            shareFacebookPost(activity, callbackManager, sharingPreRegText, listener);
        }
    }

    /**
     * Composes a tweet with the generic share text, an image URI for the sharing drawable and the
     * app link from buildUrlShareText. A null activity does nothing.
     */
    public static void shareApp(final Activity activity) {
        if (activity != null) {
            String title = buildDefaultShareText(activity, true, 110, false, false);
            Resources resources = activity.getResources();
            Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + resources.getResourcePackageName(R.drawable.ic_yoga_app_sharing)
                    + '/' + resources.getResourceTypeName(R.drawable.ic_yoga_app_sharing) +
                    '/' + resources.getResourceEntryName(R.drawable.ic_yoga_app_sharing));

            String url = buildUrlShareText(activity, DeviceInfo.getLanguageCode(), getShareDiscountFlag(true));
            shareViaTwitter(activity, title, url, imageUri);
        }
    }

    /**
     * Runs the Facebook link share: the listener, if given, gets callbackManager first. The method
     * then clears any session, registers a login callback that opens the share dialog with url as
     * its link, and starts a publish-permission login. A successful share runs the promotion check
     * and posts UPDATE_USER on the bus.
     */
    public static void shareFacebookPost(final Activity activity, final CallbackManager callbackManager, final String url, final OnStartSharingListener listener) {
        if (listener != null) {
            listener.onStartSharing(callbackManager);
        }

        List<String> permissions = Arrays.asList("publish_actions");

        // Initializes the SDK with the application context when that has not happened yet;
        // LoginManager below depends on it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(YogaApplication.getInstance().getApplicationContext());
        }

        final LoginManager loginManager = LoginManager.getInstance();

        // Clears any current Facebook session, so the login below always runs before sharing.
        loginManager.logOut();
        // The callback must be registered before logInWithPublishPermissions, because login
        // results arrive through callbackManager.
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        if (DEBUG)
                            Logger.debug(TAG, "FacebookCallback onSuccess loginResult=" + loginResult);

                        ShareDialog shareDialog = new ShareDialog(activity);
                        // The dialog reports through the same callbackManager under request code
                        // 103. Success runs the promotion check and posts UPDATE_USER, cancel goes
                        // to onFacebookCancel, and errors are not acted on.
                        shareDialog.registerCallback(callbackManager,
                                new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        checkPromotionAfterShare(activity);
                                        Bus.sendRequest(new BusEvent("UPDATE_USER", new Bundle()));
                                    }

                                    @Override
                                    public void onCancel() {
                                        onFacebookCancel(activity, loginManager);
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                    }
                                }, 103);
                        // When the dialog cannot show link content, the login has still succeeded,
                        // but nothing is shown and no share callback runs.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(url))
                                    .build();
                            shareDialog.show(linkContent);
                        }
                    }

                    @Override
                    public void onCancel() {
                        onFacebookCancel(activity, loginManager);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (DEBUG)
                            Logger.debug(TAG, "FacebookCallback onError");
                        // A failed login also clears the session.
                        loginManager.logOut();
                    }

                });
        // Starts the flow; everything after this happens in the callbacks registered above.
        loginManager.logInWithPublishPermissions(activity, permissions);
    }

    /**
     * Launches the tweet composer with request code 104. The text is cut to fit beside url, url is
     * attached, and the image is added when imageUri is not null. UPDATE_USER is posted right
     * after the launch, before any result arrives.
     */
    public static void shareViaTwitter(Activity activity, String title, String url, Uri imageUri) {
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(truncateText(title, url)).url(new URL(url));

            if (imageUri != null) {
                builder.image(imageUri);
            }

            Intent tweetComposerIntent = builder.createIntent();

            activity.startActivityForResult(tweetComposerIntent, 104);

            Bus.sendRequest(new BusEvent("UPDATE_USER", new Bundle()));
        } catch (MalformedURLException e) {
            if (DEBUG)
                Logger.error(TAG, "shareViaTwitter e: " + e.getMessage());
        }
    }

    /**
     * Shows the VK share dialog with the generic text, the app link as attachment and the sharing
     * drawable as a PNG. The activity's VK listener is cleared first. The bitmap is recycled
     * whichever way the dialog ends, and only completion runs the promotion check. activity must
     * be a BaseFragmentActivity, or the cast throws.
     */
    private static void shareImageViaVK(final Activity activity) {
        ((BaseFragmentActivity) activity).onStartSharingViaVK(null);

        String title = buildDefaultShareText(activity, true, 110, false, true);
        String url = buildUrlShareText(activity, DeviceInfo.getLanguageCode(), getShareDiscountFlag(true));

        // May be null when the drawable cannot be read through the content resolver.
        final Bitmap bitmap = getSharingBitmap(activity);

        VKShareDialogBuilder dialog = new VKShareDialogBuilder().setText(title).setAttachmentLink(url, url).setAttachmentImages(new VKUploadImage[]{
                new VKUploadImage(bitmap, VKImageParameters.pngImage())
        });

        dialog.setShareDialogListener(new VKShareDialogBuilder.VKShareDialogListener() {
                             @Override
                             public void onVkShareComplete(int postId) {
                                 checkPromotionAfterShare(activity);
                                 BitmapRecycler.recycleBitmap(bitmap);
                             }

                             @Override
                             public void onVkShareCancel() {
                                 BitmapRecycler.recycleBitmap(bitmap);
                             }

                             @Override
                             public void onVkShareError(VKError error) {
                                 BitmapRecycler.recycleBitmap(bitmap);
                             }
                         }

        );


        // Uses the platform fragment manager of the activity, under a fixed tag.
        dialog.show(activity.getFragmentManager(), "VK_SHARE_DIALOG");
    }

    /**
     * Registers a token callback on the activity, then shares at once when VK already has a
     * session, or starts a login asking for the friends, wall and photos scopes. On a login result
     * the callback shares; on a login error it clears the activity's listener. activity must be a
     * BaseFragmentActivity.
     */
    public static void shareToVK(final Activity activity) {
        VKCallback<VKAccessToken> listener = new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                shareImageViaVK(activity);
            }

            @Override
            public void onError(VKError error) {
                ((BaseFragmentActivity) activity).onStartSharingViaVK(null);
            }
        };

        ((BaseFragmentActivity) activity).onStartSharingViaVK(listener);

        if (VKSdk.isLoggedIn()) {
            shareImageViaVK(activity);
        } else {
            VKSdk.login(activity, "friends", "wall", "photos");
        }
    }

    /**
     * The literal "apkmain" contains "main", so the result is always "sh"; it fills the prefix
     * slot of every share URL built below.
     */
    private static final String getSharePrefix() {
        return "apkmain".contains("main") ? "sh" : "sh_st";
    }

    /**
     * Looks for imageName in the images asset folder of this app, then of each listed companion
     * package in turn, and decodes the first one that lists it. Returns null when no folder lists
     * the name, when the asset cannot be opened, or when decoding fails; every failure is caught
     * and logged only in debug builds.
     */
    public static Bitmap loadAssetImage(Context context, String imageName, int imageSexId) {
        Bitmap bitmap = null;
        boolean exists = false;
        Context finalContext = context;

        if (DEBUG)
            Logger.debug(TAG, "Try getting image from assets: " + imageName);
        try {
            // list returns only the names directly inside images, so imageName must be a bare file
            // name, not a path.
            exists = Arrays.asList(context.getAssets().list("images")).contains(imageName);

            // createPackageContext throws when the package is not installed; the catch leaves
            // exists false and the next package is tried. Once exists turns true, finalContext is
            // the package that matched, and no later block runs.
            if (!exists) {
                try {
                    finalContext = context.createPackageContext("com.marqode.yogaplus.alllevels", 0);
                    exists = Arrays.asList(finalContext.getAssets().list("images")).contains(imageName);
                } catch (Exception e1) {
                }
            }

            if (!exists) {
                try {
                    finalContext = context.createPackageContext("com.marqode.yogaplus.level2", 0);
                    exists = Arrays.asList(finalContext.getAssets().list("images")).contains(imageName);
                } catch (Exception e1) {
                }
            }

            if (!exists) {
                try {
                    finalContext = context.createPackageContext("com.marqode.yogaplus.level3", 0);

                    exists = Arrays.asList(finalContext.getAssets().list("images")).contains(imageName);
                } catch (Exception e1) {
                }
            }

            if (!exists) {
                try {
                    finalContext = context.createPackageContext("com.marqode.yogaplus.level4", 0);

                    exists = Arrays.asList(finalContext.getAssets().list("images")).contains(imageName);
                } catch (Exception e1) {
                }
            }

            if (!exists) {
                try {
                    finalContext = context.createPackageContext("com.marqode.yogaplus.level5", 0);

                    exists = Arrays.asList(finalContext.getAssets().list("images")).contains(imageName);
                } catch (Exception e1) {
                }
            }

            // The asset is opened from finalContext, so an image found in a companion package is
            // read from that package's assets.
            if (exists) {
                InputStream stream = null;

                String assetName = ("images" + File.separator + imageName);

                if (DEBUG)
                    Logger.debug(TAG, "Getting image from assets " + assetName);

                try {
                    stream = finalContext.getAssets().open(assetName);

                    if (stream != null) {
                        if (DEBUG)
                            Logger.debug(TAG, "Getting image from assets opening stream success");
                    } else {
                        if (DEBUG)
                            Logger.debug(TAG, "Getting image from assets opening stream success NULL!!!");
                    }

                    // decodeStream returns null for data it cannot decode, so bitmap can stay null
                    // even when the asset exists.
                    bitmap = BitmapFactory.decodeStream(stream);

                } catch (Exception e1) {
                    if (DEBUG)
                        Logger.error(TAG, "Error getting image from assets " + e1.getMessage());
                } finally {
                    // Closed in finally, so the stream is released whether decoding succeeded or
                    // threw.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e1) {

                        }
                    }
                }
            } else {
                if (DEBUG)
                    Logger.debug(TAG, "Nof image in assets");
            }
        } catch (Exception e1) {
            if (DEBUG)
                Logger.error(TAG, "Error getting image from assets " + e1.getMessage());
        }

        return bitmap;
    }

    /**
     * Finds an image in the image loader's memory cache. The key is buildImageUrl(url, 1),
     * URL-encoded. Returns the first matching bitmap, or null when none matches.
     */
    public static Bitmap loadCachedBitmap(String url) {
        String cacheKey = UrlEncoder.encode(ImageLoaderHelper.buildImageUrl(url, 1));
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(cacheKey, YogaApplication.getImageLoader().getMemoryCache());
        return cached.isEmpty() ? null : cached.get(0);
    }

    /**
     * Same key as loadCachedBitmap, but looks in the disk cache and decodes the file. Returns null
     * when no file exists or decoding fails.
     */
    private static Bitmap loadDiskCachedBitmap(String url) {
        String cacheKey = UrlEncoder.encode(ImageLoaderHelper.buildImageUrl(url, 1));

        File cacheFile = DiskCacheUtils.findInCache(cacheKey, YogaApplication.getImageLoader().getDiskCache());
        Bitmap storedBitmap = null;

        if (cacheFile != null && cacheFile.exists()) {
            storedBitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        }

        return storedBitmap;
    }

    /**
     * Decodes the sharing drawable through an android.resource URI and the activity's content
     * resolver. Any failure is logged in debug builds and yields null.
     */
    private static Bitmap getSharingBitmap(Activity activity) {
        Bitmap bitmap = null;

        Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + activity.getResources().getResourcePackageName(R.drawable.ic_yoga_app_sharing)
                + '/' + activity.getResources().getResourceTypeName(R.drawable.ic_yoga_app_sharing) +
                '/' + activity.getResources().getResourceEntryName(R.drawable.ic_yoga_app_sharing));


        try {
            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
        } catch (Exception e) {
            if (DEBUG)
                Logger.error(TAG, "Can't get image from URI for sharing via VK");
        }

        return bitmap;
    }

    /**
     * Produces a PNG file for sharing an image source, or null when no bitmap could be found
     * anywhere.
     */
    private static File cacheShareImage(Context context, ImageLoaderHelper.ImageSource imageSource) {
        String largeImageUrl = ImageLoaderHelper.buildImageUrl(imageSource.getImageLarge(), 1);
        String largeImageKey = UrlEncoder.encode(largeImageUrl);

        // The file name is a hex hash of the encoded large-image key, so one image source always
        // maps to one file, and a later share of it overwrites that file.
        String imageName = ImageLoaderHelper.hexHash(largeImageKey) + ".png";
        Bitmap bitmap = null;

        File imageFile = null;

        // Sources are tried in order: large image in memory, on disk, then in assets by hashed
        // name; then the same three for the small image. The first non-null bitmap wins.
        bitmap = loadCachedBitmap(ImageLoaderHelper.largeImageUrl(imageSource));

        if (bitmap == null) {
            if (DEBUG)
                Logger.debug(TAG, "Try getting image from disk cache");

            bitmap = loadDiskCachedBitmap(imageSource.getImageLarge());
        }

        if (bitmap == null) {
            if (DEBUG)
                Logger.debug(TAG, "Try getting image from assets");

            bitmap = loadAssetImage(context, imageName, imageSource.getImageSex());
        }

        if (bitmap == null) {
            if (DEBUG)
                Logger.debug(TAG, "Try getting small image from memory cache");

            bitmap = loadCachedBitmap(imageSource.getImageSmall());
        }

        if (bitmap == null) {
            if (DEBUG)
                Logger.debug(TAG, "Try getting small image from disk cache");

            bitmap = loadDiskCachedBitmap(imageSource.getImageSmall());

        }

        if (bitmap == null) {
            // Small-image assets use their own hashed name, built from the small image URL the
            // same way as imageName.
            String smallImageUrl = ImageLoaderHelper.buildImageUrl(imageSource.getImageSmall(), 1);
            String smallImageKey = UrlEncoder.encode(smallImageUrl);

            String smallImageName = ImageLoaderHelper.hexHash(smallImageKey) + ".png";

            if (DEBUG)
                Logger.debug(TAG, "Try getting small image from assets");

            bitmap = loadAssetImage(context, smallImageName, imageSource.getImageSex());
        }

        if (bitmap != null) {
            // Draws the bitmap over a white-filled bitmap of the same size and config, so
            // transparent pixels become white in the shared PNG.
            Bitmap imageForShare = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(imageForShare);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);

            // The file keeps the large-image name even when a small image was used, so both cases
            // land in the same file.
            imageFile = new File(YogaDirectory.IMAGES.ensureDirectory(), imageName);
            try {
                // An existing file is removed before saving. If saving throws, the error is only
                // logged and the File is still returned, which is why callers check exists()
                // before attaching it.
                if (imageFile.exists()) {
                    imageFile.delete();
                }

                ImageUtils.saveBitmapAsPng(imageFile, imageForShare, false);
            } catch (Exception e) {
                if (DEBUG)
                    Logger.error(TAG, "Getting image from image cache " + e.getMessage());
            }
        } else {
            if (DEBUG)
                Logger.error(TAG, "Getting bitmap list from image cache error NO BITMAPS!!!");
        }

        return imageFile;
    }

    /**
     * Sends a pose to one app. It shows the progress dialog, caches an image, builds type-1 text,
     * and starts a text/plain send intent limited to aPackage, with the share type as request
     * code.
     */
    public static void sharePoseToPackage(Activity activity, String aPackage, ImageLoaderHelper.ImageSource imageSource, long poseId, String poseName, int imageSexId) {
        if (DEBUG)
            Logger.debug(TAG, "Sharing pose by " + aPackage);

        int shareType = ShareUtils.getShareTypeForPackage(aPackage);
        showShareProgress(activity);

        File imageFile = cacheShareImage(activity, imageSource);

        // buildUrlAndPrefix is true only for Facebook (105), which selects the long parameterized
        // link. checkDiscount is on for Twitter and Facebook only, and shareMail true makes the
        // link part of the text.
        String sharingTextMail = buildShareText(activity, (shareType == 104 || shareType == 105), 1, poseName, poseId, imageSource, imageSexId, shareType == 105, true);

        // For Twitter the short pose link, the same one the text contains, is the suffix. For
        // example, a 150-character text with a 25-character link becomes 125 characters without
        // it; that is over 91, so it is cut to 88 plus "..." and the link is re-appended, giving
        // 116.
        if (shareType == 104) {
            String url = ShareUtils.buildPoseUrl(activity, ShareUtils.getSharePrefix(), poseId, imageSexId);
            sharingTextMail = truncateWithSuffix(sharingTextMail, url);
        }

        Intent textIntent = new Intent();
        textIntent.setPackage(aPackage);
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        // Facebook gets no subject; every other target gets a subject naming the pose.
        if (shareType != 105) {
            textIntent.putExtra(Intent.EXTRA_SUBJECT, YogaApplication.getInstance().getString(R.string.sharing_pose_text, poseName));
        }

        textIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingTextMail);

        if (imageFile != null && imageFile.exists()) {
            Uri uri = Uri.parse("file://" + imageFile.getAbsolutePath());
            textIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        activity.startActivityForResult(textIntent, shareType);
    }

    /**
     * Sends a practice to one app, like sharePoseToPackage. The text comes from buildShareTextFull
     * with practiceType as the content type, and the image is cached only after the intent is
     * built.
     */
    public static void sharePracticeToPackage(Activity activity, String aPackage, ImageLoaderHelper.ImageSource imageSource, long practiceId, String practiceName, int imageSexId, long practiceDuration, int practiceType, int practiceComplexity) {
        showShareProgress(activity);

        int shareType = ShareUtils.getShareTypeForPackage(aPackage);
        String sharingTextMail = buildShareTextFull(activity, (shareType == 104 || shareType == 105), practiceType, practiceName, practiceId, imageSource, practiceComplexity, imageSexId, practiceDuration, shareType == 105, true);

        if (shareType == 104) {
            String url = buildPracticeUrl(activity, ShareUtils.getSharePrefix(), practiceType, practiceId);
            sharingTextMail = truncateWithSuffix(sharingTextMail, url);
        }

        Intent textIntent = new Intent();
        textIntent.setPackage(aPackage);
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.setType("text/plain");

        if (shareType != 105) {
            // practiceType 4 uses one title string; any other type uses the custom-practice title.
            textIntent.putExtra(Intent.EXTRA_SUBJECT, YogaApplication.getInstance().getString(practiceType == 4 ? R.string.sharing_practice_text_title : R.string.sharing_custom_practice_text_title));
        }
        textIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingTextMail);

        // imageSource may be null here; the share is then text only.
        if (imageSource != null) {
            File imageFile = cacheShareImage(activity, imageSource);
            if (imageFile != null && imageFile.exists()) {
                Uri uri = Uri.parse("file://" + imageFile.getAbsolutePath());
                textIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        activity.startActivityForResult(textIntent, shareType);
    }

    /**
     * Sends a course (content type 6) to one app, following the same steps as sharePoseToPackage
     * with the course link and a subject naming the course.
     */
    public static void shareCourseToPackage(Activity activity, String aPackage, ImageLoaderHelper.ImageSource imageSource, long courseId, String courseName, int imageSexId) {
        showShareProgress(activity);

        int shareType = ShareUtils.getShareTypeForPackage(aPackage);

        File imageFile = cacheShareImage(activity, imageSource);

        String sharingTextMail = buildShareText(activity, (shareType == 104 || shareType == 105), 6, courseName, courseId, imageSource, imageSexId, shareType == 105, true);

        if (shareType == 104) {
            String url = buildCourseUrl(activity, ShareUtils.getSharePrefix(), courseId);
            sharingTextMail = truncateWithSuffix(sharingTextMail, url);
        }

        Intent textIntent = new Intent();
        textIntent.setPackage(aPackage);
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        if (shareType != 105) {
            textIntent.putExtra(Intent.EXTRA_SUBJECT, YogaApplication.getInstance().getString(R.string.sharing_course_text, courseName));
        }

        textIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingTextMail);

        if (imageFile != null && imageFile.exists()) {
            Uri uri = Uri.parse("file://" + imageFile.getAbsolutePath());
            textIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        activity.startActivityForResult(textIntent, shareType);
    }

    /**
     * Shares a pose link to Facebook through the same logout, login callback and share dialog
     * sequence as shareFacebookPost. Here the SDK is initialized before the listener is called,
     * the link is the long parameterized pose URL, and a successful share only runs the promotion
     * check.
     */
    public static void sharePoseToFacebook(final Activity activity, final CallbackManager callbackManager, final ImageLoaderHelper.ImageSource imageSource, final long poseId, String poseName, final int imageSexId, final OnStartSharingListener listener) {

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(YogaApplication.getInstance().getApplicationContext());
        }

        if (listener != null) {
            listener.onStartSharing(callbackManager);
        }

        List<String> permissions = Arrays.asList("publish_actions");

        final LoginManager loginManager = LoginManager.getInstance();

        String url = buildPoseUrlForMail(activity, ShareUtils.getSharePrefix(), poseId, poseName, imageSexId, imageSource, DeviceInfo.getLanguageCode(), getShareDiscountFlag(true), true);

        if (DEBUG)
            Logger.debug(TAG, "Sharing url " + url);

        loginManager.logOut();

        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        if (DEBUG)
                            Logger.debug(TAG, "FacebookCallback onSuccess loginResult=" + loginResult);

                        ShareDialog shareDialog = new ShareDialog(activity);

                        shareDialog.registerCallback(callbackManager,
                                new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        ShareUtils.checkPromotionAfterShare(activity);
                                    }

                                    @Override
                                    public void onCancel() {
                                        onFacebookCancel(activity, loginManager);
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                    }
                                }, 103);

                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(url))
                                    .build();
                            shareDialog.show(linkContent);
                        }
                    }

                    @Override
                    public void onCancel() {
                        onFacebookCancel(activity, loginManager);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (DEBUG)
                            Logger.debug(TAG, "FacebookCallback onError");
                        loginManager.logOut();
                    }

                });

        loginManager.logInWithPublishPermissions(activity, permissions);
    }

    /**
     * Handles a cancelled Facebook login or share. The session is cleared only when the Facebook
     * app is not installed; with the app installed it is kept.
     */
    private static void onFacebookCancel(Activity activity, final LoginManager loginManager) {
        if (DEBUG)
            Logger.debug(TAG, "FacebookCallback onCancel name=["+loginManager.getLoginBehavior().name()+"] name1="+loginManager.getDefaultAudience().name());
        if (!isFacebookInstalled((Context) activity)) {
            loginManager.logOut();
        }
    }

    /**
     * Shares a course link to Facebook with the same sequence as sharePoseToFacebook, using the
     * long parameterized course URL.
     */
    public static void shareCourseToFacebook(final Activity activity, final CallbackManager callbackManager, final ImageLoaderHelper.ImageSource imageSource, final long courseId, String courseName, final int imageSexId, final OnStartSharingListener listener) {

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(YogaApplication.getInstance().getApplicationContext());
        }

        if (listener != null) {
            listener.onStartSharing(callbackManager);
        }

        List<String> permissions = Arrays.asList("publish_actions");

        final LoginManager loginManager = LoginManager.getInstance();

        String url = buildCourseUrlForMail(activity, ShareUtils.getSharePrefix(), courseId, courseName, imageSexId, imageSource, DeviceInfo.getLanguageCode(), getShareDiscountFlag(true), true);

        if (DEBUG)
            Logger.debug(TAG, "Sharing url " + url);

        loginManager.logOut();

        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        if (DEBUG)
                            Logger.debug(TAG, "FacebookCallback onSuccess loginResult=" + loginResult);

                        ShareDialog shareDialog = new ShareDialog(activity);

                        shareDialog.registerCallback(callbackManager,
                                new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        ShareUtils.checkPromotionAfterShare(activity);
                                    }

                                    @Override
                                    public void onCancel() {
                                        onFacebookCancel(activity, loginManager);
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                    }
                                }, 103);

                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(url))
                                    .build();
                            shareDialog.show(linkContent);
                        }
                    }

                    @Override
                    public void onCancel() {
                        onFacebookCancel(activity, loginManager);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (DEBUG)
                            Logger.debug(TAG, "FacebookCallback onError");
                        loginManager.logOut();
                    }

                });

        loginManager.logInWithPublishPermissions(activity, permissions);
    }

    /**
     * Tweets a pose with the short pose link as url, the pose text, the cached image if one was
     * written, and request code 104.
     */
    public static void sharePoseToTwitter(Activity activity, ImageLoaderHelper.ImageSource poseData, long poseId, String poseName, int sexId) {
        String url = buildPoseUrl(activity, ShareUtils.getSharePrefix(), poseId, sexId);

        if (DEBUG)
            Logger.debug(TAG, "Sharing url " + url);

        // shareMail false keeps the link out of the text; the composer receives it separately
        // through url().
        String tweetText = buildShareText(activity, true, 1, poseName, poseId, poseData, sexId, false, false);

        File imageFile = cacheShareImage(activity, poseData);

        Uri imageUri = null;

        if (imageFile != null && imageFile.exists()) {
            Uri uri = Uri.parse("file://" + imageFile.getAbsolutePath());
            imageUri = uri;
        }

        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(truncateText(tweetText, url)).url(new URL(url));

            if (imageUri != null) {
                builder.image(imageUri);
            }

            Intent tweetComposerIntent = builder.createIntent();

            activity.startActivityForResult(tweetComposerIntent, 104);
        } catch (MalformedURLException e) {
            if (DEBUG)
                Logger.error(TAG, "shareViaTwitter e: " + e.getMessage());
        }
    }

    /**
     * Tweets a course the same way as sharePoseToTwitter, with content type 6 and the short course
     * link.
     */
    public static void shareCourseToTwitter(Activity activity, ImageLoaderHelper.ImageSource courseData, long courseId, String courseName, int sexId) {
        String url = buildCourseUrl(activity, ShareUtils.getSharePrefix(), courseId);
        if (DEBUG)
            Logger.debug(TAG, "Sharing url " + url);

        String tweetText = buildShareText(activity, true, 6, courseName, courseId, courseData, sexId, false, false);

        File imageFile = cacheShareImage(activity, courseData);

        Uri imageUri = null;

        if (imageFile != null && imageFile.exists()) {
            Uri uri = Uri.parse("file://" + imageFile.getAbsolutePath());
            imageUri = uri;
        }


        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(truncateText(tweetText, url)).url(new URL(url));

            if (imageUri != null) {
                builder.image(imageUri);
            }

            Intent tweetComposerIntent = builder.createIntent();

            activity.startActivityForResult(tweetComposerIntent, 104);
        } catch (MalformedURLException e) {
            if (DEBUG)
                Logger.error(TAG, "shareViaTwitter e: " + e.getMessage());
        }
    }

    /**
     * Shares a practice link to Facebook with the common sequence, but with these differences:
     * login success first passes the login result to FacebookShareHelper.requestFacebookProfile, a
     * share error logs out, and a login error is only logged.
     */
    public static void sharePracticeToFacebook(final Activity activity, final CallbackManager callbackManager, final ImageLoaderHelper.ImageSource imageSource, final long practiceId, String practiceName, final int imageSexId, long practiceDuration, int practiceType, final int practiceComplexity, final OnStartSharingListener listener) {

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(YogaApplication.getInstance().getApplicationContext());
        }

        String idSharePrefix = ShareUtils.getSharePrefix();

        if (listener != null) {
            listener.onStartSharing(callbackManager);
        }

        List<String> permissions = Arrays.asList("publish_actions");

        final LoginManager loginManager = LoginManager.getInstance();

        String url = buildPracticeUrlForMail(activity, idSharePrefix, practiceType, practiceId, practiceName, practiceComplexity, imageSource, DeviceInfo.getLanguageCode(), getShareDiscountFlag(true), true);

        loginManager.logOut();

        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        if (DEBUG)
                            Logger.debug(TAG, "FacebookCallback onSuccess loginResult=" + loginResult);

                        // Runs before the share dialog is created, with the fresh login result.
                        FacebookShareHelper.requestFacebookProfile(null, loginResult, false);

                        ShareDialog shareDialog = new ShareDialog(activity);
                        shareDialog.registerCallback(callbackManager,
                                new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        ShareUtils.checkPromotionAfterShare(activity);
                                    }

                                    @Override
                                    public void onCancel() {
                                        onFacebookCancel(activity, loginManager);
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                        loginManager.logOut();
                                    }
                                }, 103);

                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(url))
                                    .build();
                            shareDialog.show(linkContent);
                        }
                    }

                    @Override
                    public void onCancel() {
                        onFacebookCancel(activity, loginManager);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (DEBUG)
                            Logger.debug(TAG, "FacebookCallback onError");
                    }
                });
        loginManager.logInWithPublishPermissions(activity, permissions);
    }

    /**
     * Tweets a practice with the short practice link, text from buildShareTextFull without the
     * link, the cached image if written, and request code 104.
     */
    public static void sharePracticeToTwitter(Activity activity, ImageLoaderHelper.ImageSource imageSource, long practiceId, String practiceName, int practiceType, int practiceComplexity, int imageSexId, long practiceDuration) {
        String url = buildPracticeUrl(activity, ShareUtils.getSharePrefix(), practiceType, practiceId);
        if (DEBUG)
            Logger.debug(TAG, "Sharing url " + url);

        String tweetText = buildShareTextFull(activity, true, practiceType, practiceName, practiceId, imageSource, practiceComplexity, imageSexId, practiceDuration, false, false);

        File imageFile = cacheShareImage(activity, imageSource);

        Uri imageUri = null;

        if (imageFile != null && imageFile.exists()) {
            Uri uri = Uri.parse("file://" + imageFile.getAbsolutePath());
            imageUri = uri;
        }

        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(truncateText(tweetText, url)).url(new URL(url));

            if (imageUri != null) {
                builder.image(imageUri);
            }

            Intent tweetComposerIntent = builder.createIntent();

            activity.startActivityForResult(tweetComposerIntent, 104);
        } catch (MalformedURLException e) {
            if (DEBUG)
                Logger.error(TAG, "shareViaTwitter e: " + e.getMessage());
        }
    }

    /**
     * Maps a package name to a share type: 104 for com.twitter.android, 105 for
     * com.facebook.katana, and 1 for any other. aPackage must not be null, since equals is called
     * on it.
     */
    public static int getShareTypeForPackage(String aPackage) {
        int shareType = 1;

        if (aPackage.equals("com.twitter.android")) {
            shareType = 104;
        } else if (aPackage.equals("com.facebook.katana")) {
            shareType = 105;
        }

        return shareType;
    }

    /**
     * Picks the practice description by duration in milliseconds. For example, 45,000 is below
     * 60,000, so the less-than-a-minute string is used with only the name and complexity; 90,000
     * uses the full string with the duration from TimeFormatter.formatHms. practiceType 4 selects
     * the market strings, any other value the custom ones.
     */
    private static String getPracticeDescription(String practiceName, int complexity, long practiceDuration, int practiceType) {
        String descrTemp;

        if (practiceDuration < 60 * 1000) {
            descrTemp = YogaApplication.getInstance().getString(practiceType == 4 ? R.string.sharing_market_practice_text_description_less_then_minute : R.string.sharing_custom_practice_text_description_less_then_minute, practiceName, complexity);
        } else {
            descrTemp = YogaApplication.getInstance().getString(practiceType == 4 ? R.string.sharing_market_practice_text_description : R.string.sharing_custom_practice_text_description, practiceName, complexity, TimeFormatter.formatHms(practiceDuration));
        }

        return descrTemp;
    }

    /**
     * Shows the progress dialog only when activity is a BaseFragmentActivity; null or any other
     * activity is ignored.
     */
    public static void showShareProgress(Activity activity) {
        if (activity != null && activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).showProgressDialog();
        }
    }

    /**
     * Form-encodes a slug as UTF-8; for example, "Tree Pose" becomes "Tree+Pose". Blank or null
     * input gives "". If encoding throws, only spaces and ampersands are replaced by hand.
     */
    private static String urlEncode(String from) {
        String encodedStr = "";

        if (StringUtils.isBlankOrNull(from)) {
            encodedStr = "";
        } else {
            try {
                encodedStr = URLEncoder.encode(from, "UTF-8");
            } catch (Exception e) {
                encodedStr = from.replaceAll(" ", "%20").replaceAll("&", "%26");
            }
        }

        return encodedStr;
    }

    /**
     * Cuts tweet text to leave room for url. For example, text of 120 with a link of 30 totals
     * 150, which is over 140, and the text is over 91, so it becomes its first 88 characters plus
     * "..." (91). Text of 80 with a link of 70 also totals 150 but is kept, since 80 is not over
     * 91.
     */
    private static String truncateText(String tweetText, String url) {
        String resultingText = tweetText;

        int maxTweetTextLength = 140;

        if ((resultingText.length()) + url.length() > maxTweetTextLength) {
            if (resultingText.length() > 91) {
                resultingText = tweetText.substring(0, 88) + "...";
            }
        }

        return resultingText;
    }

    /**
     * Shortens text over 140 characters while keeping suffix at the end. Every occurrence of
     * suffix is removed; the rest is cut to 88 characters plus "..." when it is over 91; then
     * suffix is appended once. Text of 140 or less is returned unchanged, even when it does not
     * end with suffix.
     */
    private static String truncateWithSuffix(String sharingText, String suffix) {
        String suffixTruncated;

        if(sharingText.length() > 140) {
            suffixTruncated = sharingText.replace(suffix, "");

            if (suffixTruncated.length() > 91) {
                suffixTruncated = suffixTruncated.substring(0, 88) + "..." + suffix;
            } else {
                suffixTruncated += suffix;
            }

            sharingText = suffixTruncated;
        }
        return sharingText;
    }

    /**
     * Runs after a completed share and first clears the session's pending alert. If the session
     * reports a promotion and no discount is held, it opens the discount dialog with 2. Otherwise,
     * if the stored promotion window is open, it posts UPDATE_USER.
     */
    public static void checkPromotionAfterShare(final Activity activity) {
        SessionState.getInstance().clearAlertPending();
        if (DEBUG)
            Logger.debug(TAG, "Check promotion after sharing");
        if (SessionState.getInstance().isPromotionActive() && !ShareUtils.hasCurrentDiscount()) {
            IntentNavigator.openDiscountDialog(activity, 2);
        } else if (ShareUtils.isPromotionActive()) {
            Bus.sendRequest(new BusEvent("UPDATE_USER", new Bundle()));
        }
    }

    /**
     * A stored discount id above 0 counts as held; the default 0 means none.
     */
    public static boolean hasCurrentDiscount() {
        return PrefsRegistry.promotion.getLong(PromotionPrefs.PromotionKey.CURRENT_DISCOUNT_ID, 0) > 0;
    }

    /**
     * Returns 0 only when checkDiscount is true, no discount is held, and both the session and the
     * stored date window report an active promotion; otherwise it returns 1. In
     * buildShareTextFull, 0 selects the discount wording.
     */
    public static int getShareDiscountFlag(boolean checkDiscount) {
        int result = 1;

        boolean showPreRegister = !ShareUtils.hasCurrentDiscount() && SessionState.getInstance().isPromotionActive() && ShareUtils.isPromotionActive() && checkDiscount;

        if (showPreRegister) {
            result = 0;
        }

        return result;
    }

    /**
     * Both comparisons are strict, so at exactly the start or end millisecond the promotion is
     * inactive. With both dates unset (0), the end is never after now, so the result is false.
     */
    public static boolean isPromotionActive() {
        long dateStart = PrefsRegistry.promotion.getLong(PromotionPrefs.PromotionKey.START_DISCOUNT_DATE, 0);
        long dateEnd = PrefsRegistry.promotion.getLong(PromotionPrefs.PromotionKey.END_DISCOUNT_DATE, 0);

        return (dateStart < System.currentTimeMillis() && dateEnd > System.currentTimeMillis());
    }

    /**
     * Generic text with no name, id or image; sexId is -1 and complexity and duration are 0.
     */
    private static String buildDefaultShareText(Context context, boolean checkDiscount, int type, boolean buildUrlAndPrefix, boolean shareMail) {
        return buildShareTextFull(context, checkDiscount, type, "", 0, null, -1, 0, 0, buildUrlAndPrefix, shareMail);
    }

    /**
     * Text for a named item with complexity and duration left at 0.
     */
    private static String buildShareText(Context context, boolean checkDiscount, int type, String name, long id, ImageLoaderHelper.ImageSource imageSource, int sexId, boolean buildUrlAndPrefix, boolean shareMail) {
        return buildShareTextFull(context, checkDiscount, type, name, id, imageSource, sexId, 0, 0, buildUrlAndPrefix, shareMail);
    }

    /**
     * Chooses the share text in three layers. The discount flag comes first. Then comes whether a
     * discount is held or the stored promotion window is open. Last is checkDiscount. Within each
     * layer, type 1 is a pose, 4 or 5 a practice, 6 a course, and anything else gets a generic
     * string. The link is built only when shareToMail is true; buildUrlAndPrefix chooses between
     * the long and short link form.
     */
    private static String buildShareTextFull(Context context, boolean checkDiscount, int type, String name, long id, ImageLoaderHelper.ImageSource imageSource, int sexId, int complexity, long duration, boolean buildUrlAndPrefix, boolean shareToMail) {
        String url = "";
        String finalText = "";
        String prefix = getSharePrefix();
        String language = DeviceInfo.getLanguageCode();
        int discount = getShareDiscountFlag(checkDiscount);

        // Flag 0: discount wording for every type, followed by the link when one was built.
        if (discount == 0) {
            if (type == 1) {
                if (shareToMail) {
                    url = buildPoseUrlForMail(context, prefix, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                }

                // The system line separator joins text and link; when shareToMail is false, url
                // stays empty and the text ends with a bare separator.
                finalText = context.getResources().getString(R.string.sharing_text_discount) + System.getProperty("line.separator") + url;
            } else if (type == 4 || type == 5) {
                if (shareToMail) {
                    url = buildPracticeUrlForMail(context, prefix, type, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                }

                finalText = context.getResources().getString(R.string.sharing_text_discount) + System.getProperty("line.separator") + url;
            } else if (type == 6) {
                if (shareToMail) {
                    url = buildCourseUrlForMail(context, prefix, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                }

                finalText = context.getString(R.string.sharing_text_discount) + System.getProperty("line.separator") + url;
            } else {
                finalText = context.getResources().getString(R.string.sharing_text_discount);
            }
        } else {

            // Flag 1, but a discount is held or the stored promotion window is open.
            if (hasCurrentDiscount() || isPromotionActive()) {
                // Promotion wording is used only when checkDiscount is set; for other types it
                // falls back to the discount text.
                if (checkDiscount) {
                    if (type == 1) {
                        if (shareToMail) {
                            url = buildPoseUrlForMail(context, prefix, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                        }

                        finalText = context.getResources().getString(R.string.sharing_pose_during_promotion_text) + System.getProperty("line.separator") + url;
                    } else if (type == 4 || type == 5) {
                        if (shareToMail) {
                            url = buildPracticeUrlForMail(context, prefix, type, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                        }

                        String descrTemp = type == 4 ? context.getString(R.string.sharing_market_classes_during_promotion_text, name) : context.getString(R.string.sharing_custom_classes_during_promotion_text, name);

                        finalText = descrTemp + System.getProperty("line.separator") + url;
                    } else if (type == 6) {
                        if (shareToMail) {
                            url = buildCourseUrlForMail(context, prefix, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                        }

                        String descrTemp = context.getString(R.string.sharing_course_during_promotion_text, name);

                        finalText = descrTemp + System.getProperty("line.separator") + url;
                    } else {
                        finalText = context.getResources().getString(R.string.sharing_text_discount);
                    }
                } else {
                    // Without checkDiscount the wording is the same as in the no-promotion branch
                    // below.
                    if (type == 1) {
                        if (shareToMail) {
                            url = buildPoseUrlForMail(context, prefix, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                        }

                        finalText = context.getString(R.string.sharing_pose_text, name) + System.getProperty("line.separator") + url;
                    } else if (type == 4 || type == 5) {
                        if (shareToMail) {
                            url = buildPracticeUrlForMail(context, prefix, type, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                        }

                        String descrTemp = getPracticeDescription(name, complexity, duration, type);

                        finalText = descrTemp + System.getProperty("line.separator") + url;
                    } else if (type == 6) {
                        if (shareToMail) {
                            url = buildCourseUrlForMail(context, prefix, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                        }

                        String descrTemp = context.getString(R.string.sharing_course_text, name);

                        finalText = descrTemp + System.getProperty("line.separator") + url;
                    } else {
                        // Generic text with no link.
                        finalText = context.getString(R.string.share_via_setting_text);
                    }
                }
            } else {
                // No discount and no open promotion window: the plain pose, practice or course
                // wording.
                if (type == 1) {
                    if (shareToMail) {
                        url = buildPoseUrlForMail(context, prefix, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                    }
                    finalText = context.getString(R.string.sharing_pose_text, name) + System.getProperty("line.separator") + url;
                } else if (type == 4 || type == 5) {
                    if (shareToMail) {
                        url = buildPracticeUrlForMail(context, prefix, type, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                    }

                    String descrTemp = getPracticeDescription(name, complexity, duration, type);

                    finalText = descrTemp + System.getProperty("line.separator") + url;
                } else if (type == 6) {
                    if (shareToMail) {
                        url = buildCourseUrlForMail(context, prefix, id, name, sexId, imageSource, language, discount, buildUrlAndPrefix);
                    }
                    finalText = context.getString(R.string.sharing_course_text, name) + System.getProperty("line.separator") + url;
                } else {
                    finalText = context.getString(R.string.share_via_setting_text);
                }
            }
        }

        return finalText;
    }

    /**
     * Formats the app link from a string resource. The first value is "0" when discount is not 0
     * and no discount is held, and "1" otherwise. For example, discount 1 with no discount held
     * gives "0", the language, then "1".
     */
    private static String buildUrlShareText(Context context, String language, int discount) {
        return context.getString(R.string.sharing_url_with_param, (discount != 0 && !ShareUtils.hasCurrentDiscount()) ? String.valueOf(0) : String.valueOf(1), language, String.valueOf(discount));
    }

    /**
     * Short pose link from only the prefix and pose id.
     */
    private static String buildPoseUrl(Context context, String prefix, long poseId, int sexId) {
        return buildPoseUrlForMail(context, prefix, poseId, "", sexId, null, "", 0, false);
    }

    /**
     * With buildUrlAndPrefix, fills the parameterized resource with the prefix, id, encoded slug,
     * sexId, ImageLoaderHelper.sexOf of the image source, the same 0/1 flag as buildUrlShareText,
     * the language and the discount. Otherwise only the prefix and id are used.
     */
    private static String buildPoseUrlForMail(Context context, String prefix, long poseId, String poseSlug, int sexId, ImageLoaderHelper.ImageSource imageSexId, String language, int discount, boolean buildUrlAndPrefix) {
        return buildUrlAndPrefix ? context.getString(R.string.sharing_pose_text_url_for_mail_with_param, prefix, String.valueOf(poseId), urlEncode(poseSlug), String.valueOf(sexId), String.valueOf(ImageLoaderHelper.sexOf(imageSexId)), (discount != 0 && !ShareUtils.hasCurrentDiscount()) ? String.valueOf(0) : String.valueOf(1), language, String.valueOf(discount)) : context.getString(R.string.sharing_pose_text_url_for_mail, prefix, String.valueOf(poseId));
    }

    /**
     * Short practice link from the prefix, type and id.
     */
    private static String buildPracticeUrl(Context context, String prefix, int type, long practiceId) {
        return buildPracticeUrlForMail(context, prefix, type, practiceId, "", 0, null, "", 0, false);
    }

    /**
     * Parameterized practice link with the prefix, type, id, encoded slug, complexity, sexOf of
     * the image source, the 0/1 flag, the language and the discount; the short form takes only the
     * prefix, type and id.
     */
    private static String buildPracticeUrlForMail(Context context, String prefix, int type, long practiceId, String practiceSlug, int practiceComplexity, ImageLoaderHelper.ImageSource imageSexId, String language, int discount, boolean buildUrlAndPrefix) {
        return buildUrlAndPrefix ? context.getString(R.string.sharing_practice_text_url_for_mail_with_param, prefix, String.valueOf(type), String.valueOf(practiceId), urlEncode(practiceSlug), String.valueOf(practiceComplexity), String.valueOf(ImageLoaderHelper.sexOf(imageSexId)), (discount != 0 && !ShareUtils.hasCurrentDiscount()) ? String.valueOf(0) : String.valueOf(1), language, String.valueOf(discount)) : context.getString(R.string.sharing_practice_text_url_for_mail, prefix, String.valueOf(type), String.valueOf(practiceId));
    }

    /**
     * Short course link from the prefix and course id.
     */
    private static String buildCourseUrl(Context context, String prefix, long courseId) {
        return buildCourseUrlForMail(context, prefix, courseId, "", 0, null, "", 0, false);
    }

    /**
     * Parameterized course link, filled in the same order as the pose link; the short form takes
     * only the prefix and id.
     */
    private static String buildCourseUrlForMail(Context context, String prefix, long courseId, String courseSlug, int sexId, ImageLoaderHelper.ImageSource imageSexId, String language, int discount, boolean buildUrlAndPrefix) {
        return buildUrlAndPrefix ? context.getString(R.string.sharing_course_text_url_for_mail_with_param, prefix, String.valueOf(courseId), urlEncode(courseSlug), String.valueOf(sexId), String.valueOf(ImageLoaderHelper.sexOf(imageSexId)), (discount != 0 && !ShareUtils.hasCurrentDiscount()) ? String.valueOf(0) : String.valueOf(1), language, String.valueOf(discount)) : context.getString(R.string.sharing_course_text_url_for_mail, prefix, String.valueOf(courseId));
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which is mapped
     * to false.
     */
    public static boolean isFacebookInstalled(Context context) {
        boolean installed;
        try {
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Same check as isFacebookInstalled, for com.twitter.android.
     */
    public static boolean isTwitterInstalled(Context context) {
        boolean installed;
        try {
            context.getPackageManager().getApplicationInfo("com.twitter.android", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
