/*
 * Pager adapter for tabs that show icons. On top of FragmentPagerAdapter's page handling,
 * subclasses supply a title and a normal, selected, disabled and focused icon for each position.
 */
package yoga.ui.adapter;

import android.app.FragmentManager;
import android.graphics.drawable.Drawable;

public abstract class TabIconAdapter extends android.support.v13.app.FragmentPagerAdapter {

    private FragmentManager fragmentManager;

    public TabIconAdapter(FragmentManager fm) {
        super(fm);

        this.fragmentManager = fm;
    }

    public abstract Drawable getTabIcon(int position);
    public abstract Drawable getTabIconSelected(int position);
    public abstract Drawable getTabIconDisabled(int position);
    public abstract Drawable getTabIconFocused(int position);
    public abstract String getTabTitle(int position);
}
