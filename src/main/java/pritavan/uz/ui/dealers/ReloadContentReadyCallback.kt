/*
 * Waits for the map, then hands it to the fragment's onMapReady before drawing the fetched regions
 * through showRegionDealer.
 */
package pritavan.uz.ui.dealers

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import pritavan.uz.ui.Region

class ReloadContentReadyCallback(private val fragment: DealerMapFragment, private val list: List<Region>) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap?) {
        fragment.onMapReady(googleMap)
        fragment.showRegionDealer(list)
    }
}
