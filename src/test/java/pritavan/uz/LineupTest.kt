/*
 * Exercises the lineup, model detail, picture gallery and stock analytics screens of HomeActivity
 * against a server, with shared steps in the abstract HomeScreens base. Each test opens Home for
 * branch 1 as fetched from the server and waits for the lists to fill. It lays rows out by hand
 * with rows() and clicks and reads views inside the current container fragment. The tests check
 * how the selected colour and modification decide the stock, plan and queue cards, and which order
 * arguments reach the dealer screen, including after a sign-in through the login web page.
 */
package pritavan.uz

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color.WHITE
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import net.cachapa.expandablelayout.ExpandableLayout
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.uzavtoApi
import pritavan.uz.datasource.Api
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.analytics.AnalyticsFragment
import pritavan.uz.ui.auth.UserProfileFragment
import pritavan.uz.ui.dealers.ArgDealer
import pritavan.uz.ui.dealers.DealerRegionsFragment
import pritavan.uz.ui.lineup.LineupDetailFragment
import pritavan.uz.ui.lineup.LineupFragment
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.GregorianCalendar
import java.util.Locale

/** Steps shared by the lineup and dealer tests. */
abstract class HomeScreens : AppTest() {

    /** Opens Home for a branch from the server, as the branch list does (caches cleared). */
    fun openHome(): HomeActivity {
        // The branch comes from a blocking call to the server; first() fails the test if no branch
        // has id 1. It is set in Api before the launch, so Home starts as it would once a branch
        // is chosen.
        Api.filial = uzavtoApi().filials().execute().body()!!.first { it.filialId == "1" }
        // A bare Activity is the caller for HomeActivity.open, and the same caller is handed to
        // started to get the Home it launched.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        HomeActivity.open(from)
        return started(from, HomeActivity::class.java)
    }

