/*
 * A debug screen whose buttons send bus requests for content downloads, practice checks, JSON
 * loads and proxy control, log table content URIs, clear one table, and share the database file.
 * onCreateView binds every view through ItemHolder and routes each button's click to onClick.
 * onClick matches the view id and sends a BusEvent, usually with a Bundle of parameters. Results
 * come back through the methods annotated with matching event types, which show a dialog or toast
 * or update the proxy toggle. Those methods are only reached between Bus.subscribe in
 * onActivityCreated and Bus.unSubscribe in onDestroyView. The proxy toggle is disabled on click
 * and only re-enabled when a START_PROXY_SERVER or STOP_PROXY_SERVER event arrives.
 */
package yoga.ui.fragment.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.data.database.batch.BaseDao;
import com.marqode.yogaplus.R;

import java.io.File;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PoseSequenceDao;
import yoga.data.database.query.PracticePoseDao;
import yoga.data.database.system.BackupCommandUris;
import yoga.data.database.table.LevelsTable;
import yoga.data.database.table.MediaTable;
import yoga.data.database.table.MessagesTable;
import yoga.data.database.table.PoseTypeTable;
import yoga.data.database.table.PosesSequenceTable;
import yoga.data.database.table.PosesTable;
import yoga.data.database.table.PracticePosesTable;
import yoga.data.database.table.TransitionsTable;
import yoga.data.database.table.TypesTable;
import yoga.data.database.table.UserTable;
import yoga.runtime.SessionState;
import yoga.ui.dialog.ConfirmDialog;

public class TestApiFragment extends Fragment implements OnClickListener, BusMarker {

	private static final String TAG = TestApiFragment.class.getSimpleName();
	private static final boolean LOG = AppSettings.isDebugBuild;
	
