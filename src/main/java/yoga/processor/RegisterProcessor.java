/*
 * Handles account, sync and billing events from the app's event bus for one device user:
 * registering it with the server, updating its push token, social account and promotion data,
 * logging in, validating store receipts and importing a bundled content database. Most handlers
 * send a server request through JsonHttpClient, store what comes back in PrefsRegistry, and post a
 * success or failure result under their own event name. Login is the hub: it requests registration
 * when no user id is stored, may request UPDATE_USER, and compares each server content timestamp
 * with the stored one to decide which sync events to post. SessionState is shared between
 * handlers, since its promo flag stops login while the database upgrade runs and its pending
 * promotion is consumed by updateUser. Registration re-requests login, and both the upgrade and
 * RELOAD_DATA end by requesting login, so most paths end in a fresh login.
 */
package yoga.processor;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvanix.entity.LoginTransportEntity;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.account.LoginApi.LoginRequest;
import com.renvanix.http.account.LoginApi.LoginResponse;
import com.renvanix.http.account.ReceiptApi.ReceiptResponse;
import com.renvanix.http.account.ReceiptApi.ReceiptValidationRequest;
import com.renvanix.http.account.UserApi.AddUserRequest;
import com.renvanix.http.account.UserApi.UserResponse;
import com.renvanix.http.account.UserUpdateApi.UpdateUserRequest;
import com.renvanix.http.account.UserUpdateApi.UserUpdateResponse;
import com.renvanix.util.JsonUtils;

import java.io.File;

import org.json.JSONObject;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.config.AppSettings;
import yoga.config.YogaDirectory;
import yoga.data.database.query.PracticeDao;
import yoga.gcm.GcmHelper;
import app.prefs.BillingPrefs;
import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import app.prefs.PromotionPrefs.PromotionKey;
import yoga.processor.sync.LevelSyncProcessor;
import yoga.processor.sync.TypeSyncProcessor;
import yoga.processor.goal.GoalCategoryProcessor;
import yoga.processor.goal.GoalProcessor;
import yoga.processor.lesson.LessonProcessor;
import yoga.processor.pose.PoseSyncer;
import yoga.processor.practice.PracticeProcessor;
import yoga.runtime.SessionState;
import yoga.util.DeviceInfo;
import yoga.util.ImageUtils;
import yoga.util.Logger;
import yoga.util.StringUtils;
import yoga.util.TimedEntry;
import yoga.util.billing.BillingHelper;
import yoga.util.bus.AccountBusEvents;

/**
 * Event handlers are picked by the SubscribeOn type string, and results reach listeners through
 * Bus.sendResult under the same string; the handler type returned here decides which handler queue
 * runs these methods, except upgradeData, which names its own type.
 */
public class RegisterProcessor extends HandleProcessor implements HandlerTyped {
    private final static String TAG = RegisterProcessor.class.getSimpleName();
    /**
     * Gates debug logging only; a few log calls below run whatever its value.
     */
    private final static boolean LOG = AppSettings.isDebugBuild;

    @Override
    public int getHandlerType() {
        // Ties the handlers without their own handlerType to the REGISTER queue.
        return HandleProcessor.REGISTER;
    }

