/*
 * Shows dealers as markers on a Google map and lets the user act on a tapped dealer. Region data
 * comes either from the activity cache or from the dealers API, and is drawn only after onMapReady
 * has stored the map, because showRegionDealer uses googleMap with !!. The MapView is created in
 * onCreateView, and every lifecycle callback is passed on to it. A two-page pager holds a button
 * that calls removeRoute and a button that opens the region list.
 */
package pritavan.uz.ui.dealers

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.support.annotation.DrawableRes
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.common.MyLayoutInflater
import pritavan.uz.common.MyViewPageAdapter
import pritavan.uz.common.containsMy
import pritavan.uz.common.fragment.MoldFragment
import pritavan.uz.common.homeActivity
import pritavan.uz.common.launchUI
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.uzavtoApi
import pritavan.uz.ui.Dealer
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.Region
import pritavan.uz.ui.lineup.LineupOfferFragment
import pritavan.uz.util.MapUtils

class DealerMapFragment : MoldFragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Read lazily from the fragment arguments; the !! throws on first access if the argument is
     * absent.
     */
    private val argDealerInfo by lazy { parcelableArgument(ArgDealer::class.java)!! }
    /**
     * The last tapped marker, which removeRoute uses to recenter the camera.
     */
    private var chosenMarker: Marker? = null

    private var mapView: MapView? = null

    private var currentPosition: Marker? = null
    private var googleMap: GoogleMap? = null
    private var routePolyline: Polyline? = null

    /**
     * Dealers of every region drawn, flattened into one list, which onMarkerClick searches.
     */
    private var regionDealer: List<Dealer>? = null

    companion object {
        fun newInstance(argDealer: ArgDealer): DealerMapFragment {
            return parcelableArgumentNewInstance(DealerMapFragment::class.java, argDealer,
                    ArgDealer::class.java, argDealer.title)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dealers, container, false)!!
        mapView = view.findViewById(R.id.map)
        // MapView needs onCreate with the saved state before use; the overrides below pass on the
        // remaining lifecycle events.
        mapView!!.onCreate(savedInstanceState)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Drops any map held from an earlier view, so that onMapReady, which keeps only the first
        // map it receives, will store the new one.
        googleMap?.clear()
        googleMap = null
        mapView!!.getMapAsync(this)

        // A non-empty cached region list is drawn directly; otherwise reloadContent fetches the
        // list.
        if (HomeActivity.cacheRegionList != null && HomeActivity.cacheRegionList?.isNotEmpty() == true) {
            // googleMap was cleared just above, so this branch waits for the map, stores it
            // through onMapReady, and then draws.
            if (googleMap == null) {
                mapView!!.getMapAsync {
                    onMapReady(it)
                    showRegionDealer(HomeActivity.cacheRegionList)
                }
                return
            }
            showRegionDealer(HomeActivity.cacheRegionList)
        } else {
            reloadContent()
        }
    }

    override fun reloadContent() {
        // Fetches the dealers for the filial and draws them once the map is ready; a failure shows
        // an error alert.
        launchUI(call = uzavtoApi().dealers(filial = argDealerInfo.filial),
                onSuccess = { mapView!!.getMapAsync(ReloadContentReadyCallback(this, it!!)) },
                onError = { alertError(activity!!, it) })

    }

    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView!!.onPause()
    }

    override fun onStart() {
        super.onStart()
        mapView!!.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView!!.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView!!.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView!!.onDestroy()
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap?) {
        // Both getMapAsync calls in onActivityCreated deliver a map, and only the first is kept
        // and configured.
        if (this.googleMap == null) {
            this.googleMap = googleMap
            this.googleMap!!.isMyLocationEnabled = true
            this.googleMap!!.setOnMarkerClickListener(this)
            this.googleMap!!.uiSettings.isCompassEnabled = false
        }
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        this.chosenMarker = marker
        regionDealer?.let {
            it.forEach {
                if (it.lat_lng != null) {
                    // Dealers are matched to the marker by their "lat,lng" string
                    if ("${marker!!.position.latitude},${marker.position.longitude}" == it.lat_lng) {
                        // Without an order, the tap opens an info dialog; with an order, it opens
                        // the offer screen for that dealer's id.
                        if (argDealerInfo.order == null) {
                            DealershipInfoDialog.show(activity!!, it)
                        } else {
                            homeActivity().addContent(LineupOfferFragment.newInstance(argDealerInfo.order!!, it.dealer_id))
                            return true
                        }
                        return true
                    }
                }
            }
        }
        // Returning true on every path consumes the click, so the map skips its default marker
        // handling.
        return true
    }

