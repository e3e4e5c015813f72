/*
 * Keeps the panel's VolumeView once it is inflated and passes volume step requests on to it;
 * callers reach the view only through updateSystemVolume.
 */
package yoga.ui.fragment.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marqode.yogaplus.R;

import yoga.ui.widget.VolumeView;

/**
 * The volume overlay's panel: a VolumeView with the device row, stepped by the volume keys.
 */
public class VolumeFragment extends Fragment {

    private VolumeView mVolumeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_volume, container, false);
        // Stays null until onCreateView runs, which is why updateSystemVolume checks it.
        mVolumeView = root.findViewById(R.id.volume_view);
        return root;
    }

    /**
     * Moves the device volume by {@code change} steps; does nothing before the view exists.
     */
    public void updateSystemVolume(int change) {
        if (mVolumeView != null) {
            mVolumeView.updateSystemVolume(change);
        }
    }
}
