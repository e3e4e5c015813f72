/*
 * Holds build flags and player layout values as static fields. Each resource value is read once,
 * when the class is first initialized, so the application context must already be available by
 * then. If a lookup throws, class initialization fails, and later uses of the class fail as well.
 */
package yoga.config;

import com.marqode.yogaplus.R;

import yoga.YogaApplication;

public class AppSettings {
    /**
     * Compares two string literals, so the result is fixed: "release" contains itself, which makes
     * isDebug false, and with it isDebugBuild, isLocalBuild, DEBUG and SHOW_LOG.
     */
    public static final boolean isDebug = !"release".contains("release");
    public static final boolean isDebugBuild = isDebug;
    /**
     * "apkmain" has no "qa", but !isDebug is true, so isQaBuild is true.
     */
    public static final boolean isQaBuild = ("apkmain".contains("qa") || !isDebug);
    public static final boolean isLocalBuild = isDebug;
    public static final boolean DEBUG = isDebugBuild;
    public static final boolean SHOW_LOG = isDebugBuild;

    /**
     * Unlike the other resource fields, the two whole-circle sizes are not final and can be
     * reassigned at runtime; getInteger returns the resource value unchanged.
     */
    public static int poseCircleSize = YogaApplication.getContext().getResources().getInteger(R.integer.percent_circle_size_pose_player);

    public static int practiceCircleSize = YogaApplication.getContext().getResources().getInteger(R.integer.percent_circle_size_practice_player);

    public static final int posePartCircleSize = YogaApplication.getContext().getResources().getInteger(R.integer.percent_part_circle_size_pose_player);

    public static final int practicePartCircleSize = YogaApplication.getContext().getResources().getInteger(R.integer.percent_part_circle_size_practice_player);

    public static final int poseCameraOffset = YogaApplication.getContext().getResources().getInteger(R.integer.camera_position_adjustment_pose_player);

    public static final int practiceCameraOffset = YogaApplication.getContext().getResources().getInteger(R.integer.camera_position_adjustment_practice_player);

    /**
     * getDimension returns a float already converted to pixels for the current display metrics, so
     * these sizes can be applied directly as pixel values.
     */
    public static final float chooseCameraTextSizePose = YogaApplication.getContext().getResources().getDimension(R.dimen.choose_a_camera_text_size_pose_player);

    public static final float chooseCameraTextSizePractice = YogaApplication.getContext().getResources().getDimension(R.dimen.choose_a_camera_text_size_practice_player);

    public static final float chooseCameraTextSizePoseUnlocked = YogaApplication.getContext().getResources().getDimension(R.dimen.choose_a_camera_text_size_pose_player_unlocked);

    public static final float chooseCameraTextSizePracticeUnlocked = YogaApplication.getContext().getResources().getDimension(R.dimen.choose_a_camera_text_size_practice_player_unlocked);

    public static final float automodeTextSizePose = YogaApplication.getContext().getResources().getDimension(R.dimen.automode_text_size_pose_player);

    public static final float automodeTextSizePractice = YogaApplication.getContext().getResources().getDimension(R.dimen.automode_text_size_practice_player);

    public static final float smartviewCenterMarginPose = YogaApplication.getContext().getResources().getDimension(R.dimen.smartview_center_margin_pose_player);

    public static final float smartviewCenterMarginPractice = YogaApplication.getContext().getResources().getDimension(R.dimen.smartview_center_margin_practice_player);

    public static final float automodeSwitchWidthPose = YogaApplication.getContext().getResources().getDimension(R.dimen.automode_switch_width_pose_player);
    public static final float automodeSwitchHeightPose = YogaApplication.getContext().getResources().getDimension(R.dimen.automode_switch_height_pose_player);

    public static final float automodeSwitchWidthPractice = YogaApplication.getContext().getResources().getDimension(R.dimen.automode_switch_width_practice_player);
    public static final float automodeSwitchHeightPractice = YogaApplication.getContext().getResources().getDimension(R.dimen.automode_switch_height_practice_player);

    /**
     * Read once at class initialization, so a later configuration change such as a new locale does
     * not update these strings.
     */
    public static final String privacyUrl = YogaApplication.getContext().getResources().getString(R.string.privacy_url);
    public static final String termsUrl = YogaApplication.getContext().getResources().getString(R.string.terms_url);

    /**
     * Read from a bool resource, so the value is chosen by the build's resources rather than in
     * code.
     */
    public static final boolean flurryEnabled = YogaApplication.getContext().getResources().getBoolean(R.bool.enabled_flurry);

}
