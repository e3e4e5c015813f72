/*
 * Carries a main list of messages plus two extra message lists and one selected message, with the
 * main list also serving as the list data set's content. The getters return exactly what the
 * constructors stored, so callers read the data set and the named lists from one object.
 */
package yoga.data.item;

import java.util.ArrayList;
import java.util.List;

import com.data.dataset.ListDataSet;
import yoga.data.model.forum.readonly.MessageItemEntity;

public class MessageListResult extends ListDataSet<MessageItemEntity> {

    private List<MessageItemEntity> items;
    private List<MessageItemEntity> extraItems;
    private List<MessageItemEntity> moreItems;
    private MessageItemEntity selectedItem;

    public MessageListResult(List<MessageItemEntity> list,
                             List<MessageItemEntity> extraList,
                             List<MessageItemEntity> moreList,
                             MessageItemEntity selected,
                             Exception error) {
        super(list, error);
        // The main list is kept here as well as in the base class, so getItems returns the same
        // list reference that the data set serves.
        items = list;
        extraItems = extraList;
        moreItems = moreList;
        selectedItem = selected;
    }

    public MessageListResult(List<MessageItemEntity> list,
                             List<MessageItemEntity> extraList,
                             List<MessageItemEntity> moreList,
                             MessageItemEntity selected) {
        super(list);
        items = list;
        extraItems = extraList;
        moreItems = moreList;
        selectedItem = selected;
    }

    /**
     * This constructor puts fresh empty lists in place of the extra and more lists, so those
     * getters never return null here; the other constructors store whatever is passed, including
     * null.
     */
    public MessageListResult(List<MessageItemEntity> items, MessageItemEntity selected) {
        super(items);
        this.items = items;
        extraItems = new ArrayList<>();
        moreItems = new ArrayList<>();
        selectedItem = selected;
    }

    public List<MessageItemEntity> getItems() {
        return items;
    }

    public List<MessageItemEntity> getExtraItems() {
        return extraItems;
    }

    public List<MessageItemEntity> getMoreItems() {
        return moreItems;
    }

    public MessageItemEntity getSelectedItem() {
        return selectedItem;
    }
}
