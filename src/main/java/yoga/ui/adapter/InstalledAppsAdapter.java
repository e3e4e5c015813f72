/*
 * Lists installed apps by package name. ArrayAdapter builds each row, then the label view's text
 * is replaced with the app's label and the app's icon is placed to its left. If a package cannot
 * be found, the exception is only printed and the row stays as ArrayAdapter built it.
 */
package yoga.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class InstalledAppsAdapter extends ArrayAdapter<String> {
    List<String> packageNames;
    PackageManager packageManager;
    int labelViewId;

    public InstalledAppsAdapter(Context context, int resourceId, int labelViewId, List<String> items) {
        super(context, resourceId, labelViewId, items);

        this.packageManager = context.getPackageManager();
        this.labelViewId = labelViewId;
        // This is the same list handed to ArrayAdapter, read here by position to get each row's
        // package name.
        this.packageNames = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String packageName = packageNames.get(position);
        View row = super.getView(position, convertView, parent);

        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            CharSequence appName = packageManager.getApplicationLabel(ai);
            Drawable appIcon = packageManager.getApplicationIcon(packageName);

            TextView labelView = row.findViewById(labelViewId);
            labelView.setText(appName);
            labelView.setCompoundDrawablesWithIntrinsicBounds(appIcon, null, null, null);

            // Converts 12dp to pixels for the current screen density; at a density of 2 this gives
            // 24 px.
            int drawablePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
            labelView.setCompoundDrawablePadding(drawablePadding);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return row;
    }
}
