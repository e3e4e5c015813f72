/*
 * Base RecyclerView adapter that requires its item type to implement ExternalIdentified; it adds
 * no members of its own.
 */
package yoga.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.data.entity.ExternalIdentified;

public abstract class BaseRecyclerAdapter<T extends ExternalIdentified,
    K extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<K> {}
