package com.galdelor.pg.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galdelor.pg.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Class for an activity with a Google map,
 * which marks the last known location of the phone.
 * PGDataActivity starts it only when a location provider is enabled.
 */
public class PGMapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Zoom level of the camera over the marked location.
     */
    private static final float MAP_ZOOM = 15.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        /* obtain the map fragment and get notified when the map is ready to be used */
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Marks the last known location, from GPS or else from the network,
     * and moves the camera there; with no known location the map stays as it is.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.addMarker(new MarkerOptions().position(position).title("You are here"));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, MAP_ZOOM));
        }
    }
}