    /**
     * Creates a server account for this device and stores the returned user id and API key, which
     * every later request depends on.
     */
    @BusEvent.SubscribeOn(type = "REGISTER_USER")
    public void register(BusEvent event) {
        try {
            if (LOG) Logger.debug(TAG, "register new user");

            // The device's Android id is the identity sent with the new account; login sends it
            // again with the stored user id.
            String udid = DeviceInfo.getAndroidId(YogaApplication.getContext());

            if (LOG) Logger.debug(TAG, "register new user deviceUUID=" + udid);

            String model = android.os.Build.MODEL;
            String version = android.os.Build.VERSION.RELEASE;

            // May be an empty string when push services are unavailable or registration fails;
            // registration still goes ahead with it.
            String token = getPushToken();
            // checkHttpStatus either returns the parsed response or throws, so a failed request
            // goes to the catch and nothing is written to preferences.
            UserResponse response = JsonHttpClient
                    .getInstance()
                    .checkHttpStatus(
                            new AddUserRequest(udid, model,
                                    1, version,
                                    token, "", "", YogaApplication.getAppVersion()));

            if (LOG)
                Logger.debug(TAG, "register new user result: " + response.toString());
            // A positive USER_ID is what makes the next login skip registration;
            // GCM_REGISTERED_ON_SERVER is set because the push token was sent in the same request.
            PrefsRegistry.general.edit().put(GeneralKey.USER_ID, response.user.userId)
                    .put(GeneralKey.GCM_REGISTERED_ON_SERVER, true)
                    .put(GeneralKey.API_KEY, response.user.apiKey).apply();
            if (LOG) Logger.debug(TAG, "login user result: " + response.toString());
            // Login is requested before the REGISTER_USER success is posted, so the new user id is
            // already stored when login reads it; on failure no login is requested, so a failed
            // registration does not loop back through login.
            Bus.sendRequest(new BusEvent("LOGIN_USER", new Bundle()));

            Bundle result = new Bundle();
            Bus.sendResult(new BusEvent("REGISTER_USER", result, BusEvent.RESPONSE_SUCCESS));

        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "register new user: " + e.getMessage());
            // Failure is reported with an empty bundle; the exception text is only logged.
            Bus.sendResult(new BusEvent("REGISTER_USER", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Sends the current device, push token, social account and promotion or referral data to the
     * server for the stored user id.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_USER")
    public void updateUser(BusEvent event) {
        try {
            if (LOG) Logger.debug(TAG, "update current user");

            // Reads 0 when no user has registered yet; the request is still sent with that id.
            long userId = PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0);
            String udid = DeviceInfo.getAndroidId(YogaApplication.getContext());

            String model = android.os.Build.MODEL;
            String version = android.os.Build.VERSION.RELEASE;

            String token = getPushToken();
            // Bundle.getString gives null for a missing key, and senders such as
            // checkGCMRegistration post empty bundles, so the fallback below is the usual path for
            // them.
            String newFbId = event.bundleInput.getString("facebook_id");
            String newFbName = event.bundleInput.getString("facebook_name");

            // fall back to the stored Facebook account when the event carries none
            if (StringUtils.isBlankOrNull(newFbId) || TextUtils.isEmpty(newFbName)) {
                // Both values are replaced together even when only one was blank, so a stored pair
                // is never mixed with half of a new one.
                newFbId = PrefsRegistry.general.getString(GeneralKey.USER_FACEBOOK_ID, "");
                newFbName = PrefsRegistry.general.getString(GeneralKey.USER_FACEBOOK_NAME, "");
            }

            // Sent with both request shapes; reads 0 when no discount has been chosen.
            long iapDiscountId = PrefsRegistry.promotion.getLong(PromotionKey.CURRENT_DISCOUNT_ID, 0);
            String refCode = PrefsRegistry.promotion.getString(PromotionKey.REF_CODE, "");

            // A promotion set in the session takes precedence over the stored referral code, which
            // is sent only when there is none.
            TimedEntry promotion = SessionState.getInstance().getPromotion();

            UserUpdateResponse updateResponse;
            if (promotion != null) {
                // Maps the promotion priority to the request's type flag: priority 2 gives 0 and
                // any other priority gives 1, so a priority of 1 or 3 both send 1.
                int type = promotion.priority == 2 ? 0 : 1;
                updateResponse = JsonHttpClient
                        .getInstance()
                        .checkHttpStatus(
                                new UpdateUserRequest(userId, udid, model,
                                        1, version,
                                        token, newFbId, newFbName, YogaApplication.getAppVersion(), iapDiscountId,
                                        promotion.label, type, promotion.timestamp));
                // Cleared only after the request succeeded; if checkHttpStatus throws, the
                // promotion stays in SessionState and is sent again on the next UPDATE_USER.
                SessionState.getInstance().setPromotion(null);
            } else {
                updateResponse = JsonHttpClient
                        .getInstance()
                        .checkHttpStatus(
                                new UpdateUserRequest(userId, udid, model,
                                        1, version,
                                        token, newFbId, newFbName, YogaApplication.getAppVersion(), iapDiscountId,
                                        refCode));
            }

            if (LOG) Logger.debug(TAG, "update user result: " + updateResponse.toString());
            // The server's user id overwrites the stored one, and the social id and name written
            // back are the ones actually sent, whether from the event or the fallback.
            PrefsRegistry.general.edit().put(GeneralKey.USER_ID, updateResponse.user.userId)
                    .put(GeneralKey.GCM_REGISTERED_ON_SERVER, true)
                    .put(GeneralKey.USER_FACEBOOK_ID, newFbId)
                    .put(GeneralKey.USER_FACEBOOK_NAME, newFbName)
                    .apply();
            if (LOG) Logger.debug(TAG, "update user result: " + updateResponse.toString());

            Bundle result = new Bundle();
            Bus.sendResult(new BusEvent("UPDATE_USER", result, BusEvent.RESPONSE_SUCCESS));

        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "update user: " + e.getMessage());
            // No preference is changed on failure, so the stored social account stays as it was.
            Bus.sendResult(new BusEvent("UPDATE_USER", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Logs the user in, seeding content timestamps on first run, and posts one sync request per
     * content kind whose server timestamp differs from the stored one.
     */
    @BusEvent.SubscribeOn(type = "LOGIN_USER")
    public void login(BusEvent event) {
        if (LOG) Logger.debug(TAG, "login user start");

        try {
            // While the promo flag is set by upgradeData the handler does nothing and posts no
            // result; cancelUpdating clears the flag and then requests login again.
            if (!SessionState.getInstance().isPromoVisible()) {
                // FILL_UPDATE_PREF is set below whether or not the asset was read, so this seeding
                // is tried at most once per install.
                if (!PrefsRegistry.general.getBoolean(GeneralKey.FILL_UPDATE_PREF, false)) {
                    // Seeds only when PRACTICE_TIME is still 0, so a device that has already
                    // synced practices keeps its own timestamps.
                    if (PrefsRegistry.general.getLong(GeneralKey.PRACTICE_TIME, 0) == 0) {
                        // update.json describes the content bundled with the app; an empty or
                        // missing asset skips the seeding but still sets the flag.
                        String updateContent = ImageUtils.readAssetAsString(YogaApplication.getContext(), "update.json");
                        if (!TextUtils.isEmpty(updateContent)) {
                            JSONObject jsonObject = new JSONObject(updateContent);
                            LoginTransportEntity entity = JsonUtils.parseObject(jsonObject, LoginTransportEntity.JSON_CREATOR);
                            // Storing the bundled timestamps makes the later comparisons see
                            // bundled content as current, so only kinds the server has changed
                            // since then are requested; for example a bundled LEVELS_TIME of 100
                            // and a server value of 100 posts no level sync.
                            PrefsRegistry.general.edit()
                                    .put(GeneralKey.POINTS_TIME, entity.pointsTimestamp)
                                    .put(GeneralKey.PRACTICE_TIME, entity.practicesTimestamp)
                                    .put(GeneralKey.TRANSITION_TIME, entity.transitionsTimestamp)
                                    .put(GeneralKey.LEVELS_TIME, entity.levelsTimestamp)
                                    .put(GeneralKey.TYPES_TIME, entity.typesTimestamp)
                                    .put(GeneralKey.GOALS_TIME, entity.goalsTimestamp)
                                    .put(GeneralKey.GOALS_CATEGORIES_TIME, entity.goalCategoriesTimestamp)
                                    .put(GeneralKey.LESSONS_TIME, entity.lessonsTimestamp)
                                    .put(GeneralKey.BENEFITS_TIME, entity.benefitsTimestamp)
                                    .put(GeneralKey.CONTRAS_TIME, entity.contrasTimestamp)
                                    .apply();
                        }
                    }
                    PrefsRegistry.general.edit().put(GeneralKey.FILL_UPDATE_PREF, true).apply();
                }

                long userId = PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0);
                String udid = DeviceInfo.getAndroidId(YogaApplication.getContext());

                // Any id of 0 or below means no account yet; only REGISTER_USER is posted and no
                // LOGIN_USER result is sent here, because register requests login again once the
                // id is stored.
                if (userId <= 0) {
                    if (LOG) Logger.debug(TAG, "need register user");
                    Bus.sendRequest(new BusEvent("REGISTER_USER", new Bundle()));
                } else {
                    // The stored DEVICE_TOKEN is compared with a freshly fetched token, so
                    // UPDATE_USER is posted only when the token changed; login carries on either
                    // way.
                    if (GcmHelper.needsRegistration(YogaApplication.getInstance())) {
                        String token = getPushToken();
                        if (!token.equals(PrefsRegistry.general.getString(GeneralKey.DEVICE_TOKEN, null))) {
                            if (LOG) Logger.debug(TAG, "need update user");
                            Bus.sendRequest(new BusEvent("UPDATE_USER", new Bundle()));
                        } else {
                            if (LOG) Logger.debug(TAG, "token not updated no need update user");
                        }
                    }

                    if (LOG) Logger.debug(TAG, "login user");
                    String version = YogaApplication.getAppVersion();
                    if (LOG) Logger.debug(TAG, "login user ver=" + version);
                    // Throws on an HTTP error, which skips every write below and posts LOGIN_USER
                    // failure from the catch.
                    LoginResponse loginResponse = JsonHttpClient
                            .getInstance()
                            .checkHttpStatus(new LoginRequest(udid, userId, version));

                    // A null login payload skips all stored settings and sync requests, yet login
                    // still reports success and starts the proxy server.
                    if (loginResponse.login != null) {
                        if (LOG) Logger.debug(TAG, "Fill discount");

                        if (loginResponse.login.iapDiscount != null) {
                            boolean dialogShow = true;
                            // The alert flag is kept only when the server sends the same discount
                            // id as before, so a dismissed alert stays hidden; a new id, or
                            // nothing stored (-1), resets it to true, for example stored 7 and new
                            // 9 gives true.
                            if (PrefsRegistry.promotion.getLong(PromotionKey.DISCOUNT_ID, -1) == loginResponse.login.iapDiscount.id) {
                                dialogShow = PrefsRegistry.promotion.getBoolean(PromotionKey.SHOW_DISCOUNT_ALERT_DIALOG, true);
                            }
                            // Every discount field is overwritten together, so the stored start
                            // and end dates always belong to the stored DISCOUNT_ID.
                            PrefsRegistry.promotion.edit()
                                    .put(PromotionKey.DISCOUNT_ID, loginResponse.login.iapDiscount.id)
                                    .put(PromotionKey.SHOW_DISCOUNT_ALERT_DIALOG, dialogShow)
                                    .put(PromotionKey.START_DISCOUNT_DATE, loginResponse.login.iapDiscount.fromDate)
                                    .put(PromotionKey.END_DISCOUNT_DATE, loginResponse.login.iapDiscount.toDate)
                                    .put(PromotionKey.MUSIC_PERCENT_PROMOTION, loginResponse.login.iapDiscount.music)
                                    .put(PromotionKey.DURATION_DISCOUNT_PROMOTION, loginResponse.login.iapDiscount.duration)
                                    .put(PromotionKey.PROMOTION_TYPE, loginResponse.login.iapDiscount.type)
                                    .put(PromotionKey.CAMERAS_PERCENT_PROMOTION, loginResponse.login.iapDiscount.cameras)
                                    .put(PromotionKey.LEVELS_PERCENT_PROMOTION, loginResponse.login.iapDiscount.levels)
                                    .put(PromotionKey.COURSES_PERCENT_PROMOTION, loginResponse.login.iapDiscount.courses)
                                    .put(PromotionKey.CLASSES_PERCENT_PROMOTION, loginResponse.login.iapDiscount.classes)
                                    .put(PromotionKey.REUSE_DISCOUNT, loginResponse.login.iapDiscount.reuse)
                                    .apply();
                        }
                        if (LOG) Logger.debug(TAG, "New api key=" + loginResponse.login.apiKey);
                        // The API key from login replaces the one from registration.
                        PrefsRegistry.general.edit().put(GeneralKey.API_KEY, loginResponse.login.apiKey)
                                .put(GeneralKey.SMART_DOWNLOAD, loginResponse.login.smartDownload)
                                .apply();
                        PrefsRegistry.promotion.edit().put(PromotionKey.FREE_ALL_CONTENT, loginResponse.login.freeAllContent).apply();

                        // Logs the value read back from SessionState; whether it reflects
                        // SMART_DOWNLOAD at once depends on SessionState.
                        if (LOG) Logger.debug(TAG, "Smart download set to " + SessionState.getInstance().isSmartDownloadEnabled());

                        // Must run after the keys above are written, since it may trigger billing
                        // bundle updates that read preferences.
                        fillSubscribeBannerData(loginResponse.login);

                        // The awsIdentityPoolId from login is stored as the campaign name and then
                        // used to initialise the client from YogaApplication.getAwsClient().
                        SessionState.getInstance().setCampaignName(loginResponse.login.awsIdentityPoolId);
                        YogaApplication.getAwsClient().initialize(getApplicationContext(), loginResponse.login.awsIdentityPoolId);
                        if (LOG) Logger.debug(TAG, "New pull id=" + SessionState.getInstance().getCampaignName());
                        // levels
                        if (loginResponse.login.levelsTimestamp != 0
                                && loginResponse.login.levelsTimestamp != PrefsRegistry.general.getLong(GeneralKey.LEVELS_TIME, 0)) {
                            Bundle request = new Bundle();
                            request.putLong("levels_time", loginResponse.login.levelsTimestamp);
                            // A negative stored LEVELS_TIME asks for a full reload with GET_LEVELS
                            // instead of an incremental update; for example server 500 with stored
                            // -1 posts GET_LEVELS, stored 400 posts UPDATE_LEVELS, and server 0
                            // posts nothing because of the test above.
                            if (PrefsRegistry.general.getLong(GeneralKey.LEVELS_TIME, 0) < 0) {
                                if (LOG) Logger.debug(TAG, "need load all levels");
                                Bus.sendRequest(new BusEvent("GET_LEVELS", request));
                            } else {
                                if (LOG) Logger.debug(TAG, "need update levels");
                                Bus.sendRequest(new BusEvent("UPDATE_LEVELS", request));
                            }
                        }
                        // types
                        if (loginResponse.login.typesTimestamp != 0
                                && loginResponse.login.typesTimestamp != PrefsRegistry.general.getLong(GeneralKey.TYPES_TIME, 0)) {
                            // Types, benefits, contraindications, goal categories, lessons, goals,
                            // albums and tracks follow one rule: a non-zero server timestamp that
                            // differs from the stored one posts an update carrying that timestamp,
                            // and none of them has a full-reload path.
                            Bundle request = new Bundle();
                            request.putLong("types_time", loginResponse.login.typesTimestamp);
                            Bus.sendRequest(new BusEvent("UPDATE_TYPES", request));
                        }
                        // benefits
                        if (loginResponse.login.benefitsTimestamp != 0
                                && loginResponse.login.benefitsTimestamp != PrefsRegistry.general
                                .getLong(GeneralKey.BENEFITS_TIME, 0)) {
                            Bundle request = new Bundle();
                            request.putLong("benefits_time", loginResponse.login.benefitsTimestamp);
                            Bus.sendRequest(new BusEvent("UPDATE_BENEFITS", request));
                        }
                        // contraindications
                        if (loginResponse.login.contrasTimestamp != 0
                                && loginResponse.login.contrasTimestamp != PrefsRegistry.general
                                .getLong(GeneralKey.CONTRAS_TIME, 0)) {
                            Bundle request = new Bundle();
                            request.putLong("contraindications_time",
                                    loginResponse.login.contrasTimestamp);
                            Bus.sendRequest(new BusEvent("UPDATE_CONTRAINDICATIONS", request));
                        }
                        // poses
                        if (loginResponse.login.pointsTimestamp != 0
                                && loginResponse.login.pointsTimestamp != PrefsRegistry.general
                                .getLong(GeneralKey.POINTS_TIME, 0)) {
                            Bundle request = new Bundle();
                            request.putLong("points_time", loginResponse.login.pointsTimestamp);
                            // Poses follow the level rule: a negative stored POINTS_TIME posts
                            // GET_POSES for a full load, any other mismatch posts UPDATE_POSES.
                            if (PrefsRegistry.general.getLong(GeneralKey.POINTS_TIME, 0) < 0) {
                                if (LOG) Logger.debug(TAG, "need load all poses");
                                Bus.sendRequest(new BusEvent("GET_POSES", request));
                            } else {
                                if (LOG) Logger.debug(TAG, "need update poses");
                                Bus.sendRequest(new BusEvent("UPDATE_POSES", request));
                            }
                        }
                        // goalCategories
                        if (loginResponse.login.goalCategoriesTimestamp != 0
                                && loginResponse.login.goalCategoriesTimestamp != PrefsRegistry
                                .general.getLong(GeneralKey.GOALS_CATEGORIES_TIME, 0)) {
                            Bundle request = new Bundle();
                            request.putLong("goals_categories_time",
                                    loginResponse.login.goalCategoriesTimestamp);
                            Bus.sendRequest(new BusEvent("UPDATE_GOAL_CATEGORIES", request));
                        }
                        // lessons
                        if (loginResponse.login.lessonsTimestamp != 0
                                && loginResponse.login.lessonsTimestamp != PrefsRegistry.general
                                .getLong(GeneralKey.LESSONS_TIME, 0)) {
                            Bundle request = new Bundle();
                            request.putLong("lessons_time", loginResponse.login.lessonsTimestamp);
                            Bus.sendRequest(new BusEvent("UPDATE_LESSONS", request));
                        }
                        // goals
                        if (loginResponse.login.goalsTimestamp != 0
                                && loginResponse.login.goalsTimestamp != PrefsRegistry.general
                                .getLong(GeneralKey.GOALS_TIME, 0)) {
                            Bundle request = new Bundle();
                            request.putLong("goals_time", loginResponse.login.goalsTimestamp);
                            Bus.sendRequest(new BusEvent("UPDATE_GOALS", request));
                        }
                        // practices
                        if ((loginResponse.login.practicesTimestamp != 0 && loginResponse.login.practicesTimestamp != PrefsRegistry.general
                                .getLong(GeneralKey.PRACTICE_TIME, 0)) || PrefsRegistry.general
                                .getLong(GeneralKey.PRACTICE_TIME, 0) == -1) {
                            // Unlike the other kinds, a stored PRACTICE_TIME of exactly -1 forces
                            // this request even when the server timestamp is 0 or equal;
                            // migratePreferences writes -1 for this reason, so the request may
                            // carry a timestamp of 0.
                            Bundle request = new Bundle();
                            request.putLong("practice_time", loginResponse.login.practicesTimestamp);
                            Bus.sendRequest(new BusEvent("UPDATE_PRACTICES", request));
                        }

                        // albums
                        if (loginResponse.login.musicAlbumsTimestamp != 0
                                && loginResponse.login.musicAlbumsTimestamp != PrefsRegistry.general
                                .getLong(GeneralKey.MUSIC_ALBUM_TIME, 0)) {
                            Bundle request = new Bundle();
                            // Albums and tracks both use the key music_time but go to separate
                            // events and are compared with separate stored keys.
                            request.putLong("music_time", loginResponse.login.musicAlbumsTimestamp);
                            Bus.sendRequest(new BusEvent("UPDATE_ALBUMS", request));
                        }

                        // tracks
                        if (loginResponse.login.musicTracksTimestamp != 0
                                && loginResponse.login.musicTracksTimestamp != PrefsRegistry.general
                                .getLong(GeneralKey.MUSIC_TRACK_TIME, 0)) {
                            Bundle request = new Bundle();
                            request.putLong("music_time", loginResponse.login.musicTracksTimestamp);
                            Bus.sendRequest(new BusEvent("UPDATE_TRACKS", request));
                        }

                        // The picker flag and duration are written in two separate edits, each
                        // applied on its own.
                        PrefsRegistry.general.edit()
                                .put(GeneralKey.CAMERA_PICKER_SHOW, loginResponse.login.cameraPickerShow).apply();

                        PrefsRegistry.general.edit()
                                .put(GeneralKey.CAMERA_PICKER_DURATION_SEC, loginResponse.login.cameraPickerDuration).apply();


                    }
                    // Logged for every successful request, including those whose login payload was
                    // null.
                    if (LOG) Logger.debug(TAG, "login user result: " + loginResponse.toString());

                    Bundle result = new Bundle();
                    // The proxy server is requested only after the success result, and only on the
                    // path with a stored user id.
                    Bus.sendResult(new BusEvent("LOGIN_USER", result, BusEvent.RESPONSE_SUCCESS));

                    Bus.sendRequest(new BusEvent("START_PROXY_SERVER"));
                }
            }
        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "login user: " + e.getMessage());
            // Any exception from seeding, JSON parsing or the login request ends up here, and no
            // sync requests already posted are withdrawn.
            Bus.sendResult(new BusEvent("LOGIN_USER", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Stores the server's subscribe banner setting and asks billing to refresh its bundles only
     * when the value changed; for example stored 0 and new 1 triggers sendBundleUpdates, while 1
     * and 1 does not.
     */
    private void fillSubscribeBannerData(LoginTransportEntity login) {
        // A missing preference reads 0, so a first login with a server value of 0 triggers no
        // refresh.
        int oldBannerShow = PrefsRegistry.general.getInt(GeneralKey.SUBSCRIBE_BANNER_SHOW, 0);
        boolean needUpdateFlag = oldBannerShow != login.subscribeBannerShow;

        PrefsRegistry.general.edit()
                .put(GeneralKey.SUBSCRIBE_BANNER_SHOW, login.subscribeBannerShow)
                .apply();

        if (needUpdateFlag) {
            BillingHelper.sendBundleUpdates();
        }

    }

    /**
     * Sends a store purchase's signature and signed data to the server for validation and records
     * the outcome per product id in BillingPrefs.
     */
    @BusEvent.SubscribeOn(type = "CHECK_GOOGLE_VALIDATION")
    public void checkGoogleValidation(BusEvent event) {

        // productId is read before the try so the catch can record a failure under it; a missing
        // key gives null there as well.
        String productId = event.bundleInput.getString("product_id");
        String signature = event.bundleInput.getString("signature");
        String signedData = event.bundleInput.getString("signed_data");

        if (LOG)
            Logger.debug(TAG, "checkGoogleValidation: productId=[" + productId + "] " +
                    "signature=[" + signature + "] signedData=[" + signedData + "]");

        try {

            // The installed version name is sent with the receipt so the server sees which build
            // made the purchase.
            String versionName = YogaApplication.getInstance().getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(YogaApplication.getInstance().getApplicationContext().getPackageName(), 0).versionName;

            String appId = "com.example.app";

            if (LOG)
                Logger.debug(TAG,
                        "checkGoogleValidation: versionName=[" + versionName + "] appId=[" + appId
                                + "]");

            // every product is validated as a subscription
            int subscribe;
            if ("iap.subscription.1month".equalsIgnoreCase(productId)
                    || "com.example.app.phone.iap.subscription.1month.d20".equalsIgnoreCase(productId)) {
                subscribe = 1;
            } else if ("iap.subscription.1year".equalsIgnoreCase(productId)
                    || "com.example.app.phone.iap.subscription.1year.d20".equalsIgnoreCase(productId)) {
                subscribe = 1;
            } else {
                subscribe = 1;
            }
            if (LOG)
                Logger.debug(TAG, "checkGoogleValidation: subscribe=[" + subscribe + "] ");


            // Throws on HTTP error, which marks the product as neither checked nor successful in
            // the catch.
            ReceiptResponse response = JsonHttpClient
                    .getInstance()
                    .checkHttpStatus(
                            new ReceiptValidationRequest(signature, signedData, versionName, appId, subscribe));

            Logger.debug(TAG, "checkGoogleValidation: result=" + response.result);
            // Checked is set true even when the server rejects the receipt; success holds the
            // server's verdict.
            BillingPrefs.getInstance().setCheckedOnServer(productId, true);
            BillingPrefs.getInstance().setSuccessOnServer(productId, response.result);
            // A rejected receipt only refreshes the billing bundles; the purchase is not marked as
            // owned.
            if (!response.result) {
                BillingHelper.sendBundleUpdates();
            } else {
                BillingHelper.updatePurchase(productId, true);
                // A successful purchase of one of these three product ids posts UPDATE_USER, which
                // sends the stored discount id and referral code or session promotion to the
                // server.
                if ("com.example.app.phone.iap.subscription.1month.d20".equalsIgnoreCase(productId)
                        || "com.example.app.phone.iap.subscription.1year.d20".equalsIgnoreCase(productId)
                        || "com.example.app.phone.iap.subscription.lifetime.d20".equalsIgnoreCase(productId)) {
                    Bus.sendRequest(new BusEvent("UPDATE_USER", new Bundle()));
                    Logger.debug(TAG, "checkGoogleValidation with discount success send result to server with promo code: ");
                }
            }

        } catch (Exception e) {
            if (LOG) Logger.error(TAG, "checkGoogleValidation: " + e.getMessage());
            // On any error the product is recorded as unchecked, so code reading BillingPrefs can
            // tell a failed check from a rejected receipt.
            BillingPrefs.getInstance().setCheckedOnServer(productId, false);
            BillingPrefs.getInstance().setSuccessOnServer(productId, false);
            BillingHelper.sendBundleUpdates();
        }
    }

    /**
     * Resets local state and logs in again.
     */
    @BusEvent.SubscribeOn(type = "RELOAD_DATA")
    public void reloadData(BusEvent event) {
        // If this empties the stored USER_ID, the following login reads 0 and posts REGISTER_USER,
        // and register then re-requests login.
        PrefsRegistry.clearAll();
        AccountBusEvents.requestLogin();
    }

    @BusEvent.SubscribeOn(type = "MIGRATE_PREFERENCES")
    public void migratePreferences(BusEvent event) {
        // Brings stored preferences up to CURRENT_VERSION; every exception is swallowed and no
        // result event is posted.
        try {
            if (LOG) Logger.debug(TAG, "migratePreferences start");

            final int CURRENT_VERSION = 3;

            // An int preference widened to long; a missing value reads 0.
            long version = PrefsRegistry.general.getInt(GeneralKey.PREFERENCES_VERSION, 0);
            if (version == CURRENT_VERSION) {
                if (LOG)
                    Logger.debug(TAG, "migratePreferences skip, because already migrated");
            } else {
                // A stored version above CURRENT_VERSION skips the migration step but is still
                // overwritten with CURRENT_VERSION below.
                if (version < CURRENT_VERSION) {
                    long userId = PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0);
                    // Only an existing user has synced practices to reset; a fresh install, with
                    // user id 0, just has its version stamped.
                    if (userId != 0) {
                        if (LOG) Logger.debug(TAG, "migratePreferences start migration to v3");
                        new PracticeDao().resetVersion();
                        // -1 is the value that makes the next login post UPDATE_PRACTICES whatever
                        // the server timestamp.
                        PrefsRegistry.general.edit().put(GeneralKey.PRACTICE_TIME, -1L).apply();
                        if (LOG) Logger.debug(TAG, "migratePreferences done migration to v3");
                    }
                }
                // Written after the reset, so if the reset throws the version stays old and the
                // migration is tried again on the next MIGRATE_PREFERENCES.
                PrefsRegistry.general.edit().put(GeneralKey.PREFERENCES_VERSION, CURRENT_VERSION).apply();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the push token, or an empty string when Play services are unavailable or
     * registration throws, so callers can test it with TextUtils.isEmpty.
     */
    public String getPushToken() {
        String newDeviceToken = "";
        if (!GcmHelper.isPlayServicesAvailable(YogaApplication.getInstance().getApplicationContext())) {
            if (LOG)
                Logger.error(TAG, "checkGCMRegistration can not check services");
        } else {
            try {
                // May do blocking work; the handlers that call it run on the bus's handler
                // threads.
                newDeviceToken = GcmHelper.register(YogaApplication.getInstance().getApplicationContext());
                if (LOG)
                    Logger.debug(TAG, "checkGCMRegistration newDeviceToken=" + newDeviceToken);
            } catch (Exception e) {
                e.printStackTrace();
                if (LOG) Logger.error(TAG, "checkGCMRegistration error: " + e.getMessage());

            }
        }

        // The empty string, not null, is what register and updateUser send when no token was
        // obtained.
        return newDeviceToken;
    }

    /**
     * Sent at launch. When the stored push token is missing or stale, asks for a new one and, if
     * one is given, sends it to the server through UPDATE_USER; no token means no update.
     */
    @BusEvent.SubscribeOn(type = "CHECK_GCM_REGISTRATION")
    public void checkGCMRegistration(BusEvent event) {
        // Because of short-circuit evaluation a token is fetched only when registration is needed;
        // updateUser fetches it again for its own request.
        if (GcmHelper.needsRegistration(YogaApplication.getInstance())
                && !TextUtils.isEmpty(getPushToken())) {
            Bus.sendRequest(new BusEvent("UPDATE_USER", new Bundle()));
        }
    }

    /**
     * Imports content from a bundled SQLite database on external storage into the app's data, then
     * deletes that file and logs in again.
     */
    @BusEvent.SubscribeOn(type = "UPGRADE_DATA", handlerType = HandleProcessor.UPGRADE)
    public void upgradeData(BusEvent event) {

        // Set first so any login arriving during the import does nothing; cancelUpdating clears it
        // on every exit path.
        SessionState.getInstance().showPromo();

        SQLiteDatabase db;
        try {
            // Read-only access is enough since the file is only read and then deleted; if opening
            // fails, cancelUpdating(null) still runs its cleanup.
            db = SQLiteDatabase.openDatabase(new File(YogaDirectory.getExternalRoot(), "yoga.db").getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            if(LOG)
                Logger.error(TAG, "Upgrade data open error: " + e.getMessage());
            cancelUpdating(null);
            return;
        }

        // A database that is not open skips every import step and goes straight to cleanup.
        if(db.isOpen()){

            if(LOG)
                Logger.debug(TAG, "Upgrade data!!!");

            // Each syncer reads its own tables from the same open database.
            PoseSyncer poseSync = new PoseSyncer();
            TypeSyncProcessor typeSync = new TypeSyncProcessor();
            LevelSyncProcessor levelSync  = new LevelSyncProcessor();
            PracticeProcessor practiceProcessor = new PracticeProcessor();
            GoalCategoryProcessor goalCategoryProcessor = new GoalCategoryProcessor();
            GoalProcessor goalProcessor = new GoalProcessor();
            LessonProcessor lessonSync = new LessonProcessor();

            // Steps run in a fixed order, levels, types, poses, practices, goal categories,
            // lessons, goals, and the first step to return false stops the rest; steps already
            // done are not undone.
            if(!levelSync.loadLevelsFromDatabase(db)) {
                if(LOG)
                    Logger.debug(TAG, "Updating levels error. STOP UPDATE!!!");

                cancelUpdating(db);
                return;
            }

            if(!typeSync.syncTypesFromDb(db)){
                if(LOG)
                    Logger.debug(TAG, "Updating types error. STOP UPDATE!!!");

                cancelUpdating(db);
                return;
            }

            if(!poseSync.syncFromDb(db)){
                if(LOG)
                    Logger.debug(TAG, "Updating poses error. STOP UPDATE!!!");

                cancelUpdating(db);
                return;
            }

            if(!practiceProcessor.updatePractices(db)){
                if(LOG)
                    Logger.debug(TAG, "Updating practices error. STOP UPDATE!!!");

                cancelUpdating(db);
                return;
            }

            if(!goalCategoryProcessor.syncCategoriesFromDb(db)){
                if(LOG)
                    Logger.debug(TAG, "Updating goal categories error. STOP UPDATE!!!");

                cancelUpdating(db);
                return;
            }

            if(!lessonSync.importLessons(db)){
                if(LOG)
                    Logger.debug(TAG, "Updating lessons error. STOP UPDATE!!!");

                cancelUpdating(db);
                return;
            }

            if(!goalProcessor.syncGoalsFromDatabase(db)){
                if(LOG)
                    Logger.debug(TAG, "Updating goals error. STOP UPDATE!!!");

                cancelUpdating(db);
                return;
            }
        }

        // Reached after every import step succeeded, or when the database was not open; cleanup is
        // the same as for a failure.
        cancelUpdating(db);

    }

    /**
     * Shared exit of upgradeData: closes the database if open, deletes the file so the import is
     * not repeated, then in the finally block clears the promo flag, requests login and refreshes
     * billing.
     */
    private void cancelUpdating(SQLiteDatabase db){
        try {
            // Null is allowed here for the path where opening the database failed.
            if(db != null && db.isOpen())
                db.close();

            File databaseFile = new File(YogaDirectory.getExternalRoot(), "yoga.db");
            // The file is deleted on success and on failure alike.
            if(databaseFile.exists()) databaseFile.delete();
        } catch (Exception ex){
            if(LOG)
                Logger.debug(TAG, "Error when delete assets db after migrate e:" + ex.getMessage());
        } finally {

            // Runs in finally so a failure while closing or deleting still lets login proceed.
            SessionState.getInstance().hidePromo();

            // Login runs only after hidePromo; the other order would make login skip its work.
            AccountBusEvents.requestLogin();

            BillingHelper.sendBundleUpdates();
        }
    }

    /**
     * Posts success results for several content events without doing any sync, so listeners of
     * those events refresh from what is already stored.
     */
    @BusEvent.SubscribeOn(type = "PROMOTION_START")
    public void startPromotion(BusEvent event) {
        // Practices
        Bus.sendResult(new BusEvent("POSES_UPDATED", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        // These results carry empty bundles, so listeners must not expect any timestamps or data
        // in them.
        Bus.sendResult(new BusEvent("CAMERAS_UPDATED", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        Bus.sendResult(new BusEvent("UPDATE_PRACTICES", new Bundle(), BusEvent.RESPONSE_SUCCESS));

        // Music
        Bus.sendResult(new BusEvent("UPDATE_ALBUMS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
    }
}
