package yoga.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.marqode.yogaplus.R;

/**
 * TextView that replaces a portion of TextView text
 * with an ellipsize string.
 * <p/>
 * Original text can be specified in layout
 * or by using the {@link #setText(CharSequence, BufferType)} method.
 * The ellipsize text is '...' followed by the "more" string resource. Use {@link #setTrimLength(int)}
 * to change the default number of characters after which the text will be ellipsized.
 * Clicking the view toggles between the trimmed and the full text.
 */
@SuppressWarnings("unused")
public class DescriptionTextView extends CustomTextView {

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;
    private final String moreLabel;
    /**
     * Starts true, so the first text shown is the trimmed text and a click switches to the full
     * text; the flag's name reads the other way round.
     */
    private boolean expanded = true;

    private int trimLength;

    public DescriptionTextView(Context context) {
        this(context, null);
    }

    public DescriptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        moreLabel = context.getResources().getString(R.string.more);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DescriptionTextView);
        // Index 0 is the first attribute of the DescriptionTextView styleable; with no value set,
        // the trim length is 200 characters.
        this.trimLength = ta.getInt(0, 200); //default is 200
        ta.recycle();
        trimmedText = buildTrimmedText(originalText);
        updateDisplay();

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                updateDisplay();
            }
        });

    }

    private void updateDisplay() {
        super.setText(getDisplayableText(), bufferType);
    }

    /**
     * Both branches parse the text as HTML and strip leading and trailing whitespace. Null or
     * empty text gives an empty sequence, not null.
     */
    private CharSequence getDisplayableText() {
        return expanded ? trimmedText : trimHtml(Html.fromHtml(TextUtils.isEmpty(originalText) ? "" : originalText.toString()));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every assignment rebuilds the trimmed form, so the trimmed and full text always come
        // from the same original.
        originalText = text;
        trimmedText = buildTrimmedText(originalText);
        bufferType = type;
        updateDisplay();
    }

    private CharSequence buildTrimmedText(CharSequence originalText) {

        if (originalText != null && originalText.length() > trimLength) {

            // The cut is made on the raw markup before parsing, so a tag split at trimLength shows
            // up as literal text or is dropped. Trim length 200 on 500 characters: the first 200,
            // then "...", the grey more label and two line breaks.
            return trimHtml(Html.fromHtml(originalText.subSequence(0, trimLength) + "... <font color='#444444'>" + this.moreLabel + "</font><br><br>"));
        } else {
            return trimHtml(Html.fromHtml(TextUtils.isEmpty(originalText) ? "" : originalText.toString()));
        }
    }

    private static CharSequence trimHtml(CharSequence charSequence) {
        if (!TextUtils.isEmpty(charSequence)) {
            return trimWhitespace(charSequence, 0, charSequence.length());
        }
        return charSequence;
    }

    /**
     * Returns source[start, end) without leading or trailing whitespace. An all-whitespace range
     * gives an empty sequence.
     */
    public static CharSequence trimWhitespace(
            CharSequence source, int start, int end) {

        while (start < end &&
                Character.isWhitespace(source.charAt(start))) {
            start++;
        }

        while (end > start &&
                Character.isWhitespace(source.charAt(end - 1))) {
            end--;
        }

        return source.subSequence(start, end);
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    /**
     * Rebuilds and redraws at once, so a new length shows without another setText call.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;

        trimmedText = buildTrimmedText(originalText);
        updateDisplay();
    }

    public int getTrimLength() {
        return trimLength;
    }
}
