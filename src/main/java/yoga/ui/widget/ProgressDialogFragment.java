/*
 * Wraps a ProgressDialog in a DialogFragment that the user cannot cancel, and keeps a shown flag
 * so repeated show calls add it only once. The show overloads set the flag and onDismiss clears
 * it, then forwards to the optional dismiss listener. dismiss uses state-loss-tolerant removal, so
 * it can run after the host has saved its state.
 */
package yoga.ui.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import yoga.YogaApplication;

public class ProgressDialogFragment extends DialogFragment {
	
	private ProgressDialog progressDialog;
	private String title;
	private String message;
	private DialogInterface.OnCancelListener cancelListener;
	private DialogInterface.OnDismissListener dismissListener;
    /**
     * True from a successful show until onDismiss; while it is true, both show overloads return
     * without doing anything.
     */
    private boolean shown = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}
	
	/**
	 * Resolves the string right away through the application instance and returns this, so calls
	 * can be chained before show.
	 */
	public ProgressDialogFragment setMessageResId(int resId) {
		this.message = YogaApplication.getInstance().getString(resId);
		return this;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(dismissListener);
		progressDialog.setOnCancelListener(cancelListener);
		// Title and message are pushed into the dialog only when it is shown, so field values set
		// before then appear in it.
		progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				updateDialogText();
			}
		});
		return progressDialog;
	}
	
	protected void updateDialogText() {
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
	}

    @Override
    public void show(FragmentManager manager, String tag) {
        if (shown) { return; }

        try {
            super.show(manager, tag);
            shown = true;
        } catch (IllegalStateException exception) {
            shown = false;
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (shown) { return 0; }

        try {
            // Set before the call, unlike the other overload; if the transaction throws
            // IllegalStateException, the flag is reset and 0 is returned.
            shown = true;
            return super.show(transaction, tag);
        } catch (IllegalStateException exception) {
            shown = false;
        }

        return 0;
    }

    @Override
    public void dismiss() {
        try {
            // Skipped when the fragment has no fragment manager; any exception from the removal is
            // printed, not thrown.
            if (getFragmentManager() != null) {
                super.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        shown = false;
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
