/*
 * Stand-in for Google Maps' GoogleMap: the map handed to OnMapReadyCallback. No map is drawn
 * (a renderer is not rebuilt), so it has no members.
 */
package com.google.android.gms.maps;

public final class GoogleMap {

    GoogleMap() {
    }
}
