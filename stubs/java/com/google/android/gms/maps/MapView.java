// Stand-in for the Google Maps SDK's MapView (needs Google Play services, absent here): draws
// nothing; onCreate makes its GoogleMap, getMapAsync hands it over on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap();
        for (OnMapReadyCallback callback : pending) getMapAsync(callback);
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        GoogleMap m = map;
        if (m == null) pending.add(callback);
        else new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(m));
    }

    // No renderer runs here, so the other lifecycle calls have nothing to start or stop.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
