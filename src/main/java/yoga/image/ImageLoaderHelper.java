/*
 * Shows remote and on-device pictures in ImageViews through the application's shared image loader.
 * Remote addresses come from buildImageUrl or buildTokenImageUrl, which add the server config's
 * base URL, api key and user id. Each load method picks a URL, a set of DisplayImageOptions and
 * often a listener that shows or hides a progress view. Message images try an on-device file first
 * and then the network. Several methods compare the ImageView tag with the URL so that a repeated
 * bind can return early. applyBitmapSize resizes the view to the loaded bitmap's proportions.
 */
package yoga.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.imageloader.core.url.UrlEncoder;
import com.marqode.yogaplus.R;

import java.io.File;

import com.renvanix.http.JsonHttpClient;
import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.util.Logger;
import yoga.util.NetworkUtils;
import yoga.util.StringUtils;

public class ImageLoaderHelper {

    public static int MODE_SMALL = 1;
    public static int MODE_LARGE = 2;

    /**
     * Entities that implements image path holder
     */
    public static interface ImageSource {
        public String getImageSmall();
        public String getImageLarge();
        public String getImageMedium();
        public String getImageXL();
        public String getImageXS();

        /**
         * Forwarded as the downloader extra on the loadImage and loadImageUrl paths, and read by
         * sexOf.
         */
        public int getImageSex();
    }

    private static final String TAG = ImageLoaderHelper.class.getSimpleName();
    /**
     * Every debug log in this class is gated on this flag, so the concatenated messages are not
     * built when it is off.
     */
    private static final boolean DEBUG = AppSettings.DEBUG;

