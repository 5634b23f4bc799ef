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
     * Throws on first access if the fragment was not created through newInstance, which stores the
     * ArgDealer argument.
     */
    private val argDealerInfo by lazy { parcelableArgument(ArgDealer::class.java)!! }
    private var chosenDealer: Marker? = null

    private var map: MapView? = null

    private var currentPosition: Marker? = null
    private var googleMap: GoogleMap? = null
    private var routePolyline: Polyline? = null

    private var regionDealer: List<Dealer>? = null

    companion object {
        fun newInstance(argDealerList: ArgDealer): DealerMapFragment {
            return parcelableArgumentNewInstance(DealerMapFragment::class.java, argDealerList,
                    ArgDealer::class.java, argDealerList.title)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dealers, container, false)!!
        map = view.findViewById(R.id.map)
        // MapView needs every lifecycle call forwarded, which the overrides below do; onCreate
        // must come first.
        map!!.onCreate(savedInstanceState)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onMapReady only adopts a map while googleMap is null, so it is reset here to re-run the
        // map setup.
        googleMap?.clear()
        googleMap = null
        map!!.getMapAsync(this)

        if (HomeActivity.cacheRegionList != null && HomeActivity.cacheRegionList?.isNotEmpty() == true) {
            if (googleMap == null) {
                // onMapReady runs before drawing because showRegionDealer dereferences googleMap.
                map!!.getMapAsync {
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
        launchUI(call = uzavtoApi().dealers(filial = argDealerInfo.filial),
                onSuccess = { map!!.getMapAsync(ReloadContentReadyCallback(this, it!!)) },
                onError = { alertError(activity!!, it) })

    }

    override fun onResume() {
        super.onResume()
        map!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        map!!.onPause()
    }

    override fun onStart() {
        super.onStart()
        map!!.onStart()
    }

    override fun onStop() {
        super.onStop()
        map!!.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        map!!.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        map!!.onDestroy()
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap?) {
        if (this.googleMap == null) {
            this.googleMap = googleMap
            this.googleMap!!.isMyLocationEnabled = true
            this.googleMap!!.setOnMarkerClickListener(this)
            val uiSettings = this.googleMap!!.uiSettings
            uiSettings.isCompassEnabled = false
        }
    }

    /**
     * Returning true consumes every marker click, so the map's default camera move and info window
     * never happen.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        this.chosenDealer = marker
        regionDealer?.let {
            it.forEach {
                if (it.lat_lng != null) {
                    // Dealers are matched to the marker by their "lat,lng" string
                    if ("${marker!!.position.latitude},${marker.position.longitude}" == it.lat_lng) {
                        if (argDealerInfo.order == null) {
                            DealershipInfoDialog.show(activity!!, it)
                        } else {
                            // With an order, a marker click opens the offer screen for that dealer
                            // instead of the info dialog.
                            homeActivity().addContent(LineupOfferFragment.newInstance(argDealerInfo.order!!, it.dealer_id))
                            return true
                        }
                        return true
                    }
                }
            }
        }
        return true
    }

@SuppressLint("InflateParams")
    fun showRegionDealer(resultDealers: List<Region>?) {
        resultDealers ?: return
        // A region picked on another screen is used once and cleared, overriding the argument's
        // region.
        val resultFromFragment = (activity as HomeActivity).resultFromFragment
        (activity as HomeActivity).resultFromFragment = null
        val regionId = if (resultFromFragment != null && resultFromFragment is Region) {
            resultFromFragment.regionId
        } else argDealerInfo.regionId
        // An empty region id keeps every region, as the dealer list does.
        val list = resultDealers.filter { regionDealer -> (regionId.isNullOrEmpty() || regionDealer.regionId == regionId) && regionDealer.dealers.isNotEmpty() }
        // No matching region with dealers leaves the map and pager unchanged.
        if (list.isEmpty()) return

        val pager = view!!.findViewById<ViewPager>(R.id.pager)
        val adapter = ViewGroupPagerAdapter()
        pager.adapter = adapter
        // Page 0 hides the route and page 1 opens region selection; the pager starts on page 1.
        val items = arrayListOf(
                MyLayoutInflater.inflate(R.layout.layout_dealer_btn_hide_route),
                MyLayoutInflater.inflate(R.layout.layout_dealer_btn_regions))
        items[0].setOnClickListener { removeRoute() }
        items[1].setOnClickListener {
            (activity as HomeActivity).replaceContent(DealerRegionsFragment.newInstance(argDealerInfo.filial, adapter.getRegion()?.regionId ?: argDealerInfo.regionId ?: ""), true)
        }
        // Items must be set before setRegion, whose lazy regionText reads items[1].
        adapter.setItems(items)
        pager.setCurrentItem(1, true)

        // Clears markers from any earlier call before new ones are added.
        googleMap!!.clear()

        adapter.setRegion(list[0])
        // onMarkerClick matches markers against the dealers of every region shown.
        regionDealer = list.flatMap { it.dealers }
        var latLang:LatLng? = null
        var found = false
        val b = LatLngBounds.builder()
        list.forEach {
            it.dealers.forEach {
                if (it.hasLocation()) {
                    val latLng = it.latLng!!
                    if (latLang == null) latLang = latLng

                    val hasStock = argDealerInfo.dealerStock?.containsMy { stock -> stock.dealer_id == it.dealer_id } ?: false
                    // A missing order or producing flag counts as "Y", so every located dealer
                    // shows. Otherwise only dealers with stock show, green.
                    if ((argDealerInfo.order?.producing?:"Y") == "Y" || hasStock) {
                        b.include(latLng)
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
        // LatLngBounds.Builder.build throws when no point was included.
        if (found) {
            setCamera(b.build())
        }

    }

    fun setCamera(bounds: LatLngBounds) {
        // The camera moves after 1000 ms, only while attached, with 70 px padding. Exceptions are
        // dropped, because newLatLngBounds throws before the map has been laid out.
        Handler().postDelayed({
            try {
                if (isAdded) googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70))
            } catch (ex: Exception) {
                //ignored
            }
        }, 1000)
    }


    private fun moveCameraTo(latLng: LatLng, zoom: Float) {
        val update = CameraUpdateFactory.newLatLngZoom(latLng, zoom)
        googleMap!!.animateCamera(update)
    }

    private fun addMarker(latLng: LatLng, @DrawableRes iconRes: Int): Marker {
        return googleMap!!.addMarker(
                MarkerOptions()
                        .icon(MapUtils.vectorToBitmap(activity!!, iconRes))
                        .position(latLng))
    }


    private fun removeRoute() {
        routePolyline?.remove()
        currentPosition?.remove()
        // Returns the pager to the region button page.
        view!!.findViewById<ViewPager>(R.id.pager).setCurrentItem(1, true)
        if (chosenDealer != null) {
            // Re-centres at zoom 10 on the last clicked marker, if any.
            moveCameraTo(chosenDealer!!.position, 10f)
        }
    }

    /**
     * Holds the region shown on the pager's region button.
     */
    open class ViewGroupPagerAdapter : MyViewPageAdapter() {
        private var currencyRegion: Region? = null

        private val regionText by lazy { items[1].findViewById<TextView>(R.id.region_text) }

        fun getRegion(): Region? = currencyRegion

        fun setRegion(region: Region) {
            currencyRegion = region
            regionText.text = region.name
        }
    }
}
