/*
 * Supplies the three fixed pages of a welcome ViewPager, inflating a tablet or phone layout for
 * each. Only the last page has controls: its checkbox and terms link are forwarded to an optional
 * WelcomeListener. Each page's root view is itself the key object returned to the pager, which
 * isViewFromObject and destroyItem rely on.
 */
package yoga.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.marqode.yogaplus.R;

import yoga.util.IntentNavigator;

public class WelcomePagerAdapter extends PagerAdapter
{
	/**
	 * Read once when the class loads; every page picks its layout from it.
	 */
	private static final boolean isTablet = IntentNavigator.isTablet;

	private LayoutInflater inflater;
	private Context context;

	private WelcomeListener listener;

	public static interface WelcomeListener
	{
		void onDoneClick(boolean isChecked);

		void onTermsToUseClick();
	}

	public WelcomePagerAdapter(Context context, WelcomeListener listener)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listener = listener;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View v, Object o)
	{
		// The key is the inflated view itself, so identity comparison matches; the cast expects
		// every page root to be a RelativeLayout.
		RelativeLayout l = (RelativeLayout) o;
		return (v == l);
	}

	@Override
	public int getCount()
	{
		return 3;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = null;

		if (position == 0)
		{
			view = inflater.inflate(isTablet ? R.layout.view_welcome_courses_and_classes : R.layout.view_welcome_courses_and_classes_phone, container, false);
		}
		else if (position == 1)
		{
			view = inflater.inflate(isTablet ? R.layout.view_welcome_create_class : R.layout.view_welcome_create_class_phone, container, false);
		}
		else if (position == 2)
		{
			view = inflater.inflate(isTablet ? R.layout.view_welcome_smart_library : R.layout.view_welcome_smart_library_phone, container, false);
			// Every check change, on or off, reaches onDoneClick with the new state.
			CheckBox doneCheckBox = view.findViewById(R.id.done);
			doneCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (listener != null)
					{
						listener.onDoneClick(isChecked);
					}

				}
			});

			view.findViewById(R.id.terms_of_use).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onTermsToUseClick();
					}

				}
			});

		}

		// The pager expects instantiateItem to add the page itself; destroyItem removes the same
		// view.
		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((RelativeLayout) object);
	}
}
