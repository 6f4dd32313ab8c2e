/*
 * Inflates a layout that nests a map fragment and asks that map to load asynchronously, passing
 * the ready map to the host activity.
 */
package pritanix.tech.eventsapp.AddNewEventActivityFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import pritanix.tech.eventsapp.R;

public class LocationFragment extends Fragment {

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_location,container,false);
        // The map lives in this fragment's own layout, so it is looked up in the child fragment
        // manager rather than the activity's.
        SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The host activity must implement OnMapReadyCallback, because it is cast to that type
        // here and receives onMapReady. Any other host fails with ClassCastException.
        map.getMapAsync((OnMapReadyCallback) getActivity());

        return rootView;
    }

}
