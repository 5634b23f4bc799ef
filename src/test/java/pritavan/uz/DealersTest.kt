package pritavan.uz

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pritavan.uz.common.MyViewPageAdapter
import pritavan.uz.common.parcelableArgument
import pritavan.uz.datasource.Api
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.Order
import pritavan.uz.ui.dealers.ArgDealer
import pritavan.uz.ui.dealers.DealerListFragment
import pritavan.uz.ui.dealers.DealerMapFragment
import pritavan.uz.ui.dealers.DealerRegionsFragment
import pritavan.uz.ui.lineup.LineupOfferFragment

class DealersTest : HomeScreens() {

    /**
     * Shows the region list, with an order when one is given, and waits for rows. With an order it
     * also waits until the first row shows tv_detail, the stock line the tests read.
     */
    private fun HomeActivity.regions(order: Order?): List<View> {
        replaceContent(if (order == null) DealerRegionsFragment.newInstance(Api.filial) else DealerRegionsFragment.newInstance(Api.filial, order))
        // This reads as (itemCount ?: 0) > 0, because elvis binds tighter than >.
        await("regions") { list().adapter?.itemCount ?: 0 > 0 && (order == null || list().rows()[0].shown(R.id.tv_detail)) }
        return list().rows()
    }

    /**
     * Taps a region row, then waits until the content is a DealerListFragment with items.
     */
    private fun HomeActivity.dealers(region: View): List<View> {
        region.tap()
        await("dealers") { content<Fragment>() is DealerListFragment && list().adapter?.itemCount ?: 0 > 0 }
        return list().rows()
    }

    /**
     * Waits for DealerMapFragment, then takes the GoogleMap from getMapAsync; idling the looper
     * lets that callback run before the !!.
     */
    private fun HomeActivity.map(): GoogleMap {
        var map: GoogleMap? = null
        await("map") { content<Fragment>() is DealerMapFragment }
        find<MapView>(R.id.map).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    /**
     * Gives the markers as "lat,lng" text in marker order, such as 41.311081,69.240562.
     */
    private fun GoogleMap.spots() = markers.map { "${it.position.latitude},${it.position.longitude}" }

    @Test
    fun regionsCountStockForOrderDealersWithStockComeFirstAndInfoOpensMapAndDialer() {
        val home = openHome()
        // A new order (empty order_id) for filial "1", modification m1a and colour c1, with
        // producing "Y" and no dealer chosen yet.
        val regions = home.regions(Order("", "1", "m1a", "c1", "", "Y"))
        assertEquals(listOf("г. Ташкент" to "В наличии: 3", "Ташкентская обл." to "В наличии: 2"), regions.map { it.text(R.id.tv_title) to it.text(R.id.tv_detail) })
        val sections = home.dealers(regions[1])
        // With an order, the dealer list opens with the section of dealers holding stock, followed
        // by the region's own section.
        assertEquals(listOf(home.getString(R.string.lineup_available_dealers), "Ташкентская обл."), sections.map { it.text(R.id.tv_title) })
        val stocked = sections[0].findViewById<ViewGroup>(R.id.ll_items).getChildAt(0)
        assertEquals("Olmaliq Motors" to "В наличии: 2", stocked.text(R.id.tv_title) to stocked.text(R.id.tv_count))
        // Without an order, this region lists Olmaliq Motors second (used below), so a dealer with
        // stock moves out of its region section.
        assertEquals(listOf("Chirchiq Savdo"), sections[1].findViewById<ViewGroup>(R.id.ll_items).rows().map { it.text(R.id.tv_title) })
        stocked.tap()
        // Tapping a dealer with stock opens LineupOfferFragment with that dealer as the order's
        // dealer_id.
        assertEquals("d4", home.content<LineupOfferFragment>().parcelableArgument(Order::class.java)!!.dealer_id)

        // Without an order there is no stock section, so sections[0] is the region and its child 1
        // is Olmaliq Motors.
        val info = openHome()
        val maps = ComponentName("maps.app", "maps.app.Map")
        shadowOf(info.packageManager).addActivityIfNotPresent(maps)
        // Registers an activity for geo: view intents, so the address tap has something to resolve
        // to.
        shadowOf(info.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("geo") })
        info.dealers(info.regions(null)[1])[0].findViewById<ViewGroup>(R.id.ll_items).getChildAt(1).tap()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Olmaliq Motors", dialogText(R.id.title_text))
        dialog.findViewById<View>(R.id.address_text).performClick()
        // The query carries the dealer's coordinates and its name URL-encoded, with %20 for the
        // space.
        assertEquals("geo:0,0?q=40.84452,69.59841(Olmaliq%20Motors)", shadowOf(info).nextStartedActivity.dataString)
        val phones = dialog.findViewById<RecyclerView>(R.id.phones_list).rows()
        assertEquals(1080, phones[1].width)
        phones[1].performClick()
        // The second phone row starts ACTION_DIAL with a tel: uri, an intent that needs no call
        // permission.
        shadowOf(info).nextStartedActivity.run { assertEquals(Intent.ACTION_DIAL to "tel:+998935004040", action to dataString) }
    }

