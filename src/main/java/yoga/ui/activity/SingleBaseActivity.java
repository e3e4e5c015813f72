/*
 * Subclasses supply only the pane, while the layout and the fragment transaction are fixed here;
 * onCreatePane must return a non-null fragment, as setArguments is called on it at once.
 */
package yoga.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.marqode.yogaplus.R;

/**
 * A screen with a single pane: the fragment from onCreatePane fills R.id.root_container and gets
 * the launching intent's data and extras as its arguments. The pane is made anew on every create,
 * so what a subclass wires in onCreatePane also holds after a recreation.
 */
public abstract class SingleBaseActivity extends BaseFragmentActivity {

    protected abstract Fragment onCreatePane();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_empty);
        Fragment fragment = onCreatePane();
        fragment.setArguments(intentToFragmentArguments(getIntent()));
        // replace, not add, so a fragment the system restored into the container on recreation is
        // swapped out instead of stacking under the new pane.
        getFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
    }
}
