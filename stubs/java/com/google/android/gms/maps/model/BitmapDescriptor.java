// Stand-in for the Google Maps SDK's BitmapDescriptor (needs Google Play services, absent here):
// a marker icon; the stand-in map draws nothing, so it keeps no picture.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
