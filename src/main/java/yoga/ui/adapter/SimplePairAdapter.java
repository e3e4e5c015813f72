/*
 * Base adapter for a single-choice list of SimplePair key/value rows, where subclasses supply only
 * formatLabel to turn each value into shown text. A tap on any part of a row reports that row's
 * key to the SelectionListener. The adapter does not change its own selection on a tap, so the
 * caller sets it through setSelectedId or clearSelection and then rebinds. Neither setItems nor
 * the selection setters notify the view.
 */
package yoga.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import java.util.ArrayList;

import yoga.util.SimplePair;

public abstract class SimplePairAdapter extends RecyclerView.Adapter {

    private SelectionListener listener;
    private ArrayList<SimplePair> pairs;
    /**
     * -1 stands for no selection, so a pair whose key is -1 can never show the mark.
     */
    private final long unselectedId = -1;
    private long selectedId = unselectedId;

    @Override
    public SimplePairHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SimplePairHolder) holder, position);
    }

    public interface SelectionListener {
        void onSelected(long id);
    }

    public class SimplePairHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View root;
        private TextView text;
        private View selectedMark;

        public SimplePairHolder(View root) {
            super(root);

            this.root = root.findViewById(R.id.root_view);
            this.text = root.findViewById(R.id.text);
            this.selectedMark = root.findViewById(R.id.selected);

            // All three views get the listener, so a tap on the text or the mark selects the row
            // just as a tap on the bare root does.
            this.root.setOnClickListener(this);
            this.text.setOnClickListener(this);
            this.selectedMark.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {
                // The pair is read from the current list at tap time, at the row's layout
                // position.
                listener.onSelected(getPair(getLayoutPosition()).key);
            }
        }
    }

    public abstract String formatLabel(String value);

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public SimplePairHolder createHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple_pair, null);
        return new SimplePairHolder(rootView);
    }

    public void setSelectedId(long selectedId) { this.selectedId = selectedId; }

    public void clearSelection() { this.selectedId = unselectedId; }

    @Override
    public int getItemCount() {
        return (pairs == null) ? 0 : pairs.size();
    }

    public SimplePair getPair(int position) { return pairs.get(position); }

    public void setItems(ArrayList<SimplePair> pairs) {
        this.pairs = pairs;
    }

    public ArrayList<SimplePair> getPairs() {
        return pairs;
    }

    /**
     * Linear search by key that returns the formatted label of the first match, or an empty string
     * when no pair has that key. setItems must have been called with a non-null list first.
     */
    public String getTitle(long id) {

        for (SimplePair p: getPairs()) {

            if (p.key == id) {
                return formatLabel(p.value);
            }
        }

        return "";
    }

    public void bindHolder(SimplePairHolder holder, int position) {

        SimplePair pair = getPair(position);
        holder.text.setText(formatLabel(pair.value));

        // With no selection the mark is hidden, so recycled rows don't keep a stale mark
        // from an earlier selection.
        if (selectedId != unselectedId) {
            // selection active
            if (selectedId == pair.key) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the mark's space in the layout whether or not the row is
                // selected.
                holder.selectedMark.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
        }
    }
}
