/*
 * Subclasses fix only the practice type, the loader type and the log tag. The view is built in
 * onCreateView, the loader helper and the bus subscription start in onActivityCreated, and both
 * end in onDestroyView. Loads and bus events therefore arrive only while a view exists. Rename and
 * delete are sent through PracticeBus and are not applied to the list here.
 */
package yoga.ui.fragment.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.loader.PracticeItemsLoaderHelper;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.ui.adapter.PracticeListAdapter;
import yoga.ui.dialog.TextInputDialog;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.SubscribeBannerHelper;
import yoga.util.bus.PracticeBus;

/**
 * One list of the create tab: the user's practices of {@link #getPracticeType()}, loaded with
 * loader type {@link #getLoaderType()}. A click opens the practice editor, a long click offers
 * rename and delete, and the create button makes a new practice and opens it.
 */
public abstract class BaseCreateTabFragment extends Fragment implements View.OnClickListener,
        DataLoader.LoadListener, BusMarker, PracticeListAdapter.PracticeListListener {

    /**
     * Decided once from the build setting; it gates the debug log lines only.
     */
    private static final boolean LOG = AppSettings.isDebugBuild;

    private RecyclerView mRecyclerView;
    private View mCreateButton;
    private PracticeListAdapter mAdapter;
    /**
     * Created in onActivityCreated, so it is null before that; onDestroyView checks for this.
     */
    private PracticeItemsLoaderHelper mPracticeItemsLoaderHelper;
    // Set while this tab waits for its own CREATE_PRACTICE result; other screens send that
    // result too (a pose added to a new practice).
    private boolean mCreateRequested;

    /**
     * Type 1 is treated as the custom list by the create button and the banner check; any other
     * value counts as the shared list.
     */
    public abstract int getPracticeType();

    public abstract int getLoaderType();

    public abstract String getLogTag();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_tab, container, false);
        mRecyclerView = root.findViewById(R.id.recycler_view);
        mCreateButton = root.findViewById(R.id.create_practice);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.grid_count)));
        // The adapter reports clicks back to this fragment; the third argument is true on phones
        // and false on tablets.
        mAdapter = new PracticeListAdapter(mRecyclerView, this, !IntentNavigator.isTablet, false);
        mRecyclerView.setAdapter(mAdapter);
        // New practices are custom ones, so only the custom list offers the button.
        if (getPracticeType() == 1) {
            mCreateButton.setOnClickListener(this);
        } else {
            mCreateButton.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity's loader manager instead of the fragment's, which is why onDestroyView
        // destroys the helper explicitly.
        mPracticeItemsLoaderHelper = new PracticeItemsLoaderHelper(getActivity(), getLoaderType(),
                getActivity().getLoaderManager(), this, getPracticeType());
        mPracticeItemsLoaderHelper.registerEventListener();
        mPracticeItemsLoaderHelper.init();
        // Subscribing is what lets onPracticeCreated receive events; onDestroyView undoes it.
        Bus.subscribe(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper can be null if the view is destroyed before onActivityCreated has run.
        if (mPracticeItemsLoaderHelper != null) {
            mPracticeItemsLoaderHelper.unregisterEventListener();
            mPracticeItemsLoaderHelper.destroy();
        }
        Bus.unSubscribe(this);
    }

    /**
     * Called by CreateFragment when this tab is opened; a tab chosen by a click
     * ({@code gotoFragment}) counts as a showing of its banner. May come before the view exists.
     */
    public void openTab(boolean gotoFragment) {
        if (gotoFragment) {
            checkBanner();
        }
    }

    /**
     * Counts a banner showing for this list (screen 3 custom, 4 shared) and redraws the list
     * while the banner is still due.
     */
    public void checkBanner() {
        // e.g. in the custom list (type 1) screen 3 is checked; if shouldShowBanner returns false
        // the rows are left as they are.
        if (mAdapter != null && SubscribeBannerHelper.shouldShowBanner(getPracticeType() == 1 ? 3 : 4)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the rows when the create page comes into view, as the purchase state may have
     * changed meanwhile.
     */
    public void onPageShow() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the create button is wired to this listener, and only in the custom list.
        if (v.getId() == mCreateButton.getId()) {
            mCreateRequested = true;
            // The request carries an empty bundle; the new practice's id comes back in the
            // result's output bundle under practice_id.
            Bus.sendRequest(new BusEvent("CREATE_PRACTICE", new Bundle()));
        }
    }

    @BusEvent.Subscribe(type = "CREATE_PRACTICE")
    public void onPracticeCreated(BusEvent event) {
        // Results requested by other screens also arrive here and are ignored.
        if (!mCreateRequested) {
            return;
        }
        // The flag is cleared on any result, failed ones included, so a later unrelated result
        // opens nothing.
        mCreateRequested = false;
        // getActivity is null if the fragment was detached while it waited for the result.
        if (event.resultCode == Activity.RESULT_OK && getActivity() != null) {
            IntentNavigator.openCustomPracticePreview(getActivity(), event.bundleOutput.getLong("practice_id"));
        }
    }

    @Override
    public void onLoadStarted(int loaderId) {
    }

    @Override
    public void onLoadFinish(int loaderId, DataSet result) {
        if (LOG) Logger.debug(getLogTag(), "practices loaded: " + (result != null ? result.getCount() : 0));
        // The new set replaces the old one as a whole, and span sizes are recomputed from it
        // before the redraw.
        mAdapter.setDataSource(result);
        mAdapter.applySpanSizes();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFail(int loaderId, DataSet result, Exception e) {
        // A failed load leaves the previous rows on screen; only debug builds log it.
        if (LOG) Logger.error(getLogTag(), "practices not loaded: " + e);
    }

    @Override
    public void onItemClick(PracticeItemEntity practiceItemEntity) {
        IntentNavigator.openCustomPracticePreview(getActivity(), practiceItemEntity.getId());
    }

    @Override
    public void onItemLongClick(final PracticeItemEntity practiceItemEntity) {
        final CharSequence[] actions = {getString(R.string.create_tab_rename), getString(R.string.create_tab_delete)};
        new AlertDialog.Builder(getActivity())
                .setTitle(practiceItemEntity.getEntityName().getCurrentString())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into actions: 0 is rename and 1 is delete.
                        if (which == 0) {
                            showRenameDialog(practiceItemEntity);
                        } else {
                            // Deletes at once, with no confirmation step.
                            PracticeBus.deletePractice(practiceItemEntity.getId());
                        }
                    }
                })
                .show();
    }

    /**
     * An empty name is allowed: the processor then gives the practice a numbered untitled name.
     */
    private void showRenameDialog(final PracticeItemEntity practiceItemEntity) {
        final TextInputDialog dialog = new TextInputDialog(getActivity(), getString(R.string.create_tab_rename),
                practiceItemEntity.getEntityName().getCurrentString(), TextInputDialog.InputType.TEXT);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The text is read when OK is pressed, not when the dialog opens; Cancel has no
                // listener and only closes the dialog.
                PracticeBus.renamePractice(practiceItemEntity.getId(), dialog.getText());
            }
        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    @Override
    public void onCategoryClick(long categoryId) {
        // The create lists have no categories row.
    }
}
