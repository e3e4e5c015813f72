/*
 * Provides a search box view that inflates its own layout, reports typed text to a SearchListener
 * after a pause, and offers a clear button and a search icon. Each edit passes through
 * afterTextChanged, which shows or hides the clear button and restarts a delayed handler message.
 * When that message fires, the handler reads the field's current text and forwards it to the
 * listener. The editor's search action only hides the keyboard. The text survives recreation
 * through SavedState, and pending messages are dropped when the view leaves its window.
 */
package yoga.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import yoga.util.KeyboardUtils;

public class SearchPosesEditView extends RelativeLayout implements TextWatcher, View.OnClickListener{

  private ViewHolder views;
  private Context context;
  private SearchListener listener;
  /**
   * What code of the one debounce message; removing messages with this value cancels any pending
   * search.
   */
  private final int searchMessageId = 1;
  private Handler searchHandler;
  /**
   * Quiet period after the last edit before the listener is told about it.
   */
  private final long searchDelayMs = 500; // milliseconds

  public SearchPosesEditView(Context context)
  {
    super( context );
    // The message carries no text, so the listener gets whatever the field holds when the delay
    // runs out, not the text at the moment of the edit.
    searchHandler = new Handler(){

      @Override
      public void handleMessage( Message msg )
      {
        if( msg.what == searchMessageId ) {
          if( views != null && views.searchEditText != null ) {
            Editable text = views.searchEditText.getEditableText();
            if( listener != null )
              listener.onSearchTextChanged( text.toString() );
          }
        }
      }
    };
    // No attributes are passed, so the theme colors in initView are not applied and the layout's
    // own look stays.
    initView( context, null );
  }