    @Test
    fun dealerMapShowsLocatedDealersOpensInfoHidesRouteAndPicksRegion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val home = openHome()
        home.dealers(home.regions(null)[0])
        // Menu item 0 on the dealer list opens DealerMapFragment, which map() waits for.
        shadowOf(home).clickMenuItem(0)
        val map = home.map()
        // Only the tapped region's dealers are marked; Olmaliq Motors shows up once every region
        // is on the map, below.
        assertEquals(listOf("41.311081,69.240562", "41.33821,69.33471"), map.spots())
        // clickMarker reports the click as handled; after idling, that dealer's info dialog is
        // open.
        assertTrue(map.clickMarker(map.markers[1]))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Yulduz Avto", dialogText(R.id.title_text))
        ShadowDialog.getLatestDialog().dismiss()

        val buttons = (home.find<ViewPager>(R.id.pager).adapter as MyViewPageAdapter).items
        buttons[0].performClick()
        // The first pager button centres the camera on the clicked marker at zoom 10.
        assertEquals(map.markers[1].position, map.camera.target)
        assertEquals(10f, map.camera.zoom)
        buttons[1].tap()
        // The second button opens the region picker; picking its second row sends that region
        // back, so the map marks only Olmaliq Motors.
        assertEquals(home.getString(R.string.title_dealer_region), home.title.toString())
        await("regions") { home.list().adapter?.itemCount == 2 }
        home.list().rows()[1].tap()
        assertEquals(listOf("40.84452,69.59841"), home.map().spots())

        // Opened with no regionId, the list covers both regions, so its map marks all three
        // dealers that have a location.
        home.addContent(DealerListFragment.newInstance(ArgDealer(home.getString(R.string.index_dealers), Api.filial)))
        await("all regions") { home.content<Fragment>() is DealerListFragment && home.list().adapter?.itemCount == 2 }
        shadowOf(home).clickMenuItem(0)
        val all = home.map()
        assertEquals(listOf("41.311081,69.240562", "41.33821,69.33471", "40.84452,69.59841"), all.spots())
        // Marker 2 is Olmaliq Motors, as the spots above show.
        all.clickMarker(all.markers[2])
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Olmaliq Motors", dialogText(R.id.title_text))
    }

    @Test
    fun notProducedOrderShowsOnlyRegionsDealersAndMarkersWithStock() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val home = openHome()
        // With producing "N" for m1b and c3, only the region with stock is listed, so Tashkent
        // city is the one row.
        val regions = home.regions(Order("", "1", "m1b", "c3", "", "N"))
        assertEquals(listOf("г. Ташкент"), regions.map { it.text(R.id.tv_title) })
        val sections = home.dealers(regions[0])
        assertEquals(listOf(home.getString(R.string.lineup_available_dealers)), sections.map { it.text(R.id.tv_title) })
        // Only Yulduz Avto appears, and only in the stock section; no region section follows it.
        assertEquals(listOf("Yulduz Avto"), sections[0].findViewById<ViewGroup>(R.id.ll_items).rows().map { it.text(R.id.tv_title) })
        shadowOf(home).clickMenuItem(0)
        val map = home.map()
        // Only the dealer with stock gets a marker.
        assertEquals(listOf("41.33821,69.33471"), map.spots())
        map.clickMarker(map.markers[0])
        shadowOf(Looper.getMainLooper()).idle()
        // With an order, tapping a marker picks that dealer: LineupOfferFragment opens with
        // dealer_id d2.
        assertEquals("d2", home.content<LineupOfferFragment>().parcelableArgument(Order::class.java)!!.dealer_id)
    }
}
