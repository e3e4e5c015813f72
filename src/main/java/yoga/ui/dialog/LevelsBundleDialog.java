/*
 * A borderless dialog that lists store links. Each addLevel call inflates one row whose buy button
 * opens the store page for the given package name and then closes the dialog. The count of added
 * rows gates show, so a dialog with no rows never appears. init must run before addLevel, because
 * it sets the content view that the Views holder reads.
 */
package yoga.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import yoga.config.AppSettings;
import yoga.ui.widget.CustomTextView;
import yoga.util.Logger;

public class LevelsBundleDialog extends Dialog {

  private static final String TAG = LevelsBundleDialog.class.getSimpleName();
  private Context context;
  private int count;
  private Views views;

  /**
   * Its fields are looked up when an instance is created, so it is only built after setContentView
   * in init.
   */
  private class Views {
    public final LinearLayout container = LevelsBundleDialog.this.findViewById(R.id.container);
    public final View cancel = LevelsBundleDialog.this.findViewById(R.id.cancel);
  }

  public LevelsBundleDialog(Context context) {
    super(context);
    init(context);
  }

  private class LevelItemView extends LinearLayout {

    private TextView levelText;
    private TextView buyButton;
    private View itemView;

    public LevelItemView(Context context) {
      super(context);
      init(context);
    }

    private void init(Context context) {

      itemView = LayoutInflater.from(context).inflate(R.layout.view_level_bundle_item, this, true);

      levelText = itemView.findViewById(R.id.level);
      buyButton = itemView.findViewById(R.id.buy);

    }

    private void setupBuyButton(final String packageName) {

      buyButton.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            if (AppSettings.isDebugBuild)
              Logger.debug(TAG, "start opening " + packageName);
            // Try as market url.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
          } catch (Exception error) {
            if (AppSettings.isDebugBuild)
              Logger.debug(TAG, "could not open " + packageName);
          }
          dismiss();
        }
      });
      // Every row gets the same label, and the package name is not shown.
      levelText.setText(getResources().getString(R.string.all_level_item_text));
    }
  }

  public void init(Context context) {
    this.context = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Removes the default window background behind the layout.
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    setContentView(R.layout.dialog_levels_bundle);
    setCancelable(true);
    getWindow().setTitle(null);
    views = new Views();
    views.cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void addLevel(String packageName) {
    LevelItemView levelItemView = new LevelItemView(this.context);
    levelItemView.setupBuyButton(packageName);
    views.container.addView(levelItemView);
    views.container.invalidate();
    // Counted so that show can tell whether any row was added.
    ++count;
  }

  @Override
  public void show() {
    if (count != 0)
      super.show();
  }
}
