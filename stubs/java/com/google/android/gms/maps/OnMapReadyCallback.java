// Stand-in for the Google Maps SDK (needs Google Play services, absent here): map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
