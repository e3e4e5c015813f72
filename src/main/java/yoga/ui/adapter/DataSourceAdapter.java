/*
 * Backs a RecyclerView adapter with a replaceable DataSet. The item count, the items and the
 * stable ids are all read from it on each call, and a missing source reads as empty. Setting a new
 * source does not notify the view, so callers follow it with refresh or notifyDataChanged.
 */
package yoga.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.data.entity.ExternalIdentified;
import com.data.dataset.DataSet;

public abstract class DataSourceAdapter<T extends ExternalIdentified,
        K extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<T, K> {

    private DataSet<T> dataSource;

    /**
     * Only stores the reference; setDataSet and setData both forward here.
     */
    public void setDataSource(DataSet<T> dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataSet(DataSet<T> dataSource) {
        setDataSource(dataSource);
    }

    public void setData(DataSet<T> dataSource) {
        setDataSource(dataSource);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public DataSet<T> getDataSource() {
        return dataSource;
    }

    public T getItem(int position) {
        return (dataSource != null) ? dataSource.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return (dataSource != null) ? dataSource.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return (dataSource != null) ? dataSource.getIdAt(position) : -1;
    }
}
