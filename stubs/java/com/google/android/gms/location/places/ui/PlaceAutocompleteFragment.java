/*
 * Stand-in for Google Places' PlaceAutocompleteFragment, which no package registry here serves.
 * A framework Fragment whose view holds the search input (place_autocomplete_search_input, in
 * stubs/res); what the user types there is the place. No places are looked up.
 */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.places.R;

public class PlaceAutocompleteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.place_autocomplete_fragment, container, false);
    }
}