@SuppressLint("InflateParams")
    fun showRegionDealer(regions: List<Region>?) {
        regions ?: return
        // A region passed back from another screen is used once and then cleared, so later calls
        // fall back to the argument's regionId.
        val resultFromFragment = homeActivity().resultFromFragment
        homeActivity().resultFromFragment = null
        val regionId = if (resultFromFragment != null && resultFromFragment is Region) {
            resultFromFragment.regionId
        } else argDealerInfo.regionId
        // An empty region id keeps every region, as the dealer list does.
        val list = regions.filter { region -> (regionId.isNullOrEmpty() || region.regionId == regionId) && region.dealers.isNotEmpty() }
        // If no region matches or has dealers, nothing is drawn and the pager is left unset.
        if (list.isEmpty()) return

        val pager = view!!.findViewById<ViewPager>(R.id.pager)
        val adapter = ViewGroupPagerAdapter()
        pager.adapter = adapter
        // Page 0 is the hide-route button and page 1 the regions button, which is shown first.
        val items = arrayListOf(
                MyLayoutInflater.inflate(R.layout.layout_dealer_btn_hide_route),
                MyLayoutInflater.inflate(R.layout.layout_dealer_btn_regions))
        items[0].setOnClickListener { removeRoute() }
        items[1].setOnClickListener {
            homeActivity().replaceContent(DealerRegionsFragment.newInstance(argDealerInfo.filial, adapter.getRegion()?.regionId ?: argDealerInfo.regionId ?: ""), true)
        }
        adapter.setItems(items)
        pager.setCurrentItem(1, true)

        // Removes earlier markers so that a redraw does not stack duplicates.
        googleMap!!.clear()

        // The pager label shows the first matching region.
        adapter.setRegion(list[0])
        // onMarkerClick matches markers against the dealers of every region shown.
        regionDealer = list.flatMap { it.dealers }
        var found = false
        val boundsBuilder = LatLngBounds.builder()
        list.forEach {
            it.dealers.forEach {
                if (it.hasLocation()) {
                    val latLng = it.latLng!!

                    val hasStock = argDealerInfo.dealerStock?.containsMy { stock -> stock.dealer_id == it.dealer_id } ?: false
                    // A missing order or a missing producing flag counts as "Y". For example, an
                    // order with producing "N" draws only dealers with stock, using the green
                    // marker. Only drawn dealers extend the bounds.
                    if ((argDealerInfo.order?.producing?:"Y") == "Y" || hasStock) {
                        boundsBuilder.include(latLng)
                        if (hasStock) {
                            addMarker(latLng, R.drawable.u_marker_green)
                        } else {
                            addMarker(latLng, R.drawable.u_marker_default)
                        }
                        found = true
                    }
                }
            }
        }
        // found guards build(), which throws when no point was included.
        if (found) {
            setCamera(boundsBuilder.build())
        }

    }

    fun setCamera(bounds: LatLngBounds) {
        // The one-second delay and the caught exception cover newLatLngBounds failing before the
        // map is laid out; isAdded skips fragments that are already detached. The 70 is padding in
        // pixels.
        Handler().postDelayed({
            try {
                if (isAdded) googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70))
            } catch (ex: Exception) {
                //ignored
            }
        }, 1000)
    }


    private fun moveCameraTo(latLng: LatLng, zoom: Float) {
        googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * MapUtils turns the vector drawable into the bitmap used for the marker icon.
     */
    private fun addMarker(latLng: LatLng, @DrawableRes iconRes: Int): Marker {
        return googleMap!!.addMarker(
                MarkerOptions()
                        .icon(MapUtils.vectorToBitmap(activity!!, iconRes))
                        .position(latLng))
    }


    private fun removeRoute() {
        routePolyline?.remove()
        currentPosition?.remove()
        // Returns the pager to the regions button and, if a marker was tapped, recenters on it at
        // zoom 10.
        view!!.findViewById<ViewPager>(R.id.pager).setCurrentItem(1, true)
        if (chosenMarker != null) {
            moveCameraTo(chosenMarker!!.position, 10f)
        }
    }

    open class ViewGroupPagerAdapter : MyViewPageAdapter() {
        private var currentRegion: Region? = null

        /**
         * Lazy lookup on the second page, so setItems must run before setRegion, as
         * showRegionDealer does.
         */
        private val regionText by lazy { items[1].findViewById<TextView>(R.id.region_text) }

        fun getRegion(): Region? = currentRegion

        fun setRegion(region: Region) {
            currentRegion = region
            regionText.text = region.name
        }
    }
}
