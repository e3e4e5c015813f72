/*
 * Keeps one flag for the toolbar's back button and writes it to the toolbar both when the view is
 * created and whenever the flag changes. The show and hide calls can therefore come before or
 * after the view exists.
 */
package yoga.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.marqode.yogaplus.R;

/**
 * Base of the screens whose layout may hold a toolbar ({@code R.id.toolbar}). The navigation
 * button state is kept, so it can be set in onCreateView before the view is attached; it is
 * applied to the toolbar once the view exists.
 */
public abstract class BaseToolbarFragment extends Fragment {

    /**
     * Lives as long as the fragment instance, so a rebuilt view gets the same button state in
     * onViewCreated.
     */
    private boolean mShowNavigationButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyNavigationButton(view);
    }

    /**
     * The back icon sends the press to the activity's back handling, as the system back button.
     */
    protected void showNavigationButton() {
        mShowNavigationButton = true;
        // getView is null until onCreateView has returned; the state is then applied later by
        // onViewCreated.
        applyNavigationButton(getView());
    }

    protected void hideNavigationButton() {
        mShowNavigationButton = false;
        applyNavigationButton(getView());
    }

    /**
     * The toolbar can be missing from the layout, so nothing is done then.
     */
    private void applyNavigationButton(View root) {
        Toolbar toolbar = root != null ? (Toolbar) root.findViewById(R.id.toolbar) : null;
        if (toolbar == null) {
            return;
        }
        if (mShowNavigationButton) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            // The listener is cleared as well, so the hidden button handles no clicks.
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
        }
    }
}
