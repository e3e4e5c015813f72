/*
 * Builds a category tile of an icon and a text label, fills them from XML attributes when given,
 * and reports a click to a registered listener as the tile's category id. The label is bold while
 * the tile's own id equals the selected id and normal otherwise. Only setSelectedCategoryId
 * re-evaluates that, so set the category id before the selected id for the weight to match. Both
 * ids start at 0, so a new tile shows bold until one of them changes.
 */
package yoga.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.marqode.yogaplus.R;

public class CategoryView extends RelativeLayout {

    private OnCategoryClickListener listener;

    /**
     * Both default to 0, and only their equality matters to the label weight.
     */
    private long categoryId, selectedCategoryId;

    private ImageView icon;
    private CustomTextView label;

    public CategoryView(Context context) {
        super(context);
        init(context, null);
    }

    public void init(Context context, AttributeSet attrs) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.view_category, this, true);

        icon = rootView.findViewById(R.id.image);
        label = rootView.findViewById(R.id.text);

        // A type of -1 and empty text mean "not set". Only a type above zero or non-empty text is
        // applied below, so with null attrs the layout's own icon and text stay.
        int typeCategory = -1;
        String textCategory = "";
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CategoryView);
            // Attributes are read by index: 0 is the type and 1 the text, in the order of the
            // CategoryView styleable.
            typeCategory = typedArray.getInt(0, -1);
            textCategory = typedArray.getString(1);
        }
        if (typeCategory > 0) {
            setType(typeCategory);
        }
        if (!TextUtils.isEmpty(textCategory)) {
            setText(textCategory);
        }

        // The listener is read at click time, so setListener may come before or after init. With
        // no listener set, clicks do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCategoryClick(categoryId);
            }
        });

        updateTypeface();
    }

    private void updateTypeface()
    {
        if(categoryId == selectedCategoryId) {
            label.setTypeface(null, Typeface.BOLD);
        }
        else {
            label.setTypeface(null, Typeface.NORMAL);
        }
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setSelectedCategoryId(long categoryId) {
        this.selectedCategoryId = categoryId;
        updateTypeface();
    }

    /**
     * Several codes share an icon: 1 and 11 show "all", 2 and 12 "featured", 3 and 13 "favorite",
     * while 4 to 6 and 14 to 20 each have their own. Code 100 and every unmatched value, such as
     * 0, 7 or -1, show the unknown icon.
     */
    public void setType(int type) {
        if (type == 1 || type == 11) {
            icon.setImageResource(R.drawable.ic_round_all);
        } else if (type == 2 || type == 12) {
            icon.setImageResource(R.drawable.ic_round_featured);
        } else if (type == 3 || type == 13) {
            icon.setImageResource(R.drawable.ic_round_favorite);
        } else if (type == 4) {
            icon.setImageResource(R.drawable.ic_round_beginner);
        } else if (type == 5) {
            icon.setImageResource(R.drawable.ic_round_intermediate);
        } else if (type == 6) {
            icon.setImageResource(R.drawable.ic_round_advanced);
        } else if (type == 100) {
            icon.setImageResource(R.drawable.ic_round_unknown);
        } else if (type == 14) {
            icon.setImageResource(R.drawable.ic_round_filling);
        } else if (type == 15) {
            icon.setImageResource(R.drawable.ic_round_relax);
        } else if (type == 16) {
            icon.setImageResource(R.drawable.ic_round_fitness);
        } else if (type == 17) {
            icon.setImageResource(R.drawable.ic_round_woman);
        } else if (type == 18) {
            icon.setImageResource(R.drawable.ic_round_flexibility);
        } else if (type == 19) {
            icon.setImageResource(R.drawable.ic_round_health);
        } else if (type == 20) {
            icon.setImageResource(R.drawable.ic_round_office);
        } else {
            icon.setImageResource(R.drawable.ic_round_unknown);
        }
    }

    public void setText(String text) {
        label.setText(text);
    }

    public interface OnCategoryClickListener {
        public void onCategoryClick(long categoryId);
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }
}
