// Stand-in for the Google Maps SDK's Polyline (needs Google Play services, absent here): the app
// draws no line, so remove() has nothing to take off the map.
package com.google.android.gms.maps.model;

public final class Polyline {
    public void remove() {
    }
}
