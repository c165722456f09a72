/*
 * Stand-in for Google Maps for Android (play-services-maps), which draws only through the Google
 * Play services app that no machine here has.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
