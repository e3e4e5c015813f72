/*
 * Turns SimplePairAdapter selections into id callbacks: it registers itself as the parent's
 * selection listener, forwards each selected long to an optional IdSelectionListener and leaves
 * labels unformatted.
 */
package yoga.ui.adapter;

public class IdSelectionAdapter extends SimplePairAdapter implements SimplePairAdapter.SelectionListener {
    
    private IdSelectionListener idListener;
    
    public IdSelectionAdapter(IdSelectionListener listener) {
        super.setListener(this);
        idListener = listener;
    }

    @Override
    public void onSelected(long s) {
        if (idListener != null) {
            idListener.onIdSelected(s);
        }
    }
    
    public interface IdSelectionListener {
        void onIdSelected(long id);
    }

    @Override
    public String formatLabel(String original) {
        return original;
    }
}