	/**
	 * Assigned in onCreateView. onActivityCreated and every bus handler dereference it, so they
	 * depend on the view having been created first.
	 */
	private ItemHolder mItemHolder;
	private static final PoseSequenceDao mPoseSequenceHelper = new PoseSequenceDao();
	private static final PoseDao mPoseQueryHelper = new PoseDao();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.test_load_fragment, container, false);
		// Each view is looked up once here, and the holder's references are reused for click
		// routing and state updates.
		mItemHolder = new ItemHolder(root);
		// Every button shares this fragment as its listener, so onClick has to tell them apart by
		// view id.
		mItemHolder.mLogDB.setOnClickListener(this);
		mItemHolder.mShareDB.setOnClickListener(this);
		mItemHolder.mCleareDB.setOnClickListener(this);
		mItemHolder.mLoadImagesForTracks.setOnClickListener(this);
		mItemHolder.mLoadOtherImagesFemale.setOnClickListener(this);
		mItemHolder.mLoadOtherImagesMale.setOnClickListener(this);
		mItemHolder.mLoadImagesMale.setOnClickListener(this);
		mItemHolder.mLoadImagesFemale.setOnClickListener(this);
		mItemHolder.mLoadImagesMale2.setOnClickListener(this);
		mItemHolder.mLoadImagesFemale2.setOnClickListener(this);
		mItemHolder.mLoadImagesMale3.setOnClickListener(this);
		mItemHolder.mLoadImagesFemale3.setOnClickListener(this);
		mItemHolder.mLoadImagesMale4.setOnClickListener(this);
		mItemHolder.mLoadImagesFemale4.setOnClickListener(this);
		mItemHolder.mLoadImagesMale5.setOnClickListener(this);
		mItemHolder.mLoadImagesFemale5.setOnClickListener(this);
		mItemHolder.mLoadVoices.setOnClickListener(this);
		mItemHolder.mLoadMusic.setOnClickListener(this);
		mItemHolder.mCheckPractices.setOnClickListener(this);
		mItemHolder.mLoadJson.setOnClickListener(this);
		mItemHolder.mLoadGoalsJson.setOnClickListener(this);
		mItemHolder.mLoadGoalsImages.setOnClickListener(this);
		mItemHolder.mLoadTransitions.setOnClickListener(this);
		mItemHolder.mStartProxyServer.setOnClickListener(this);
		mItemHolder.mClearProxyCache.setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		// The if/else chain stops at the first id that matches. A view matching no branch does
		// nothing.
		if (v.getId() == mItemHolder.mLogDB.getId()) {
			// Each table's content URI is written under the "SQLite" tag, so the registered URIs
			// can be checked in the log.
			yoga.util.Logger.log("SQLite", PosesTable.contentUri.toString());
			yoga.util.Logger.log("SQLite", TransitionsTable.contentUri.toString());
			yoga.util.Logger.log("SQLite", PosesSequenceTable.contentUri.toString());
			yoga.util.Logger.log("SQLite", MediaTable.contentUri.toString());
			yoga.util.Logger.log("SQLite", MessagesTable.contentUri.toString());
			yoga.util.Logger.log("SQLite", UserTable.contentUri.toString());
			yoga.util.Logger.log("SQLite", PosesTable.contentUri.toString());
			yoga.util.Logger.log("SQLite", LevelsTable.contentUri.toString());
			yoga.util.Logger.log("SQLite", TypesTable.contentUri.toString());
			yoga.util.Logger.log("SQLite", PoseTypeTable.contentUri.toString());
			yoga.util.Logger.log("SQLite", PracticePosesTable.contentUri.toString());
		} else if (v.getId() == mItemHolder.mCleareDB.getId()) {
			// The clear is posted as a Runnable to the handler from Bus.getHandler(0), so the
			// click returns without waiting for the database work.
			Bus.getHandler(0).post(new Runnable() {
				@Override
				public void run() {
					PracticePoseDao pq = new PracticePoseDao();
					pq.clear();

				}
			});
		} else if (v.getId() == mItemHolder.mShareDB.getId()) {
			// share db file
			exportDatabase();
		} else if (v.getId() == mItemHolder.mLoadImagesMale.getId()){
			// Male buttons put sex 1 and female buttons put sex 2. This first pair sends no
			// "level" key, while the pairs below add level 2 to 5.
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("sex", 1);
			Bus.sendRequest(new BusEvent("DOWNLOAD_IMAGES", bundleInput));
		} else if (v.getId() == mItemHolder.mLoadImagesFemale.getId()){
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("sex", 2);
			Bus.sendRequest(new BusEvent("DOWNLOAD_IMAGES", bundleInput));
		} 
		
		else if (v.getId() == mItemHolder.mLoadImagesMale2.getId()){
			// Same request as above with "level" set to 2. The next pairs repeat this with 3, 4
			// and 5.
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("level", 2);
			bundleInput.putInt("sex", 1);
			Bus.sendRequest(new BusEvent("DOWNLOAD_IMAGES", bundleInput));
		} else if (v.getId() == mItemHolder.mLoadImagesFemale2.getId()){
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("level", 2);
			bundleInput.putInt("sex", 2);
			Bus.sendRequest(new BusEvent("DOWNLOAD_IMAGES", bundleInput));
		} 
		
		else if (v.getId() == mItemHolder.mLoadImagesMale3.getId()){
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("level", 3);
			bundleInput.putInt("sex", 1);
			Bus.sendRequest(new BusEvent("DOWNLOAD_IMAGES", bundleInput));
		} else if (v.getId() == mItemHolder.mLoadImagesFemale3.getId()){
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("level", 3);
			bundleInput.putInt("sex", 2);
			Bus.sendRequest(new BusEvent("DOWNLOAD_IMAGES", bundleInput));
		} 
		
		else if (v.getId() == mItemHolder.mLoadImagesMale4.getId()){
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("level", 4);
			bundleInput.putInt("sex", 1);
			Bus.sendRequest(new BusEvent("DOWNLOAD_IMAGES", bundleInput));
		} else if (v.getId() == mItemHolder.mLoadImagesFemale4.getId()){
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("level", 4);
			bundleInput.putInt("sex", 2);
			Bus.sendRequest(new BusEvent("DOWNLOAD_IMAGES", bundleInput));
		} 
		
		else if (v.getId() == mItemHolder.mLoadImagesMale5.getId()){
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("level", 5);
			bundleInput.putInt("sex", 1);
			Bus.sendRequest(new BusEvent("DOWNLOAD_IMAGES", bundleInput));
		} else if (v.getId() == mItemHolder.mLoadImagesFemale5.getId()){
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("level", 5);
			bundleInput.putInt("sex", 2);
			Bus.sendRequest(new BusEvent("DOWNLOAD_IMAGES", bundleInput));
		} else if (v.getId() == mItemHolder.mLoadOtherImagesMale.getId()){
			// Other images use a separate event type, but the sex values are the same 1 and 2.
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("sex", 1);
			Bus.sendRequest(new BusEvent("DOWNLOAD_OTHER_IMAGES", bundleInput));
		} else if (v.getId() == mItemHolder.mLoadOtherImagesFemale.getId()){
			Bundle bundleInput = new Bundle();
			bundleInput.putInt("sex", 2);
			Bus.sendRequest(new BusEvent("DOWNLOAD_OTHER_IMAGES", bundleInput));
		} else if (v.getId() == mItemHolder.mLoadImagesForTracks.getId()){
			// The track-images button sends the same DOWNLOAD_OTHER_IMAGES type with an empty
			// bundle, so neither sex nor level is set.
			Bundle bundleInput = new Bundle();
			Bus.sendRequest(new BusEvent("DOWNLOAD_OTHER_IMAGES", bundleInput));
		} else if (v.getId() == mItemHolder.mLoadVoices.getId()){
			// These requests take no parameters, so each one carries a fresh empty Bundle.
			Bus.sendRequest(new BusEvent("DOWNLOAD_VOICES", new Bundle()));
		} else if (v.getId() == mItemHolder.mLoadMusic.getId()){
			Bus.sendRequest(new BusEvent("DOWNLOAD_MUSIC", new Bundle()));
		} else if (v.getId() == mItemHolder.mCheckPractices.getId()){
			Bus.sendRequest(new BusEvent("CHECK_PRACTICES", new Bundle()));
		} else if (v.getId() == mItemHolder.mLoadJson.getId()){
			Bus.sendRequest(new BusEvent("LOAD_UPDATE_JSON", new Bundle()));
		} else if (v.getId() == mItemHolder.mLoadGoalsJson.getId()){
			Bus.sendRequest(new BusEvent("DOWNLOAD_PREPOPULATE_GOALS", new Bundle()));
		} else if (v.getId() == mItemHolder.mLoadGoalsImages.getId()){
			Bus.sendRequest(new BusEvent("DOWNLOAD_GOALS_IMAGES", new Bundle()));
		} else if (v.getId() == mItemHolder.mLoadTransitions.getId()){
			Bus.sendRequest(new BusEvent("GET_ALL_TRANSITIONS", new Bundle()));
		} else if (v.getId() == mItemHolder.mStartProxyServer.getId()) {
			// The toggle has already flipped by the time onClick runs, so isChecked gives the new
			// state: checked means start. The button stays disabled until startProxyServer or
			// stopProxyServer re-enables it.
			mItemHolder.mStartProxyServer.setEnabled(false);
			if (mItemHolder.mStartProxyServer.isChecked()){
				// Proxy events are built without a bundle.
				Bus.sendRequest(new BusEvent("START_PROXY_SERVER"));
			} else {
				Bus.sendRequest(new BusEvent("STOP_PROXY_SERVER"));
			}
		} else if (v.getId() == mItemHolder.mClearProxyCache.getId()) {
			Bus.sendRequest(new BusEvent("CLEAR_PROXY_CACHE"));
		}
	}

	public void exportDatabase() {
		// The backup command is sent before the file is looked up. The existence check below
		// reports when nothing is at the expected path.
		BaseDao.sendCommand(BackupCommandUris.backupCommandUri);

		File sd = Environment.getExternalStorageDirectory();
		// Resolves to <external storage root>/YOGA/.db/yoga.db.
		File data = new File(sd + "/YOGA/.db/yoga.db");

		// A missing file gives a toast with the absolute path that was checked, and no share
		// intent is started.
		if (!data.exists()) {
			Toast.makeText(
					getActivity(),
					"DB non exist in " + data.getAbsolutePath(),
					Toast.LENGTH_LONG
					).show();
		} else {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("vnd.android.cursor.dir/email");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(data));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Yoga database file, v.14");

			// startActivity throws ActivityNotFoundException when no app handles the intent. Any
			// exception here falls back to telling the user where to copy the file by hand.
			try {
				startActivity(shareIntent);
			} catch (Exception e) {
				Toast.makeText(
						getActivity(),
						"Can not send, please copy manually from " + data.getAbsolutePath(),
						Toast.LENGTH_LONG
						).show();
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Subscribing here and unsubscribing in onDestroyView limits event delivery to the time
		// the view exists. Events sent while the view is gone do not reach this fragment.
		Bus.subscribe(this);
		SessionState ss = SessionState.getInstance();
		// The toggle's checked state and the clear-cache button's enabled state both follow
		// SessionState.hasPosition() when the screen opens.
		mItemHolder.mStartProxyServer.setChecked(ss.hasPosition());
		mItemHolder.mClearProxyCache.setEnabled(ss.hasPosition());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Bus.unSubscribe(this);
	}
	
	@SuppressWarnings("unused")
	@BusEvent.Subscribe(type = "START_PROXY_SERVER")
	public void startProxyServer(BusEvent busEvent){
		// Marks the proxy as running and re-enables the toggle that onClick disabled. Clearing the
		// cache is allowed only in this state.
		mItemHolder.mStartProxyServer.setChecked(true);
		mItemHolder.mStartProxyServer.setEnabled(true);
		mItemHolder.mClearProxyCache.setEnabled(true);
	}
	
	@SuppressWarnings("unused")
	@BusEvent.Subscribe(type = "STOP_PROXY_SERVER")
	public void stopProxyServer(BusEvent busEvent){
		// The mirror of startProxyServer: the toggle is unchecked and re-enabled, and clear-cache
		// is disabled.
		mItemHolder.mStartProxyServer.setChecked(false);
		mItemHolder.mStartProxyServer.setEnabled(true);
		mItemHolder.mClearProxyCache.setEnabled(false);
	}
	
	@SuppressWarnings("unused")
	@BusEvent.Subscribe(type = "GET_ALL_TRANSITIONS")
	public void getAllTransitions(BusEvent busEvent) {
		// RESULT_OK shows the success string and any other code shows the error string. The dialog
		// title "GET_TRANSITIONS" differs from the event type.
		if (busEvent.resultCode == Activity.RESULT_OK) {
			showDialog("GET_TRANSITIONS", getString(R.string.success_text));
		} else {
			showDialog("GET_TRANSITIONS", getString(R.string.error_text));
		}
	}
	
	@SuppressWarnings("unused")
	@BusEvent.Subscribe(type = "GET_POSES")
	public void onGetPoses(BusEvent busEvent) {
		// Same success/error dialog pattern as getAllTransitions, titled with the event type.
		if (busEvent.resultCode == Activity.RESULT_OK) {
			showDialog("GET_POSES", getString(R.string.success_text));
		} else {
			showDialog("GET_POSES", getString(R.string.error_text));
		}
	}
	
	@SuppressWarnings("unused")
	@BusEvent.Subscribe(type = "GET_TYPES")
	public void onGetTypes(BusEvent busEvent) {
		if (busEvent.resultCode == Activity.RESULT_OK) {
			showDialog("GET_TYPES", getString(R.string.success_text));
		} else {
			showDialog("GET_TYPES", getString(R.string.error_text));
		}
	}
	
	@SuppressWarnings("unused")
	@BusEvent.Subscribe(type = "GET_LEVELS")
	public void onGetLevels(BusEvent busEvent) {
		if (busEvent.resultCode == Activity.RESULT_OK) {
			showDialog("GET_LEVELS", getString(R.string.success_text));
		} else {
			showDialog("GET_LEVELS", getString(R.string.error_text));
		}
	}
	
	@BusEvent.Subscribe(type = "LOAD_JSON")
	public void onLoadJson(BusEvent busEvent) {
		
	}
	
	@BusEvent.Subscribe(type = "CHECK_PRACTICES")
	public void practiceChecker(BusEvent busEvent) {
		// Unlike the other handlers, failure shows the "exception" string from bundleOutput
		// instead of the generic error text. A missing key yields null, so the dialog message is
		// null.
		if (busEvent.resultCode == Activity.RESULT_OK) {
			showDialog("PRACTICE CHECKER", getString(R.string.success_text));
		} else {
			String log = busEvent.bundleOutput.getString("exception");
			showDialog("PRACTICE CHECKER", log);
		}
	}
	
	/**
	 * Builds a ConfirmDialog with a single OK button that has no listener, so tapping it only
	 * dismisses the dialog. The dialog is shown with no fragment tag.
	 */
	private void showDialog(String title, String message) {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(getResources().getString(R.string.ok), null);
		dialog.show(getFragmentManager(), null);
	}
	
	@BusEvent.Subscribe(type = "CLEAR_PROXY_CACHE")
	public void clearProxyCache(BusEvent busEvent){
		// The result is read from bundleInput. A missing key gives false, so the toast reads
		// "failed to clean". Example: true produces "Proxy cache is clean".
		boolean isClean = busEvent.bundleInput.getBoolean("cache_clean");
		String clean = isClean ? "is clean" : "failed to clean";
		String msg = String.format("Proxy cache %s", clean);
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Holds final references to every view of test_load_fragment. Each id must exist in the
	 * layout, because onCreateView calls setOnClickListener on all the buttons.
	 */
	private static final class ItemHolder {

		public final RelativeLayout mRoot;
		public final Button mLogDB;
		public final Button mLoadTransitions;
		public final Button mShareDB;
		public final Button mCleareDB;
		public final Button mLoadMusic;
		public final Button mLoadOtherImagesMale;
		public final Button mLoadOtherImagesFemale;
		public final Button mLoadImagesForTracks;
		public final Button mLoadImagesMale;
		public final Button mLoadImagesFemale;
		public final Button mLoadImagesMale2;
		public final Button mLoadImagesFemale2;
		public final Button mLoadImagesMale3;
		public final Button mLoadImagesFemale3;
		public final Button mLoadImagesMale4;
		public final Button mLoadImagesFemale4;
		public final Button mLoadImagesMale5;
		public final Button mLoadImagesFemale5;
		public final Button mLoadVoices;
		public final Button mCheckPractices;
		public final Button mLoadJson;
		public final Button mLoadGoalsJson;
		public final Button mLoadGoalsImages;
		/**
		 * The only ToggleButton. onClick reads its checked state, and the proxy handlers set it.
		 */
		public final ToggleButton mStartProxyServer;
		public final Button mClearProxyCache;
		
		public ItemHolder(View root) {
			mRoot = root.findViewById(R.id.root_view);
			mLogDB = root.findViewById(R.id.log_db);
			mLoadTransitions = root.findViewById(R.id.load_transitions);
			mShareDB = root.findViewById(R.id.share_db);
			mCleareDB = root.findViewById(R.id.cleare_db);
			mLoadMusic = root.findViewById(R.id.load_music);
			mLoadOtherImagesMale = root.findViewById(R.id.load_other_images_male);
			mLoadOtherImagesFemale = root.findViewById(R.id.load_other_images_female);
			mLoadImagesForTracks = root.findViewById(R.id.load_images_track);
			mLoadImagesMale = root.findViewById(R.id.load_images_male);
			mLoadImagesFemale = root.findViewById(R.id.load_images_female);
			mLoadImagesMale2 = root.findViewById(R.id.load_images_male_2);
			mLoadImagesFemale2 = root.findViewById(R.id.load_images_female_2);
			mLoadImagesMale3 = root.findViewById(R.id.load_images_male_3);
			mLoadImagesFemale3 = root.findViewById(R.id.load_images_female_3);
			mLoadImagesMale4 = root.findViewById(R.id.load_images_male_4);
			mLoadImagesFemale4 = root.findViewById(R.id.load_images_female_4);
			mLoadImagesMale5 = root.findViewById(R.id.load_images_male_5);
			mLoadImagesFemale5 = root.findViewById(R.id.load_images_female_5);
			mLoadVoices = root.findViewById(R.id.load_voices);
			mCheckPractices = root.findViewById(R.id.check_practices);
			mLoadJson = root.findViewById(R.id.load_update_json);
			mLoadGoalsJson = root.findViewById(R.id.load_goals_json);
			mLoadGoalsImages = root.findViewById(R.id.load_goals_images);
			mStartProxyServer = root.findViewById(R.id.start_proxy_server);
			mClearProxyCache = root.findViewById(R.id.clear_proxy_cache);
		}

	}
	
}
