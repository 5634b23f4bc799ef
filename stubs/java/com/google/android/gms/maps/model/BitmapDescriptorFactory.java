// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (needs Google Play services, absent here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