    /** waitFor with the clock running (Picasso batches and the app's delayed posts need time to pass). */
    fun await(what: String, condition: () -> Boolean) = waitFor(what) {
        // Each poll advances the main looper clock by 100 ms before it checks the condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    /**
     * The cast is unchecked because of type erasure, so a wrong F only fails where the result is
     * used as that type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <F : Fragment> HomeActivity.content(): F = supportFragmentManager.findFragmentById(R.id.container) as F

    /**
     * Searches inside the current container fragment's view; the !! fails the test if that
     * fragment has no view yet.
     */
    fun <V : View> HomeActivity.find(id: Int): V = content<Fragment>().view!!.findViewById(id)

    fun HomeActivity.list(): RecyclerView = find(R.id.recycler_view)

    /** Lays the list out and returns its row views. */
    fun ViewGroup.rows(): List<View> {
        // A fixed width of 1080 px and a height of up to 20000 px let a RecyclerView lay out far
        // more rows than a phone screen would; only the children laid out this way are returned.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Idles the main looper after the click so that posted work, such as fragment transactions,
     * runs before the next assertion.
     */
    fun View.tap() {
        performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    fun dialogText(id: Int = android.R.id.message): String = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
}

class LineupTest : HomeScreens() {

    /**
     * The first lineup row shows the name, a from-price grouped by threes and a picture 400 px
     * wide once its loader hides. A second Home lists both models at once with no refresh running.
     * After Api.language changes, onRefresh turns the spinner on, and when it stops the
     * description is in Uzbek.
     */
    @Test
    fun lineupShowsModelsWithPriceAndPictureCachedAndRefreshed() {
        val home = openHome()
        waitFor("models") { home.list().adapter?.itemCount == 2 }
        val row = home.list().rows()[0]
        assertEquals("Tulpor", row.text(R.id.name))
        assertEquals(home.getString(R.string.order_price_format_from, "148 500 000"), row.text(R.id.price))
        await("picture") { row.findViewById<View>(R.id.loader).visibility == View.INVISIBLE }
        assertEquals(400, (row.findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap.width)

        // Rows are read right after setup with no waiting, so the models have to be available as
        // soon as the fragment starts.
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val swipe = again.find<SwipeRefreshLayout>(R.id.swipe_refresh)
        assertEquals(listOf("Tulpor", "Lochin"), again.list().rows().map { it.text(R.id.name) })
        assertFalse(swipe.isRefreshing)

        Api.language = "uz_UZ"
        again.content<LineupFragment>().onRefresh()
        assertTrue(swipe.isRefreshing)
        waitFor("refresh") { !swipe.isRefreshing }
        assertEquals("Shahar sedani", again.list().rows()[0].text(R.id.description))
    }

    /**
     * Waits for both models, opens the first, then waits until the detail screen is current and
     * its loader is hidden before returning that fragment.
     */
    private fun openDetail(home: HomeActivity): LineupDetailFragment {
        waitFor("models") { home.content<Fragment>() is LineupFragment && home.list().adapter?.itemCount == 2 }
        home.list().rows()[0].performClick()
        await("stock") { home.content<Fragment>() is LineupDetailFragment && !home.find<View>(R.id.pb_loader).isShown }
        return home.content()
    }

    /** Stroke and fill colours the circle draws (white stroke when selected). */
    private fun circle(row: View): List<Int> {
        val colours = mutableListOf<Int>()
        // This Canvas subclass records the paint colour of each drawCircle call instead of
        // drawing, so the list keeps the colours in the order the item draws them.
        row.findViewById<View>(R.id.item).draw(object : Canvas() {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { colours += paint.color }
        })
        return colours
    }

    /**
     * With three colours the pager has three pages. The selected first circle has a white stroke
     * and the others a dark blue stroke, with each fill in the colour's own value. Stock and queue
     * counts follow the colour shown.
     */
    @Test
    fun modelDetailShowsColoursModificationsStockAndOrdersAfterSignIn() {
        val home = openHome()
        openDetail(home)
        val pager = home.find<ViewPager>(R.id.pager)
        val circles = home.find<RecyclerView>(R.id.colors_list).rows()
        assertEquals(3, pager.adapter!!.count)
        val blue = home.getColor(R.color.colorDarkBlue)
        assertEquals(listOf(listOf(WHITE, 0xFFF4F4F4.toInt()), listOf(blue, 0xFF1C1C1C.toInt()), listOf(blue, 0xFFB8BCC0.toInt())), circles.map(::circle))
        val mods = home.find<RecyclerView>(R.id.options_list).rows()
        assertEquals(listOf("Tulpor 1.5 MT Comfort", "Tulpor 1.5 AT Elegant"), mods.map { it.text(R.id.name) })
        assertEquals(home.getString(R.string.order_price_format, "163 000 000"), mods[1].text(R.id.price))
        val page = home.content<Fragment>().view!!
        assertEquals("6.4 l/100", page.text(R.id.fuel_consumption_text))
        assertEquals(home.getString(R.string.order_message_stock, "5"), page.text(R.id.tv_message_stock))
        assertEquals(home.getString(R.string.order_message_que, "6"), page.text(R.id.tv_message_que))
        assertTrue(page.shown(R.id.cv_plan))

        // Clicking the third circle moves the pager to index 2, and setting the pager to 1 makes
        // the second circle the only white-stroked one, so the link works both ways.
        circles[2].performClick()
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        assertEquals(listOf(blue, WHITE, blue), home.find<RecyclerView>(R.id.colors_list).rows().map { circle(it)[0] })
        assertEquals(home.getString(R.string.order_message_stock, "1"), page.text(R.id.tv_message_stock))

        // The producing card is hidden while the first modification is selected; the second
        // modification changes the fuel figure and is the one analytics is filtered to below.
        assertFalse(page.shown(R.id.cv_producing))
        mods[1].performClick()
        assertEquals("7.1 l/100", page.text(R.id.fuel_consumption_text))
        // Menu items 0 and 1 each open a dialog, and dialogText reads the latest one.
        shadowOf(home).clickMenuItem(0)
        assertEquals("Снята с производства, доступна со склада.", dialogText())
        shadowOf(home).clickMenuItem(1)
        assertEquals("Климат-контроль\nКамера заднего вида", dialogText())
        page.findViewById<View>(R.id.cv_producing).tap()
        await("analytics") { home.find<ViewGroup>(R.id.ll_content).childCount == 1 }
        val tulpor = home.find<ViewGroup>(R.id.ll_content).rows()[0]
        assertEquals(listOf("Tulpor 1.5 AT Elegant"), tulpor.findViewById<ViewGroup>(R.id.ll_modifications).rows().map { it.text(R.id.tv_title) })
        home.onBackPressed()
        await("detail again") { home.content<Fragment>() is LineupDetailFragment && !home.find<View>(R.id.pb_loader).isShown }

        val order = home.find<TextView>(R.id.tv_request_order)
        assertEquals(home.getString(R.string.lineup_request_order_auth), order.text.toString())
        order.tap()
        home.find<View>(R.id.tv_login).tap()
        // The login is carried out by hand: the credentials are posted to the page the WebView
        // loaded, and the Location header gives the callback address. That address is fetched, and
        // onPageFinished is then called with it as the WebView itself would.
        val webView = home.find<WebView>(R.id.web_view)
        await("login page") { shadowOf(webView).lastLoadedUrl != null }
        val login = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        // Redirects stay off so that the callback address can be read from Location instead of
        // being followed.
        login.instanceFollowRedirects = false
        login.doOutput = true
        login.outputStream.use { it.write("login=aziz&password=aziz123".toByteArray()) }
        val back = login.getHeaderField("Location")
        (URL(back).openConnection() as HttpURLConnection).inputStream.use { it.readBytes() }
        shadowOf(webView).webViewClient.onPageFinished(webView, back)
        await("signed in") { Api.user != null && home.content<Fragment>() is UserProfileFragment && home.find<TextView>(R.id.tv_load_inn).text.isNotEmpty() }
        // Back from the profile carries the pending order on to the dealer screen. Its arguments
        // are the second modification and second colour chosen above, plus the producing flag.
        home.onBackPressed()
        await("dealers") { home.content<Fragment>() is DealerRegionsFragment }
        val arg = home.content<Fragment>().parcelableArgument(ArgDealer::class.java)!!
        assertEquals(listOf("m1b", "c2", "N"), arg.order!!.run { listOf(modification_id, color_id, producing) })
    }

    /**
     * The exterior button opens a picture list titled with the model name. Tapping the third
     * picture opens a dialog whose ViewPager holds all three pictures and starts at index 2.
     */
    @Test
    fun galleryOpensFullScreenViewerAtTappedPicture() {
        val home = openHome()
        openDetail(home)
        home.find<View>(R.id.exterior_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Tulpor: экстерьер", home.title.toString())
        val pictures = home.list().rows()
        assertEquals(3, pictures.size)
        pictures[2].performClick()
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        val pager = viewer.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager
        assertEquals(3 to 2, pager.adapter!!.count to pager.currentItem)
    }

    /**
     * Each click on the header toggles the modifications panel, and opening a modification lists
     * three colours. Tapping the first colour sends that modification, that colour and producing
     * flag Y to the dealer screen.
     */
    @Test
    fun analyticsOpensModificationsAndColoursThenDealersOrModelDetail() {
        val home = openHome()
        home.replaceContent(AnalyticsFragment.newInstance())
        await("analytics") { home.find<ViewGroup>(R.id.ll_content).childCount == 2 }
        val tulpor = home.find<ViewGroup>(R.id.ll_content).rows()[0]
        val modsBox = tulpor.findViewById<ExpandableLayout>(R.id.el_modification)
        assertFalse(modsBox.isExpanded)
        tulpor.findViewById<View>(R.id.ll_exp_mod).performClick()
        assertTrue(modsBox.isExpanded)
        tulpor.findViewById<View>(R.id.ll_exp_mod).performClick()
        assertFalse(modsBox.isExpanded)
        tulpor.findViewById<View>(R.id.ll_exp_mod).performClick()
        val mods = tulpor.findViewById<ViewGroup>(R.id.ll_modifications).rows()
        assertEquals(listOf("Tulpor 1.5 MT Comfort", "Tulpor 1.5 AT Elegant"), mods.map { it.text(R.id.tv_title) })
        mods[0].findViewById<View>(R.id.ll_exp_color).performClick()
        val colours = mods[0].findViewById<ViewGroup>(R.id.ll_colors).rows()
        assertEquals(listOf("Белый", "Чёрный", "Серебристый"), colours.map { it.text(R.id.tv_title) })

        colours[0].tap()
        val order = home.content<DealerRegionsFragment>().parcelableArgument(ArgDealer::class.java)!!.order!!
        assertEquals(listOf("m1a", "c1", "Y"), listOf(order.modification_id, order.color_id, order.producing))

        // Going back has to keep the colours panel expanded, since the third colour is then tapped
        // without expanding it again. That tap opens detail on pager page 2 with a queue of 14.
        home.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val reopened = home.find<ViewGroup>(R.id.ll_content).rows()[0].findViewById<ViewGroup>(R.id.ll_modifications).rows()[0]
        assertTrue(reopened.findViewById<ExpandableLayout>(R.id.el_colors).isExpanded)
        reopened.findViewById<ViewGroup>(R.id.ll_colors).rows()[2].tap()
        await("detail") { home.content<Fragment>() is LineupDetailFragment && !home.find<View>(R.id.pb_loader).isShown }
        assertEquals(2, home.find<ViewPager>(R.id.pager).currentItem)
        assertEquals(home.getString(R.string.order_message_que, "14"), home.find<View>(R.id.cv_que).text(R.id.tv_message_que))
    }

    /**
     * The first model's total of 8 matches 5 + 1 + 2, its in-stock colours across both
     * modifications, while the queued silver colour is left out. In-stock counts are green; the
     * queued colour is red, with its queue count and date on a second line.
     */
    @Test
    fun stockAndQueueDecideAnalyticsCountsAndDetailCards() {
        val home = openHome()
        home.replaceContent(AnalyticsFragment.newInstance())
        await("analytics") { home.find<ViewGroup>(R.id.ll_content).childCount == 2 }
        val models = home.find<ViewGroup>(R.id.ll_content).rows()
        val green = home.getColor(R.color.colorGreen)
        val red = home.getColor(R.color.colorRed)
        assertEquals(listOf("В наличии: 8", "В наличии: 1"), models.map { it.text(R.id.tv_count) })
        models[0].findViewById<View>(R.id.ll_exp_mod).performClick()
        val mods = models[0].findViewById<ViewGroup>(R.id.ll_modifications).rows()
        val counts = mods.map { m ->
            m.findViewById<View>(R.id.ll_exp_color).performClick()
            m.findViewById<ViewGroup>(R.id.ll_colors).rows().map {
                listOf(it.text(R.id.tv_title), it.text(R.id.tv_count), it.findViewById<TextView>(R.id.tv_count).currentTextColor)
            }
        }
        assertEquals(listOf(
            listOf(listOf("Белый", "В наличии: 5", green), listOf("Чёрный", "В наличии: 1", green), listOf("Серебристый", "В очереди: 14\n01.10.2027", red)),
            listOf(listOf("Серебристый", "В наличии: 2", green))), counts)

        // Detail shows only the cards for the current colour and modification. The second colour
        // gives one in stock, and the third gives its planned month and queue. The second
        // modification with that colour gives two, and the first colour, which the second
        // modification lacks, gives no card at all.
        home.onBackPressed()
        val detail = openDetail(home).view!!
        val circles = home.find<RecyclerView>(R.id.colors_list)
        val modRows = home.find<RecyclerView>(R.id.options_list).rows()
        fun cards() = listOf(R.id.cv_stock, R.id.cv_plan, R.id.cv_que).filter { detail.shown(it) }.map { (detail.findViewById<ViewGroup>(it).getChildAt(0) as TextView).text.toString() }
        // Month index 9 is October because GregorianCalendar counts months from zero. LLLL gives
        // the stand-alone month name in the default locale, so the expected text follows the
        // locale the test runs in.
        val october = SimpleDateFormat("LLLL", Locale.getDefault()).format(GregorianCalendar(2027, 9, 1).time)
        circles.rows()[1].performClick()
        assertEquals(listOf("В наличии: 1 шт."), cards())
        circles.rows()[2].performClick()
        assertEquals(listOf("Ожидается: $october 2027", "В очереди: 14"), cards())
        modRows[1].performClick()
        assertEquals(listOf("В наличии: 2 шт."), cards())
        circles.rows()[0].performClick()
        assertEquals(emptyList<String>(), cards())
    }
}