    /**
     * Returns at once on a null URL, and also returns when the view's tag already equals the raw
     * URL. Otherwise it wraps the URL with buildImageUrl using media type 1. The optional view is
     * shown while loading and hidden on completion, failure or cancel. userObject is handed to the
     * downloader as its extra.
     */
    public static void loadImage(final Context context, final ImageView imageView, final String imageUrl, final View view, Object userObject, boolean exactly) {
        if (imageUrl == null) {
            return;
        }
        String url = buildImageUrl(imageUrl, 1);

        if (imageView.getTag() != null && imageUrl.equals(imageView.getTag().toString())) {
            // image that we existed before, do not load anything again
            return;
        }

        // Passing false tells the wrapper not to use the view's actual measured size when it works
        // out the target size.
        ImageViewAware imageViewAware = new ImageViewAware(imageView, false);
        ImageLoadingListener loadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUrl, View loadedView) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUrl, View loadedView, FailReason failReason) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUrl, View loadedView, Bitmap loadedImage) {
                // Memorize tag
                ImageView imageT = ((ImageView) loadedView);
                // Stores the URI that the loader reports, so the tag reflects the last completed
                // load.
                imageT.setTag(imageUrl);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUrl, View loadedView) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }

        };

        // With exactly set, the bitmap is scaled to the target size and kept out of the memory
        // cache. Otherwise it is subsampled by an integer factor and cached in memory. Both
        // variants cache on disk.
        DisplayImageOptions options;
        if (exactly) {
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ic_home)
                    .extraForDownloader(userObject)
                    .build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .showImageOnLoading(R.drawable.ic_home)
                    .extraForDownloader(userObject)
                    .build();
        }


        YogaApplication.getImageLoader().displayImage(url, imageViewAware, options, loadingListener);
    }

    /**
     * Reads the device_type integer resource: 3 picks the medium path, and every other value,
     * including 1 and 2, picks the small one.
     */
    private static String imageUrlForDevice(ImageSource imageSource) {
        int deviceType = YogaApplication.getContext().getResources().getInteger(R.integer.device_type);
        if (deviceType == 1) {
            return imageSource.getImageSmall();
        } else if (deviceType == 2) {
            return imageSource.getImageSmall();
        } else if (deviceType == 3) {
            return imageSource.getImageMedium();
        }
        return imageSource.getImageSmall();
    }

    /**
     * This function loads image message
     */
    public static void loadMessageImage(final Context context, final ImageView imageView, final ImageMessageItemEntity item, final View progressView) {
        // A blank or null token ends the call before any URL is built or any tag is touched.
        if (StringUtils.isBlankOrNull(item.getToken())) return;

        // The same token URL with media type 111 is the fallback URL in loadLargeMessageImage.
        String url = buildTokenImageUrl(item.getToken(), 111);

        final ImageAware imageViewAware = new ImageViewAware(imageView, false);

        // Returns when this view is already bound to the same URL. The tag is set just below,
        // before loading starts, so a rebind while a load is still in flight is skipped as well.
        if (imageView.getTag() != null && url.equals(imageView.getTag().toString())) {
            // this image was loaded already, do not load it to display again
            return;
        }
        imageView.setTag(url);

        // Without a progress view the image loads with default options and no listener; the
        // branches below run only when a progress view exists.
        if (progressView == null) {
            YogaApplication.getImageLoader().displayImage(url, imageViewAware);
        } else if (!StringUtils.isBlankOrNull(item.getImageLargePath())) {
            if (DEBUG) {
                Logger.debug(TAG, "Reload from large path");
            }

            // Clears the view before loading and caches in memory and on disk. The same options
            // are reused for the network fallback inside the listener.
            DisplayImageOptions cacheOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            // The encoded form of the network URL, used below as the disk-cache lookup key.
            String memoryCacheUrl = UrlEncoder.encode(url);

            if (DEBUG) {
                Logger.debug(TAG, "imagePathLarge without apiKey: " + url);
            }

            // When the key is empty or not found in the disk cache, the local file is shown first.
            // Otherwise the network URL is loaded straight away.
            if (TextUtils.isEmpty(memoryCacheUrl) || DiskCacheUtils.findInCache(memoryCacheUrl, YogaApplication.getImageLoader().getDiskCache()) == null) {
                String localPath = "file://" + item.getImageLargePath();
                if (DEBUG) {
                    Logger.debug(TAG, "Load first from SD " + memoryCacheUrl);
                }
                YogaApplication.getImageLoader().displayImage(localPath, imageViewAware, cacheOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    // If the local file cannot be shown, the network URL loads with the same
                    // options.
                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // Local file could not be shown, load item through internet
                        YogaApplication.getImageLoader().displayImage(url, imageViewAware, cacheOptions);
                    }

                    // The network load uses resetViewBeforeLoading false, so the local bitmap
                    // stays visible until it is replaced, and fades in over 10 ms.
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Load item through internet
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .resetViewBeforeLoading(false)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .displayer(new FadeInBitmapDisplayer(10))
                                .build();
                        if (DEBUG) {
                            Logger.debug(TAG, "Load from internet " + url);
                        }
                        // Goes out to the network after the local file has displayed; a failed
                        // local load goes out to the network as well.
                        YogaApplication.getImageLoader().displayImage(url, imageViewAware, options);
                        return;

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

            } else {
                // The key is already in the disk cache, so the network URL is loaded directly and
                // the local step is skipped.
                YogaApplication.getImageLoader().displayImage(url, imageViewAware, cacheOptions);
            }


            return;
        } else {
            // With no on-device path, the image loads from the network and progressView is shown
            // from start until completion, failure or cancel.
            YogaApplication.getImageLoader().displayImage(url, imageViewAware, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUrl, View view) {
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUrl, View imageView, Bitmap loadedImage) {
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUrl, View view) {
                    progressView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * This function loads large image message
     */
    public static void loadLargeMessageImage(final Context context, final ImageView imageView, final ImageMessageItemEntity item, final View progressView) {

        // Without an on-device path, the media type 111 token URL is used as the first image to
        // show.
        String localImageUrl;
        if (StringUtils.isBlankOrNull(item.getImageLargePath())) {
            localImageUrl = buildTokenImageUrl(item.getToken(), 111);
        } else {
            // we prefer file cached on SD
            localImageUrl = "file://" + item.getImageLargePath();
        }

        // Media type 101 for the large version. This is an empty string when the token is null or
        // empty, because buildTokenImageUrl returns one then.
        String largeImageUrl = buildTokenImageUrl(item.getToken(), 101);

        // Try load from SD card first
        boolean isFileExist = false;
        // && binds tighter than ||, so this branch runs when both URLs are empty, or when there is
        // no network whatever the URLs are. Both URLs are empty only when the token is empty and
        // the large path is blank, since a non-blank path always yields a file URL.
        if (TextUtils.isEmpty(localImageUrl) && TextUtils.isEmpty(largeImageUrl)
                || !NetworkUtils.isNetworkConnected(context)) {
            // no images uploaded, no network, - check if we have it on SD
            if (!TextUtils.isEmpty(item.getImageLargePath())) {
                File file = null;
                try {
                    // Any exception while checking the file leaves isFileExist false, and control
                    // falls through to the network path.
                    file = new File(item.getImageLargePath());
                    isFileExist = file.exists();
                } catch (Exception ignored) {
                }
            }

            if (isFileExist) {
                if (DEBUG) {
                    Logger.debug(TAG, "loadLargeMessageImage file=" + item.getImageLargePath() + " exist");
                }

                // progressView is passed as the bitmapView argument, so applyBitmapSize can show
                // it for status 2 or 3 after the resize. No progress indicator is toggled during
                // the load.
                loadLocalImage(imageView, item, null, true, progressView);
                // The tag gets the raw path rather than the large URL, so the tag check below will
                // not match it on a later call.
                imageView.setTag(item.getImageLargePath());
                return;
            } else {
                if (DEBUG) {
                    Logger.debug(TAG, "loadLargeMessageImage file=" + item.getImageLargePath() + " does not exist");
                }

                // try load from internet
            }
        }

        // A view already tagged with this large URL is only resized from its current drawable, and
        // no new load starts.
        if (imageView.getTag() != null && largeImageUrl.equals(imageView.getTag().toString())) {
            // we know that this imageView have processed this tag before,
            // so we reassume values

            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            if (drawable != null) {
                applyBitmapSize(item, imageView, progressView, drawable.getBitmap());
            }

            return;
        }

        // The tag is set before loading, so an immediate rebind of the same item returns at the
        // check above.
        imageView.setTag(largeImageUrl);

        DisplayImageOptions options;
        // Without an on-device copy, the bitmap skips the memory cache and fades in over 1000 ms.
        // With one, it is cached in memory and shown without a fade.
        if (StringUtils.isBlankOrNull(item.getImageLargePath())) {
            // image does not exist on SD, load it and put in SD
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(false)
                    .cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(1000)).build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        ImageAware imageViewAware = new ImageViewAware(imageView, false);

        // Get cached elements from large path
        String memoryCacheUrl = UrlEncoder.encode(largeImageUrl);
        if (DEBUG) {
            Logger.debug(TAG, "imagePathLarge without apiKey: " + largeImageUrl);
        }
        // The disk-cache lookup uses the encoded large URL as its key. The cached large image is
        // shown directly only if the URL is non-empty, its key is on disk and the device is
        // online, so an offline device always takes the else branch.
        if (!TextUtils.isEmpty(largeImageUrl) && DiskCacheUtils.findInCache(memoryCacheUrl, YogaApplication.getImageLoader().getDiskCache()) != null
                && NetworkUtils.isNetworkConnected(context)) {
            // this element in cache
            if (DEBUG) {
                Logger.debug(TAG, "Find LARGE image in cache: " + largeImageUrl);
            }

            DisplayImageOptions cacheOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();

            // resetViewBeforeLoading false keeps the current picture until the large bitmap
            // arrives; on completion the view is resized to it.
            YogaApplication.getImageLoader().displayImage(largeImageUrl, imageViewAware, cacheOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View imageView, Bitmap bitmap) {
                    applyBitmapSize(item, imageView, progressView, bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });

        } else {
            // The toast only informs the user; the load below still goes ahead.
            if (!NetworkUtils.isNetworkConnected(context)) {
                Toast.makeText(context, R.string.forum_no_internet_connection, Toast.LENGTH_SHORT).show();
            }

            // When exactly one URL is empty, the other is loaded with no listener and no resize.
            // For example, an empty token with a large path gives an empty largeImageUrl and a
            // file URL for localImageUrl, so the file is shown.
            if (TextUtils.isEmpty(largeImageUrl) || TextUtils.isEmpty(localImageUrl)) {
                String link = TextUtils.isEmpty(localImageUrl) ? largeImageUrl : localImageUrl;
                YogaApplication.getImageLoader().displayImage(link, imageViewAware, options);
            } else {
                // just load local image at first and than put it into cache
                if (DEBUG) {
                    Logger.debug(TAG, "Load small picture url: " + localImageUrl);
                }
                // Both URLs are set: the first URL loads, and if it fails the large URL loads
                // instead. If it succeeds, the view is resized and the large URL is then loaded
                // over it.
                YogaApplication.getImageLoader().displayImage(localImageUrl, imageViewAware, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        YogaApplication.getImageLoader().displayImage(largeImageUrl, imageViewAware, options);
                    }

                    @Override
                    public void onLoadingComplete(String s, View imageView, Bitmap bitmap) {
                        applyBitmapSize(item, imageView, progressView, bitmap);

                        if (DEBUG) Logger.debug(TAG,
                                "Load small picture finish start load large url: " + largeImageUrl);
                        // resetViewBeforeLoading false keeps the first image on screen while the
                        // large one loads, and the large bitmap skips the memory cache.
                        DisplayImageOptions cacheOptions = new DisplayImageOptions.Builder()
                                .resetViewBeforeLoading(false)
                                .cacheInMemory(false)
                                .cacheOnDisk(true)
                                .build();

                        // after we load small image we load large image
                        YogaApplication.getImageLoader().displayImage(largeImageUrl, imageViewAware, cacheOptions);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            }
        }
    }

    /**
     * Fits the bitmap inside the view's max width and height while keeping its aspect ratio, then
     * sets the bitmap; the axis with the larger bitmap-to-max ratio is pinned to its max. Example:
     * a bitmap of 800x600 with a max of 400x400 gives ratios 2.0 and 1.5, so width is 400 and
     * height is 600*400/800 = 300. A bitmap of 300x900 gives 0.75 and 2.25, so height is 400 and
     * width is 300*400/900 = 133 after integer division. A null bitmap changes nothing.
     */
    private static void applyBitmapSize(ImageMessageItemEntity item, View imageView, View progressView, Bitmap bitmap) {
        if (bitmap != null) {
            ImageView imageT = ((ImageView) imageView);

            int bmpHeight = bitmap.getHeight();
            int bmpWidth = bitmap.getWidth();
            int viewHeight = imageT.getMaxHeight();
            int viewWidth = imageT.getMaxWidth();

            // image view size
            int height = 0;
            int width = 0;
            // The float casts keep fractional ratios; with integer division, 300/400 would be 0.
            if ((float) bmpWidth / viewWidth < (float) bmpHeight / viewHeight) {
                if (DEBUG) Logger.debug(TAG, "Calculate width for post ");
                // height is the max height, width keeps the bitmap proportions
                width = (bmpWidth * viewHeight) / bmpHeight;
                height = viewHeight;
            } else {
                if (DEBUG) Logger.debug(TAG, "Calculate height for post ");
                // width is the max width, height keeps the bitmap proportions
                width = viewWidth;
                height = (bmpHeight * viewWidth) / bmpWidth;
            }

            if (DEBUG) Logger.debug(TAG, "onLoadingComplete bitmap height="
                    + bmpHeight + ", width=" + bmpWidth
                    + ", imageView height=" + height + ", width=" + width);

            // Edits the existing layout params in place, so the view must already have layout
            // params.
            imageT.getLayoutParams().width = width;
            imageT.getLayoutParams().height = height;

            imageT.setImageBitmap(bitmap);
            imageT.invalidate();

            // Status 2 or 3 shows progressView after the resize, so callers must pass a non-null
            // view whenever the item can have one of these statuses.
            if (item.getStatus() == 2
                    || item.getStatus() == 3) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the on-device large file with progressView toggled and no resize.
     */
    public static void loadLargeImage(final ImageView imageView, final ImageMessageItemEntity item,
                                      final View progressView) {
        loadLocalImage(imageView, item, progressView, false, null);
    }

    public static void loadLocalImage(final ImageView imageView, final ImageMessageItemEntity item, final View progressView,
                                      final boolean adjustSize, final View bitmapView) {
        String localImageUrl = "file://" + item.getImageLargePath();

        // considerExifParams lets the loader apply the file's EXIF orientation.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.ic_home)
                .considerExifParams(true)
                .build();

        if (DEBUG) Logger.debug(TAG, "Load image from locale " + localImageUrl);
        ImageAware aware =
                new ImageViewAware(imageView, false);
        YogaApplication.getImageLoader().displayImage(localImageUrl, aware, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        if (progressView != null) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        if (adjustSize) applyBitmapSize(item, view, bitmapView, bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                });
    }

    /**
     * A null source is a no-op. Otherwise the device-sized small or medium path loads without a
     * progress view and with the sex value as the downloader extra.
     */
    public static void loadImage(final Context context, final ImageView imageView, final ImageSource imageSource) {
        if (imageSource == null) return;
        String imageHref = imageUrlForDevice(imageSource);
        loadImage(context, imageView, imageHref, null, imageSource.getImageSex(), false);
    }

    /**
     * Uses the device's large or XL path with non-exact scaling.
     */
    public static void loadImageSource(final Context context, final ImageView imageView, final ImageSource imageSource) {
        String imageHref = largeImageUrl(imageSource);
        loadImage(context, imageView, imageHref, null, imageSource.getImageSex(), false);
    }

    /**
     * Always uses the medium path, with exact scaling and no memory cache.
     */
    public static void loadEntityImage(final Context context, final ImageView imageView, final ImageSource imageSource) {
        String imageHref = imageSource.getImageMedium();
        loadImage(context, imageView, imageHref, null, imageSource.getImageSex(), true);
    }

    /**
     * Uses the large or XL path, with view as the progress indicator.
     */
    public static void loadImage(final Context context, final ImageView imageView, final ImageSource imageSource, final View view) {
        String imageHref = largeImageUrl(imageSource);
        loadImage(context, imageView, imageHref, view, imageSource.getImageSex(), false);
    }

    /**
     * This overload routes to the progress-view loadImage, not to the token-based message loader
     * above.
     */
    public static void loadMessageImage(Context context, ImageView imageView, ImageSource imageSource, View progressView) {
        loadImage(context, imageView, imageSource, progressView);
    }

    /**
     * The pose, practice and builder-practice wrappers all use the device-sized small or medium
     * path.
     */
    public static void loadPoseImage(Context context, ImageView imageView, ImageSource imageSource) {
        loadImage(context, imageView, imageSource);
    }

    public static void loadPracticeImage(Context context, ImageView imageView, ImageSource imageSource) {
        loadImage(context, imageView, imageSource);
    }

    public static void loadBuilderPracticeImage(Context context, ImageView imageView, ImageSource imageSource) {
        loadImage(context, imageView, imageSource);
    }

    /**
     * Goal images use the large or XL path instead.
     */
    public static void loadGoalImage(Context context, ImageView imageView, ImageSource imageSource) {
        loadImageSource(context, imageView, imageSource);
    }

    /**
     * Works like loadImage but uses media type 7, always caches in memory and subsamples, and has
     * no tag check and no listener. The last argument becomes the downloader extra.
     */
    public static void loadImageUrl(final Context context, final ImageView imageView, final String imageHref, Object imageViewObjectSex) {
        if (imageHref == null) {
            return;
        }
        String url = buildImageUrl(imageHref, 7);
        ImageViewAware imageViewAware = new ImageViewAware(imageView, false);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.ic_home)
                .extraForDownloader(imageViewObjectSex)
                .build();

        YogaApplication.getImageLoader().displayImage(url, imageViewAware, options);
    }

    /**
     * Album images use the large or XL path, while covers below use the small or medium one; both
     * go through loadImageUrl.
     */
    public static void loadAlbumImage(final Context context, final ImageView imageView, final ImageSource imageSource) {
        String imageHref = largeImageUrl(imageSource);
        loadImageUrl(context, imageView, imageHref, imageSource.getImageSex());
    }

    public static void loadAlbumCover(final Context context, final ImageView imageView, final ImageSource imageSource) {
        String imageHref = imageUrlForDevice(imageSource);
        loadImageUrl(context, imageView, imageHref, imageSource.getImageSex());
    }

    /**
     * device_type 3 selects XL, and every other value selects large. A null source yields an empty
     * string, after the resource has been read.
     */
    public static String largeImageUrl(ImageSource imageSource) {
        int deviceType = YogaApplication.getContext().getResources().getInteger(R.integer.device_type);
        if (imageSource == null) {
            return "";
        }
        if (deviceType == 1) {
            return imageSource.getImageLarge();
        } else if (deviceType == 2) {
            return imageSource.getImageLarge();
        } else if (deviceType == 3) {
            return imageSource.getImageXL();
        }
        return imageSource.getImageLarge();
    }

    /**
     * Takes no account of device type, unlike imageUrlForDevice.
     */
    public static String smallImageUrl(ImageSource imageSource) {
        return imageSource.getImageSmall();
    }

    public static void loadImageWithCallbacks(final Context context, final ImageView imageView, String filePath,
                                              final Runnable onStart, final Runnable onComplete, boolean local) {
        if (DEBUG) Logger.debug(TAG, "Image path " + filePath);

        String url = local || filePath.contains(".jpeg") ? "file://" + filePath : buildImageUrl(filePath, 1);

        if (DEBUG) Logger.debug(TAG, "Image path after generating " + url);

        // onStart runs when loading starts if it is non-null, and onComplete runs on success;
        // neither runs on failure or cancel.
        YogaApplication.getImageLoader().displayImage(url, imageView, null,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        if (onStart != null) {
                            onStart.run();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        onComplete.run();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
    }

    /**
     * Returns 0 for a null source.
     */
    public static int sexOf(ImageSource imageSource) {
        return imageSource == null ? 0 : imageSource.getImageSex();
    }

    public static String facebookPictureUrl(String token) {
        return "https://graph.facebook.com/" + token + "/picture?type=normal";
    }

    /**
     * Takes the text between the last yoga-asana-images/ and the next underscore of the medium
     * path and parses it as a number. For example, .../yoga-asana-images/42_s.jpg gives 42. A path
     * without the marker throws StringIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    public static long itemSharedId(ImageSource imageSource) {

        String path = imageSource.getImageMedium();
        path = path.substring(path.lastIndexOf("yoga-asana-images/"));
        path = path.replace("yoga-asana-images/", "");
        path = path.substring(0, path.indexOf("_"));

        Long id = Long.valueOf(path);

        if (DEBUG) Logger.debug(TAG, "Item shared id for image : " + id);

        return id;
    }

    /**
     * Maps 2 to 0 and every other value to 1.
     */
    public static int mediaTypeOf(int type) {
        return type == 2 ? 0 : 1;
    }

    /**
     * Hex form of String.hashCode: "a" hashes to 97, which gives "61". A negative hash gives eight
     * hex digits in two's complement.
     */
    public static String hexHash(String url) {
        int integer = url.hashCode();
        return Integer.toHexString(integer);
    }

    /**
     * Called with media type 1 from loadImage and loadImageWithCallbacks, and with 7 from
     * loadImageUrl. imageUrl is appended as given.
     */
    public static String buildImageUrl(String imageUrl, int mediaType) {
        // We build image url in following format
        // BASE_URL?url=IMAGE_URL&media_type=MEDIA_TYPE&api_key=XXXXX&user_id=XXXXX
        JsonHttpClient.ServerConfig serverConfig = JsonHttpClient.getInstance().getServerConfig();
        String url = serverConfig.getBaseUrl(true) + "?url=" + imageUrl;
        url += "&media_type=" + mediaType;
        url += "&api_key=" + serverConfig.getApiKey();
        url += "&user_id=" + serverConfig.getUserId();
        return url;

    }

    /**
     * Returns an empty string for a null or empty token, and loadLargeMessageImage checks for that
     * empty value.
     */
    public static String buildTokenImageUrl(String token, int mediaType) {
        // We build image url in following format
        // BASE_URL?token=IMAGE_TOKEN&media_type=MEDIA_TYPE&api_key=XXXXX&user_id=XXXXX
        if (TextUtils.isEmpty(token)) return "";

        JsonHttpClient.ServerConfig serverConfig = JsonHttpClient.getInstance().getServerConfig();
        String url = serverConfig.getBaseUrl(true) + "?token=" + token;
        url += "&media_type=" + mediaType;
        url += "&api_key=" + serverConfig.getApiKey();
        url += "&user_id=" + serverConfig.getUserId();
        return url;
    }

}
