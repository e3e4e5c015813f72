/*
 * Shows a two-way female/male toggle that stays invisible until setSex gives it a known value.
 * setSex marks one side selected and puts a throttled click listener only on the other side. A
 * click passes the new value to saveSex, which reads the item id and type from the ItemProvider
 * and sends the update to the pose bus or the practice bus.
 */
package yoga.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.marqode.yogaplus.R;

import yoga.util.ThrottledClickListener;
import yoga.util.bus.PoseBus;
import yoga.util.bus.PracticeBus;

public class SexSwitcherView extends LinearLayout
{
  private SwitchViews switchViews;
  private ItemProvider itemProvider;

  public SexSwitcherView( Context context )
  {
    super( context );
    initViews( context, null );
  }

  public SexSwitcherView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    initViews( context, attrs );
  }

  public SexSwitcherView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
    initViews( context, attrs );
  }

  private void initViews( Context context, AttributeSet attrs )
  {
    LayoutInflater.from( context ).inflate( R.layout.male_female_switcher, this, true );
    switchViews = new SwitchViews();
    // Hidden until setSex is called with 0, 1 or 2, so no default choice shows.
    switchViews.rootView.setVisibility( View.INVISIBLE );
  }
  
  public void setContainer( ItemProvider containerProvider)
  {
    this.itemProvider = containerProvider;
  }

  public void setSex( int sex )
  {
    // 0 and 2 both show female as active. Only the inactive side gets a listener, so tapping the
    // active side does nothing. The click itself does not change the highlight here; that waits
    // for the next setSex call.
    if( sex == 2 || sex == 0 ) {
      switchViews.femaleSwitch.setOnClickListener( null );
      switchViews.maleSwitch.setOnClickListener( maleListener );
      switchViews.rootView.setVisibility( View.VISIBLE );
      // female component active, male component inactive
      switchViews.femaleSwitch.setSelected( true );
      switchViews.femaleSwitch.setTextColor( getResources().getColor( R.color.sex_text_selected ) );
      switchViews.maleSwitch.setSelected( false );
      switchViews.maleSwitch.setTextColor( getResources().getColor( R.color.text_light_gray ) );
    } else if( sex == 1 ) {
      switchViews.maleSwitch.setOnClickListener( null );
      switchViews.femaleSwitch.setOnClickListener( femaleListener );
      switchViews.rootView.setVisibility( View.VISIBLE );
      // male component active, female component inactive
      switchViews.maleSwitch.setSelected( true );
      switchViews.maleSwitch.setTextColor( getResources().getColor( R.color.sex_text_selected ) );
      switchViews.femaleSwitch.setSelected( false );
      switchViews.femaleSwitch.setTextColor( getResources().getColor( R.color.text_light_gray ) );
    }
  }

  private void saveSex( int sex )
  {
    // Without a provider the click is dropped. Type 1 goes to the pose bus and type 5 to the
    // practice bus; any other type is ignored.
    if( itemProvider != null ){
      long id = itemProvider.getItemId();
      int type = itemProvider.getItemType();
      if( type == 1 )
        PoseBus.updatePoseSex( id, sex );
      else if( type == 5 )
        PracticeBus.updatePracticeSex( id, sex );
    }
  }

  ThrottledClickListener femaleListener = new ThrottledClickListener(){
    
    @Override
    public void onThrottledClick( View v )
    {
      saveSex( 2 );
    }
  };

  ThrottledClickListener maleListener = new ThrottledClickListener(){

    @Override
    public void onThrottledClick( View v )
    {
      saveSex( 1 );
    }
  };

  private final class SwitchViews
  {
    public final View rootView;
    public final CustomTextView femaleSwitch;
    public final CustomTextView maleSwitch;

    public SwitchViews()
    {
      // Uses the outer view's findViewById, so it only works after initViews has inflated the
      // layout.
      rootView = findViewById( R.id.sex_switcher_root );
      maleSwitch = findViewById( R.id.male_switch );
      femaleSwitch = findViewById( R.id.female_switch );
    }
  }
  
  public interface ItemProvider{
    public long getItemId();
    
    public int getItemType();
  }
}
