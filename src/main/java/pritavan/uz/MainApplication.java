/*
 * Gives MapKit its API key in Application.onCreate, which runs before any activity starts, so map
 * code used later finds the key set.
 */
package pritavan.uz;

import android.app.Application;

import com.yandex.mapkit.MapKitFactory;

public final class MainApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // Your Yandex Maps API key.
        MapKitFactory.setApiKey("YOUR_YANDEX_MAPKIT_API_KEY");
    }
}
