/*
 * A fluent builder around one CategoryView created in the constructor. Each with method applies
 * its setting to that view at once and returns the builder, and build returns that same view.
 * Calling build twice therefore yields the same instance, and with calls made after build still
 * change the built view.
 */
package yoga.ui.util;

import android.content.Context;

import yoga.ui.widget.CategoryView;

public class MessageBuilder {
    private CategoryView messageView;

    public MessageBuilder(Context context) {
        messageView = new CategoryView(context);
    }

    public MessageBuilder withType(int type) {
        messageView.setType(type);
        return this;
    }

    public MessageBuilder withText(String text) {
        messageView.setText(text);
        return this;
    }

    /**
     * Resolves the string with the view's own context.
     */
    public MessageBuilder withTextResource(int textId) {
        Context context = messageView.getContext();
        messageView.setText(context.getString(textId));
        return this;
    }

    public MessageBuilder withCategoryId(long categoryId) {
        messageView.setCategoryId(categoryId);
        return this;
    }

    public MessageBuilder withListener(CategoryView.OnCategoryClickListener listener) {
        messageView.setListener(listener);
        return this;
    }

    /**
     * Maps ten specific category ids to fixed type values; for example, 102 becomes type 5 and 209
     * becomes type 20. Any other id is used as the type itself, so 7 gives type 7.
     */
    public MessageBuilder withTypeFromCategory(long categoryId) {
        if (categoryId == 101L) {
            return withType(4);
        } else if (categoryId == 102L) {
            return withType(5);
        } else if (categoryId == 103L) {
            return withType(6);
        } else if (categoryId == 201L) {
            return withType(14);
        } else if (categoryId == 202L) {
            return withType(15);
        } else if (categoryId == 203L) {
            return withType(16);
        } else if (categoryId == 204L) {
            return withType(17);
        } else if (categoryId == 205L) {
            return withType(18);
        } else if (categoryId == 208L) {
            return withType(19);
        } else if (categoryId == 209L) {
            return withType(20);
        }
        // Because the id goes through String.valueOf and Integer.valueOf, an id outside the int
        // range throws NumberFormatException instead of wrapping.
        return withType(Integer.valueOf(String.valueOf(categoryId)));
    }

    public CategoryView build() {
        return messageView;
    }
}
