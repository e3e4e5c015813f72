/*
 * A subscription banner that picks one of two layouts from an integer styled attribute and opens
 * the subscription screen when tapped. initView reads the attribute, inflates the layout, stores
 * the kind through setType, installs the click listener and then calls updateTitle, so the kind is
 * set before the title is refreshed. Taps do nothing until setContainer supplies an ActivityHost.
 * In debug builds setType writes a counter pair into a debug label, and for kind 6 updateTitle
 * changes the text depending on the subscription state.
 */
package yoga.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import yoga.config.AppSettings;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.util.IntentNavigator;
import yoga.util.billing.BillingHelper;

public class BannerLayout extends RelativeLayout {

    /**
     * The banner kind read from the styled attribute, or -1 when no attributes are given. A value
     * of 6 selects the settings layout and the title logic, while 1–5 and 7 each pick a preference
     * counter in debug builds.
     */
    private int type;
    private SubscribeHolder subscribeHolder;
    private ActivityHost container;

    public BannerLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Supplies the Activity that the subscription screen opens from. It is held in container,
     * which stays null until setContainer is called.
     */
    public interface ActivityHost {
        public Activity getActivity();
    }

    private final class SubscribeHolder {
        public final View subscribeView;

        public SubscribeHolder() {
            // Looks the view up in the layout that is already inflated, so a holder must only be
            // created after inflation, as initView does.
            subscribeView = findViewById(R.id.subscribe);
        }
    }

    public void initView(Context context, AttributeSet attrs) {
        int subscribeType = -1;
        if (attrs != null) {
            // Reads the styleable's attribute at index 0. A missing value keeps -1, which falls
            // through to the default layout.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BannerLayout);
            subscribeType = typedArray.getInt(0, -1);
        }


        // For example, kind 6 inflates banner_layout_settings, while -1 or any other value
        // inflates banner_layout.
        if (subscribeType == 6) {
            LayoutInflater.from(context).inflate(R.layout.banner_layout_settings, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.banner_layout, this, true);
        }
        subscribeHolder = new SubscribeHolder();
        setType(subscribeType);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no host set through setContainer, the tap is ignored.
                if (container != null) {
                    IntentNavigator.openSubscription(container.getActivity());
                }
            }
        });
        updateTitle();
    }

    /**
     * Only stores the kind and refreshes the debug text. It does not reinflate the layout or call
     * updateTitle, so changing the kind after construction keeps the original layout.
     */
    public void setType(int type) {
        this.type = type;
        if (AppSettings.isDebug) {
            TextView debugInfo = findViewById(R.id.debugInfo);
            // maxCount is the shared limit and count is the tally for this kind. For example, kind
            // 3 with a tally of 2 and a limit of 5 shows "2/5", while kind 6 or -1 shows "0/5".
            int maxCount = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW, 0);
            int count = 0;
            if (type == 1) {
                count = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_POSES, 0);
            } else if (type == 2) {
                count = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_COURSES_ALL, 0);
            } else if (type == 3) {
                count = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_CUSTOM, 0);
            } else if (type == 4) {
                count = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_SHARING, 0);
            } else if (type == 5) {
                count = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_MARKET, 0);
            } else if (type == 7) {
                count = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_COURSES_RECENT, 0);
            }
            debugInfo.setText(String.valueOf(count) + "/" + String.valueOf(maxCount));
        }
    }

    public void updateTitle() {
        if (type == 6) {
            TextView title = findViewById(R.id.title);
            TextView sub = findViewById(R.id.subscribe);
            // With an active subscription the subscribe label is hidden and the click listener is
            // removed, so tapping no longer opens the subscription screen. Otherwise the plain
            // banner title and subscribe text are set.
            if (BillingHelper.hasSubscription()) {
                title.setText(getResources().getString(R.string.have_great_yoga));
                sub.setVisibility(View.GONE);
                setOnClickListener(null);
            } else {
                title.setText(R.string.banner_title);
                sub.setText(R.string.subscribe_active);
            }
        }
    }

    public void setContainer(ActivityHost container) {
        this.container = container;
    }
}
