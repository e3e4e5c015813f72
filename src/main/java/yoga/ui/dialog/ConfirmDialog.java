/*
 * A DialogFragment that wraps an AlertDialog with up to three buttons, set up through chained
 * setters that only store text and listeners. onCreateDialog builds the dialog with placeholder
 * texts, and its show listener then copies in the stored title, message and button texts, hiding
 * any button whose text is empty. Button clicks come back to onClick, which forwards each one to
 * the matching stored listener. isShowing stops both show overloads from showing again until the
 * dialog is dismissed.
 */
package yoga.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.marqode.yogaplus.R;

public class ConfirmDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

  private AlertDialog dialog;
  private Button positiveButton;
  private Button negativeButton;
  private Button neutralButton;
  private String title;
  private String message;
  private String positiveText;
  private String negativeText;
  private String neutralText;
  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnClickListener negativeListener;
  private DialogInterface.OnClickListener neutralListener;
  private DialogInterface.OnDismissListener dismissListener;
  private DialogInterface.OnCancelListener cancelListener;
  /**
   * Set by either show overload, and cleared in onDismiss or when a show throws
   * IllegalStateException.
   */
  private boolean isShowing = false;

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    // The fragment's setting wins over the builder's setCancelable(true), so back presses and
    // outside taps do not close the dialog.
    setCancelable(false);
    // Titles, texts and listeners live only in fields, and onSaveInstanceState saves none of them,
    // so a dialog recreated from saved state is dismissed rather than shown empty.
    if (state != null) dismiss();
  }

  /**
   * Clears the title, message and every button text and listener; the dismiss and cancel listeners
   * are left unchanged.
   */
  public ConfirmDialog reset() {
    title = null;
    message = null;
    positiveText = null;
    negativeText = null;
    neutralText = null;
    positiveListener = null;
    negativeListener = null;
    neutralListener = null;
    return this;
  }

  /** Callers' other names for reset(). */
  public ConfirmDialog build() { return reset(); }

  public ConfirmDialog init() { return reset(); }

  public ConfirmDialog prepare() { return reset(); }

  /** A single-button dialog: the one button is the neutral one. */
  public ConfirmDialog setButton(String text, DialogInterface.OnClickListener listener) {
    return setNeutralButton(text, listener);
  }

  public ConfirmDialog setTitle(String title) {
    this.title = title;
    return this;
  }

  public ConfirmDialog setMessage(String message) {
    this.message = message;
    return this;
  }

  public ConfirmDialog setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
    this.positiveText = positiveText;
    this.positiveListener = listener;
    return this;
  }

  public ConfirmDialog setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
    this.negativeText = negativeText;
    this.negativeListener = listener;
    return this;
  }

  public ConfirmDialog setNeutralButton(String neutralText, DialogInterface.OnClickListener listener) {
    this.neutralText = neutralText;
    this.neutralListener = listener;
    return this;
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    if (!isShowing) {
      try {
        // If show throws IllegalStateException, for example after the manager has saved its state,
        // the flag stays false so a later show can try again.
        super.show(manager, tag);
        isShowing = true;
      } catch (IllegalStateException e) {
        isShowing = false;
      }
    }
  }

  @Override
  public int show(FragmentTransaction transaction, String tag) {
    int result = 0;
    if (!isShowing) {
      try {
        // Unlike the other overload, the flag is set before the call; result stays 0 when nothing
        // is shown or the call throws.
        isShowing = true;
        result = super.show(transaction, tag);
      } catch (IllegalStateException e) {
        isShowing = false;
      }
    }
    return result;
  }

  @Override
  public Dialog onCreateDialog(Bundle state) {
    // Placeholder texts on every part make the builder set up a title, a message and all three
    // buttons, each routed to this class's onClick; updateButtons later fills in or hides each
    // one.
    dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.title_empty)
            .setMessage(R.string.title_empty)
            .setNeutralButton(R.string.title_empty, this)
            .setPositiveButton(R.string.title_empty, this)
            .setNegativeButton(R.string.title_empty, this)
            .setCancelable(true)
            .create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        updateButtons();
        // Hide the line between the title and the content.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
          try {
            final int dividerId = dialog.getContext().getResources().
                    getIdentifier("android:id/titleDivider", null, null);
            dialog.findViewById(dividerId).setVisibility(View.GONE);
          } catch (Exception ignored) {
          }
      }
    });
    dialog.setOnCancelListener(cancelListener);
    dialog.setOnDismissListener(dismissListener);
    return dialog;
  }

  /**
   * Runs only from onShow, so changing the stored texts while the dialog is on screen does not
   * update it.
   */
  private void updateButtons() {
    positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
    dialog.setTitle(title);
    dialog.setMessage(message);
    // An empty or null text hides the button. For example, if only setNeutralButton was called,
    // positive and negative are GONE and a single button shows.
    if (!TextUtils.isEmpty(positiveText)) {
      positiveButton.setText(positiveText);
      positiveButton.setVisibility(View.VISIBLE);
    } else {
      positiveButton.setVisibility(View.GONE);
    }
    positiveButton.invalidate();
    if (!TextUtils.isEmpty(negativeText)) {
      negativeButton.setText(negativeText);
      negativeButton.setVisibility(View.VISIBLE);
    } else {
      negativeButton.setVisibility(View.GONE);
    }
    negativeButton.invalidate();
    if (!TextUtils.isEmpty(neutralText)) {
      neutralButton.setText(neutralText);
      neutralButton.setVisibility(View.VISIBLE);
    } else {
      neutralButton.setVisibility(View.GONE);
    }
    neutralButton.invalidate();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Cleared here so the same instance can be shown again after it closes.
    isShowing = false;
    if (dismissListener != null) dismissListener.onDismiss(dialog);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    if (cancelListener != null) cancelListener.onCancel(dialog);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Other which values are ignored, and a button without a listener does nothing beyond the
    // dialog's own dismissal.
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        if (positiveListener != null)
          positiveListener.onClick(dialog, which);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        if (negativeListener != null)
          negativeListener.onClick(dialog, which);
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        if (neutralListener != null)
          neutralListener.onClick(dialog, which);
        break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }
}