  @Override
  public void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Drops any queued search so the listener is not called after the view is detached.
    if( searchHandler != null )
      searchHandler.removeCallbacksAndMessages( null );
  }

  public SearchPosesEditView(Context context, AttributeSet attrs)
  {
    super( context, attrs );
    // Same debounce handler as the one-argument constructor.
    searchHandler = new Handler(){

      @Override
      public void handleMessage( Message msg )
      {
        if( msg.what == searchMessageId ) {
          if( views != null && views.searchEditText != null ) {
            Editable text = views.searchEditText.getEditableText();
            if( listener != null )
              listener.onSearchTextChanged( text.toString() );
          }
        }
      }
    };
    initView( context, attrs );
  }
  
  public void showSearchKeyboard()
  {
    // Runs 200 ms later so the field can take focus once it is laid out. toggleSoftInputFromWindow
    // flips the keyboard state, so if the keyboard is already showing, this call hides it.
    this.postDelayed( new Runnable() {
      @Override
      public void run() {
        getEditText().setFocusable(true);
        getEditText().setEnabled(true);
        getEditText().setFocusableInTouchMode(true);
        InputMethodManager inputMgr = (InputMethodManager) getEditText()
            .getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        inputMgr.toggleSoftInputFromWindow(getEditText().getApplicationWindowToken(),
            0, 0);
        getEditText().requestFocus();
      }
    }, 200);
    
  }

  private void initView( Context context, AttributeSet attrs )
  {
    // Attaches the layout to this view; the ViewHolder must be built afterwards because it looks
    // up the children by id.
    final View inflatedContent = LayoutInflater.from( context ).inflate( R.layout.view_search_poses_edit, this, true );
    this.context = context;
    views = new ViewHolder( inflatedContent );
    views.searchEditText.addTextChangedListener( this );
    views.searchEditText.setOnEditorActionListener( new TextView.OnEditorActionListener()
    {

      @Override
      public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
      {
        boolean ret = false;
        // Only the search key is consumed, and it only hides the keyboard, since searching is
        // already driven by the text watcher. Other actions return false so default handling runs.
        if( actionId == EditorInfo.IME_ACTION_SEARCH ) {
          KeyboardUtils.hideKeyboardByToken( views.searchEditText.getWindowToken() );
          ret = true;
        }
        return ret;
      }
    } );
    setClickListeners();
    if( attrs != null ) {
      TypedArray a = getContext().obtainStyledAttributes( attrs, R.styleable.SearchPosesEditView );
      // Reads the first attribute of the styleable. When it is absent, the default 0 picks the
      // black-text look, and values other than 0 and 1 leave the layout unchanged.
      int theme = a.getInt( 0, 0 );
      if( theme == 0 ) {
        views.searchEditText.setTextColor( Color.BLACK );
        views.editTextRoot.setBackgroundResource( R.drawable.search_view_background_active );
        views.searchIcon.setImageResource( R.drawable.ic_menu_search );
        views.clearButton.setImageResource( R.drawable.clear_icon );
      } else if( theme == 1 ) {
        views.searchEditText.setTextColor( Color.WHITE );
        views.editTextRoot.setBackgroundResource( R.drawable.search_view_background_active_white );
        views.searchIcon.setImageResource( R.drawable.ic_menu_search );
        views.clearButton.setImageResource( R.drawable.clear_icon_white );
      }

      // Returns the TypedArray to the system pool; it must not be used after this.
      a.recycle();
    }

  }

  public EditText getEditText(){
      return views.searchEditText;
  }
  
  public void setListener( SearchListener listener )
  {
    this.listener = listener;
  }

  public interface SearchListener
  {
    void onSearchTextChanged( String text );

    void onClearPressed();
  }

  public void setClickListeners()
  {
    views.clearButton.setOnClickListener( this );
    views.searchIcon.setOnClickListener( this );
  }

  @Override
  public void onClick( View v )
  {
    // Clear button: with text present it empties the field, which goes through afterTextChanged
    // and so reports an empty search after the delay. With an empty field it opens the keyboard
    // instead.
    if( v.getId() == views.clearButton.getId() ) {
      if( views.searchEditText.getText().toString().length() > 0 ) {
        views.searchEditText.setText( "" );
      } else {
        KeyboardUtils.showKeyboard( getContext(), views.searchEditText );
      }
    } else if( v.getId() == views.searchIcon.getId() ) {
      // Search icon: does nothing without a listener. With text, the listener hears an empty
      // search at once, then the field is cleared and onClearPressed follows. The setText also
      // schedules a delayed empty search, so the listener may get "" twice.
      if( listener != null ) {
        if( !TextUtils.isEmpty( views.searchEditText.getText().toString() ) )
          listener.onSearchTextChanged( "" );
        views.searchEditText.setText( "" );
        listener.onClearPressed();
      }
    }

  }
  
  @Override
  public void beforeTextChanged( CharSequence s, int start, int count, int after )
  {
  }

  @Override
  public void onTextChanged( CharSequence s, int start, int before, int count )
  {
  }

  @Override
  public void afterTextChanged( Editable s )
  {
    if( s.toString().length() > 0 ) {
      views.clearButton.setVisibility( View.VISIBLE );
    } else {
      views.clearButton.setVisibility( View.GONE );
    }
    // Restarts the delay. Typing a at 0 ms and ab at 300 ms cancels the first message, so the
    // listener gets ab once, at 800 ms.
    searchHandler.removeMessages( searchMessageId );
    searchHandler.sendEmptyMessageDelayed( searchMessageId, searchDelayMs );
  }

  private class ViewHolder
  {
    public View rootView;
    public RelativeLayout editTextRoot;
    public EditText searchEditText;
    public ImageView clearButton;
    public ImageView searchIcon;

    public ViewHolder( View rootView )
    {
      this.rootView = rootView;
      searchEditText = rootView.findViewById( R.id.search_text );
      editTextRoot = rootView.findViewById( R.id.edit_text_root );
      clearButton = rootView.findViewById( R.id.search_clear_btn );
      searchIcon = rootView.findViewById( R.id.search_icon );
    }
  }

  @Override
  public Parcelable onSaveInstanceState()
  {
    Parcelable superState = super.onSaveInstanceState();
    SavedState ss = new SavedState( superState );
    // Only the text is saved; the superclass state is carried along inside.
    ss.text = views.searchEditText.getText().toString();
    return ss;
  }

  @Override
  public void onRestoreInstanceState( Parcelable state )
  {
    // States not produced by onSaveInstanceState go straight to the superclass.
    if( ! ( state instanceof SavedState ) ) {
      super.onRestoreInstanceState( state );
    } else {
      SavedState ss = (SavedState) state;
      super.onRestoreInstanceState( ss.getSuperState() );
      // setText runs the text watcher, so restoring also schedules a search with the restored
      // text.
      if( views != null )
        views.searchEditText.setText( ss.text );
    }
  }

  /**
   * Parcel form of the search text; writeToParcel and the Parcel constructor must write and read
   * in the same order.
   */
  private static class SavedState extends BaseSavedState
  {
    private String text;

    private SavedState(Parcelable superState)
    {
      super( superState );
    }

    private SavedState(Parcel in)
    {
      super( in );
      text = in.readString();
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
      super.writeToParcel( out, flags );
      out.writeString( text );
    }

    /**
     * Required by Parcelable so the system can rebuild the state from a Parcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>(){
      @Override
      public SavedState createFromParcel( Parcel in )
      {
        return new SavedState( in );
      }

      @Override
      public SavedState[] newArray( int size )
      {
        return new SavedState[size];
      }
    };
  }
}
