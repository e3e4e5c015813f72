/*
 * A TextView that loads its font from the assets fonts folder, named by the first CustomTextView
 * attribute or by a default based on the locale, and applies it when loading works. It also saves
 * its text in its instance state and restores it.
 */
package yoga.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import yoga.config.AppSettings;
import yoga.util.Logger;

public class CustomTextView extends TextView {

    private static final String TAG = CustomTextView.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    /**
     * Shared by all instances, so each font file is loaded from assets at most once. A failed load
     * is stored as null and is not retried.
     */
    private static final Map<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Chosen once when the class loads, from the default locale's language: one file for French
     * and another for every other language.
     */
    private static final String DEFAULT_FONT_FILE = (Locale.getDefault().getLanguage().contentEquals("fr")) ? "Roboto-Regular.ttf" : "HelveticaNeueCyr-Light.otf";

    private Typeface typeface;

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        applyCustomFont(null);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
    }

    private void applyCustomFont(AttributeSet attrs) {
        // No font is applied in the layout editor or when the view is built without attributes, as
        // the one-argument constructor does.
        if (!isInEditMode() && attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, com.marqode.yogaplus.R.styleable.CustomTextView);
            // Index 0 is the first attribute in the CustomTextView styleable; if it is unset, the
            // locale default is used.
            String fontFileName = ta.getString(0);
            if (fontFileName == null) {
                fontFileName = DEFAULT_FONT_FILE;
            }

            if (!typefaceCache.containsKey(fontFileName)) {
                try {
                    Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFileName);
                    typefaceCache.put(fontFileName, tf);
                } catch (Exception ex) {
                    typefaceCache.put(fontFileName, null);
                    if (DEBUG) {
                        Logger.error(TAG, ex.getMessage());
                    }
                }
            }

            Typeface typeface = typefaceCache.get(fontFileName);
            // After a failed load, the view keeps its inherited typeface.
            if (typeface != null) {
                this.typeface = typeface;
                setTypeface(typeface);
            }

            ta.recycle();
        }
    }

    /**
     * Saves the text as a plain string, so any styling spans are lost on restore.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        SavedState ss = new SavedState(state);
        ss.text = getText().toString();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setText(ss.text);
    }

    private static class SavedState extends BaseSavedState {
        private String text;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
