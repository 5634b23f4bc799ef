// Stand-in for the Google Maps SDK's Marker (needs Google Play services, absent here): a marker
// on a map's list, with its position.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private final LatLng position;

    public Marker(Collection<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        map.remove(this);
    }
}
