/*
 * Inflates view_subscription_item into itself and, when XML attributes are given, sets the text
 * child from the first attribute of the SubscriptionItemView styleable.
 */
package yoga.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.marqode.yogaplus.R;

public class SubscriptionItemView extends RelativeLayout {

    public SubscriptionItemView(final Context context) {
        super(context);

        init(context, null);
    }

    public SubscriptionItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {

        final LayoutInflater li = LayoutInflater.from(context);
        CustomTextView textView = (CustomTextView) li.inflate(R.layout.view_subscription_item, this, true).findViewById(R.id.text);

        if (attrs != null) {
            // Only instances created from XML carry attrs; the one-argument constructor passes
            // null and keeps the layout's own text.
            textView.setText(getContext().obtainStyledAttributes(attrs, R.styleable.SubscriptionItemView).getString(0));
        }
    }
}
