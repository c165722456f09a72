/*
 * Stand-in for Google Maps for Android (play-services-maps), which draws only through the Google
 * Play services app that no machine here has: writes its markers and camera on its view as text.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public final class GoogleMap {
    private final StringBuilder mMarkers = new StringBuilder();
    private String mCamera = "";
    private TextView mView;

    void setView(TextView view) {
        mView = view;
        show();
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.append("Marker ").append(format(options.getPosition()));
        if (options.getTitle() != null) {
            mMarkers.append(' ').append(options.getTitle());
        }
        mMarkers.append('\n');
        show();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = String.format(Locale.ENGLISH, "Camera %s zoom %.1f", format(update.target),
                update.zoom);
        show();
    }

    private static String format(LatLng position) {
        return String.format(Locale.ENGLISH, "%.6f, %.6f", position.latitude, position.longitude);
    }

    private void show() {
        if (mView != null) {
            mView.setText(mMarkers + mCamera);
        }
    }
}
