/*
 * Stand-in for Google Maps' OnMapReadyCallback (the served play-services-maps is built on AndroidX
 * and can't be used with the support library here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
