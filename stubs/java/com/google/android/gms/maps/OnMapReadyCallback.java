/*
 * Stand-in for Google Maps for Android (play-services-maps), which draws only through the Google
 * Play services app that no machine here has.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
