/*
 * A debug screen that shows live proxy-cache state, the requested URL, cached parts, errors, CPU
 * load and network figures from bus events. onCreateView subscribes and asks for CPU sampling to
 * start. onDestroyView asks it to stop and unsubscribes. Some handlers write straight to a view.
 * Others update one of four status fields and call updateCacheStatus, which rebuilds the status
 * line from all four, so each event keeps the latest values of the others.
 */
package yoga.ui.fragment.common;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import java.util.ArrayList;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.ui.widget.ProxyCacheParticlesView;

public class TestProxyFragment extends Fragment implements BusMarker{

	private ItemHolder mItemHolder;
	
	/**
	 * Placeholder text shown in the status line until the first matching event replaces it.
	 */
	private String mProxyState = "Unknown status";
	private String mCPULoad = "CPU: -";
	private int mNetSpeed = 0;
	private int mNetLatency = 0;
	
	public TestProxyFragment() { 
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.test_fragment_proxy, container, false);
		mItemHolder = new ItemHolder(root);
		// The subscription is made after mItemHolder is assigned, because every handler writes to
		// its views.
		Bus.subscribe(this);
		Bus.sendRequest(new BusEvent("CPU_USAGE_START"));
		// mMainRoot is the inflated root itself.
		return mItemHolder.mMainRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Bus.sendRequest(new BusEvent("CPU_USAGE_STOP"));
		Bus.unSubscribe(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@BusEvent.Subscribe(type = "NOW_SEND_CACHED_PARTS")
	public void playerPlayFromCache(BusEvent busEvent){
		mProxyState = "Play from cache";
		updateCacheStatus();
	}
	
	@BusEvent.Subscribe(type = "NOW_SEND_FROM_WEB")
	public void playerPlayFromWeb(BusEvent busEvent){
		mProxyState = "Play from web";
		updateCacheStatus();
	}
	
	@BusEvent.Subscribe(type = "PROXY_REQUESTED_URL")
	public void proxyRequestedUrl(BusEvent busEvent){
		String requestedUrl = busEvent.bundleInput.getString("requested_url");
		mItemHolder.mCurrentUrl.setText(requestedUrl);
	}
	 
	@BusEvent.Subscribe(type = "CURRENT_FILE_HAVE_CACHED_PARTS")
	public void showCachedParts(BusEvent busEvent){
		// Old cells are cleared before the new length and loaded cells are set. invalidate then
		// redraws the view with the new data.
		mItemHolder.mParticles.clearCells();
		Bundle data = busEvent.bundleInput;
		final int totalTracks = data.getInt("total_tracks");
		final ArrayList<Integer> loadedTracks = data.getIntegerArrayList("loaded_tracks");
		mItemHolder.mParticles.setLength(totalTracks);
		mItemHolder.mParticles.setCells(loadedTracks);
		mItemHolder.mParticles.invalidate();
	}
	
	@BusEvent.Subscribe(type = "PROXY_ERROR")
	public void playerProxyHaveError(BusEvent busEvent){
		String errorMsg = busEvent.bundleInput.getString("proxy_error_msg");
		mItemHolder.mCacheError.setText(errorMsg);
	}
	
	@BusEvent.Subscribe(type = "CPU_USAGE")
	public void cpuUsage(BusEvent busEvent){
		int usage = busEvent.bundleInput.getInt("cpu");
		// %% prints a literal percent sign, so usage 12 gives "CPU: 12%".
		mCPULoad = String.format("CPU: %s%%", usage);
		updateCacheStatus();
	}
	
	@BusEvent.Subscribe(type = "NET_USAGE")
	public void netUsage(BusEvent busEvent){
		Bundle data = busEvent.bundleInput;
		mNetSpeed = data.getInt("net_speed");
		int latency = data.getInt("net_latency");
		// Speed is always replaced, but only a positive latency replaces the stored one. Zero or
		// negative readings keep the last known value.
		if (latency > 0){
			mNetLatency = latency;
		}
		updateCacheStatus();
	}
	
	private void updateCacheStatus(){
		String format = "%s. %s. Latency: %s ms. Download: %s Kbps.";
		// Speed is divided by 1000 with integer division. Example: state "Play from web", "CPU:
		// 12%", latency 80 and speed 2500000 give "Play from web. CPU: 12%. Latency: 80 ms.
		// Download: 2500 Kbps." Any speed below 1000 shows as 0.
		String toPrint = String.format(format, mProxyState, mCPULoad, mNetLatency, mNetSpeed / 1000);
		mItemHolder.mCacheState.setText(toPrint);
	}
	
	private static final class ItemHolder{
		public final View mMainRoot;
		public final ProxyCacheParticlesView mParticles;
		public final TextView mCurrentUrl;
		public final TextView mCacheState;
		public final TextView mCacheError;
		public ItemHolder(View mainRoot) {
			mMainRoot = mainRoot;
			mParticles = mainRoot.findViewById(R.id.proxyCacheParticles);
			mCurrentUrl = mainRoot.findViewById(R.id.proxyCacheUrl);
			mCacheState = mainRoot.findViewById(R.id.proxyCacheState);
			mCacheError = mainRoot.findViewById(R.id.proxyError);
		}
	}
	
}
