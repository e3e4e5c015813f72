/*
 * Registers itself as the base adapter's selection listener, relays each selected id to an
 * optional outer listener, and capitalizes only the first character of labels, treating null as
 * empty.
 */
package yoga.ui.adapter;

public class SelectableAdapter extends SimplePairAdapter implements SimplePairAdapter.SelectionListener
{
	public static interface SelectionListener
	{
		void onSelected(long id);
	}

	private SelectionListener listener;

	public SelectableAdapter(SelectionListener listener)
	{
		super.setListener(this);
		this.listener = listener;
	}

	@Override
	public void onSelected(long id)
	{
		if (listener != null)
		{
			listener.onSelected(id);
		}
	}

	@Override
	public String formatLabel(String name)
	{
		String fn = name == null ? "" : name;
		if (fn.length() > 0)
			return fn.substring(0, 1).toUpperCase() + fn.substring(1);
		return fn;
	}
}
