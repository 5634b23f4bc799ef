/*
 * Drives the home activity under Robolectric against the test server to check the order screens
 * end to end: signing in, the offer and contract dialog, electronic signing, the orders list and
 * detail, cancelling by SMS code, payment and rating. OrderBase holds the activity in home and
 * waits for fragments and dialogs to appear instead of sleeping. It creates orders directly
 * through uzavtoApi, so a test can start at any contract step. open must run first in every test,
 * since the helpers read home, and orders signed during a test are cancelled by release after it.
 */
package pritavan.uz

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.uzavtoApi
import pritavan.uz.datasource.Api
import pritavan.uz.ui.Filial
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.Legal
import pritavan.uz.ui.MyOrder
import pritavan.uz.ui.Order
import pritavan.uz.ui.SmsConfirmCode
import pritavan.uz.ui.auth.LoginFragment
import pritavan.uz.ui.auth.UserProfileFragment
import pritavan.uz.ui.eimzo.EIMZOFragment
import pritavan.uz.ui.gallery.GalleryFragment
import pritavan.uz.ui.lineup.LineupContractDialog
import pritavan.uz.ui.lineup.LineupFragment
import pritavan.uz.ui.lineup.LineupOfferFragment
import pritavan.uz.ui.orders.MyOrderCancelDialog
import pritavan.uz.ui.orders.MyOrderDetailFragment
import pritavan.uz.ui.orders.MyOrderFragment
import pritavan.uz.ui.orders.MyOrderPaymentDialog
import pritavan.uz.ui.orders.MyOrderPaymentFragment
import pritavan.uz.ui.orders.MyOrderRateDialog
import pritavan.uz.widget.MyWebView
import java.io.File
import kotlin.concurrent.thread
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL

/** Home with a signed-in user, the screens and dialogs on it, and orders made through the app's API. */
abstract class OrderBase : AppTest() {
    /**
     * Set by open. Every helper below that reads fragments, dialogs or strings goes through this
     * activity, so calling one before open fails with an uninitialised property.
     */
    lateinit var home: HomeActivity
    /** Signed orders hold a car from stock or a queue place; they are cancelled after the test. */
    val signed = mutableListOf<String>()

    /**
     * Runs after every test. The list is not cleared here; JUnit builds a fresh instance of the
     * test class for each test method.
     */
    @After
    fun release() = signed.forEach {
        // A fresh cancellation code is requested first because the cancel call reads the newest
        // code the test server recorded for the fixed login. The !! fails if no code was ever
        // sent.
        uzavtoApi().smsSender(body = SmsConfirmCode(it, "C")).execute()
        uzavtoApi().cancelOrder(data = mapOf("order_id" to it, "cancelled_note" to "", "confirm_code" to server.lastSmsCode("aziz")!!)).execute()
    }

    fun open(login: String? = null) {
        // Each test has a new data directory; FileProvider keeps the one it met first.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // Set before the activity is built and set up, so it is already in place while the
        // activity is being created.
        Api.filial = Filial("1", "A", null)
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Without a login the test starts signed out. signIn needs a LoginFragment on screen, so
        // one is added first.
        if (login != null) {
            home.addContent(LoginFragment.newInstance())
            signIn(login)
        }
    }

    /** Plays the OneID page shown by the LoginFragment. */
    fun signIn(login: String) {
        // Robolectric's web view does not fetch pages, so the test reads the requested URL from
        // the shadow and talks to the server itself.
        val wv = screen<LoginFragment>().view!!.findViewById<WebView>(R.id.web_view)
        waitFor("login page") { shadowOf(wv).lastLoadedUrl != null }
        // The credentials go into the query of the page's URL. Redirects are turned off so the
        // server's first answer can be read.
        val c = URL(shadowOf(wv).lastLoadedUrl + "&login=$login&password=${login}123").openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        // The Location header holds the address the page would send the web view to after a
        // successful login.
        val back = c.getHeaderField("Location")
        // Fetching that address lets the server complete its side of the sign-in, as a browser
        // following the redirect would.
        URL(back).readBytes()
        // The fragment only hears of the redirect through this callback, which comes after the
        // fetch above. The wait below checks that it then loads the user and leaves the login
        // screen.
        shadowOf(wv).webViewClient.onPageFinished(wv, back)
        waitFor("user") { Api.user != null && current !is LoginFragment }
    }

    /**
     * Only the fragment in R.id.container counts; dialogs do not. The value is null while the
     * container is empty.
     */
    val current: Fragment? get() = home.supportFragmentManager.findFragmentById(R.id.container)

    /** The screen of this class shown, other than [old]. */
    inline fun <reified F : Fragment> screen(old: Fragment? = null): F {
        // The check against old is by identity, not equality. A new instance of the same class
        // after a reload is accepted, but the one already shown is not. The view check avoids
        // returning a fragment before its view exists.
        waitFor(F::class.java.simpleName) { current.let { it is F && it !== old && it.view != null } }
        return current as F
    }

    /**
     * Returns the order the detail fragment received as its argument. Passing old waits for a
     * reopened detail screen whose argument reflects the last action.
     */
    fun shown(old: Fragment? = null): MyOrder = screen<MyOrderDetailFragment>(old).parcelableArgument(MyOrder::class.java)!!

    inline fun <reified D : DialogFragment> dialog(tag: String): D {
        // Waits for the fragment under tag to exist and for its dialog to be showing. A fragment
        // of another type under the same tag makes the cast throw.
        waitFor(tag) { (home.supportFragmentManager.findFragmentByTag(tag) as D?)?.dialog?.isShowing == true }
        return home.supportFragmentManager.findFragmentByTag(tag) as D
    }

    /**
     * The decor view is searched rather than the fragment's view, so buttons anywhere in the
     * dialog window are found.
     */
    fun contract(): View = dialog<LineupContractDialog>(LineupContractDialog.TAG).dialog!!.window!!.decorView

    /** The alert with a message on screen (dialogs with their own views have none). */
    fun alert(): AlertDialog {
        // The filter is re-run on each call because dialogs keep being shown and dismissed while
        // the wait polls.
        val alerts = { ShadowDialog.getShownDialogs().filter { it is AlertDialog && it.isShowing && it.message.isNotEmpty() } }
        waitFor("alert") { alerts().isNotEmpty() }
        // When several alerts with messages are open, the last match in the shadow's list is
        // returned.
        return alerts().last() as AlertDialog
    }

    /**
     * Empty when the dialog has no android.R.id.message view or that view has no text. This is how
     * alert() skips dialogs that use their own layouts.
     */
    val android.app.Dialog.message get() = findViewById<TextView>(android.R.id.message)?.text?.toString().orEmpty()

    /**
     * Every tap is followed by idle, so callers never need to idle by hand after tapping.
     */
    fun AlertDialog.tap(which: Int = BUTTON_POSITIVE) {
        getButton(which).performClick()
        idle()
    }

    /** Checks the alert's message and closes it. */
    fun said(id: Int, vararg args: Any) = alert().run {
        // Checks only the first alert found. If its message matches, the positive button is
        // pressed so that a following alert can be awaited.
        assertEquals(text(id, *args), message)
        tap()
    }

    /**
     * The child is looked up by id inside this view. A missing id gives null, and the click then
     * throws.
     */
    fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun View.label(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not seen. The view's own flag is read,
     * not whether its parents are shown.
     */
    fun View.seen(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Formats with the activity's own resources, so the expected texts follow the same locale as
     * the screens.
     */
    fun text(id: Int, vararg args: Any): String = home.getString(id, *args)

    /** Scrolls the view; the frame a device draws next reports the scroll to the tree observer. */
    fun scroll(v: View) {
        // One pixel is enough, because the amount of the shift is never checked.
        v.scrollBy(0, 1)
        // dispatchOnScrollChanged is not public API, so it is called reflectively. Without it,
        // OnScrollChangedListeners never hear of the scroll, and the terms screen's accept box
        // would stay disabled.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(v.viewTreeObserver)
    }

    fun started(): Intent {
        // Peeking leaves the intent queued, so the wait does not consume it. nextStartedActivity
        // then removes it, so the next call waits for a newer start.
        waitFor("started activity") { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }

    /** Installs an app on the device that handles ACTION_VIEW of this type or scheme. */
    fun install(pkg: String, type: String? = null, scheme: String? = null) {
        // The activity name is made up inside the given package; only the package and the filter
        // matter when intents are resolved.
        val c = ComponentName(pkg, "$pkg.Main")
        shadowOf(home.packageManager).addActivityIfNotPresent(c)
        shadowOf(home.packageManager).addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_VIEW).apply {
            // CATEGORY_DEFAULT is added because implicit startActivity calls only resolve to
            // activities whose filter includes it.
            addCategory(Intent.CATEGORY_DEFAULT)
            type?.let { addDataType(it) }
            scheme?.let { addDataScheme(it) }
        })
    }

    /**
     * Searches the whole list the server returns. Null means the order is gone, which the delete
     * check relies on.
     */
    fun order(id: String): MyOrder? = uzavtoApi().loadOrders().execute().body()!!.firstOrNull { it.order_id == id }

    /** A new order of the user's, taken [steps] on: 1 contract requested, 2 generated, 3 signed. */
    fun newOrder(steps: Int = 0): MyOrder {
        val api = uzavtoApi()
        // The order is saved through the API rather than the UI, so a test can start at a chosen
        // contract step without walking through the screens.
        val id = api.orderSave(order = Order("", "1", "m1a", "c1", "d1", "Y")).execute().body()!!.order_id
        // The contract code is K- plus the order id; for id 57 it is K-57. The detail test checks
        // that the screen shows the same form.
        val code = "K-$id"
        if (steps > 0) check(api.contract(body = mapOf("order_id" to id)).execute().isSuccessful)
        if (steps > 1) check(api.generate(contract_code = code).execute().isSuccessful)
        if (steps > 2) {
            // For step 3 the signature is the text pkcs7, a space and the contract's digest hex,
            // Base64-encoded without line breaks. The EIMZO test feeds the same form back through
            // the fragment.
            val hex = api.contractHash(contract_code = code).execute().body()!!.digestHex
            val data = Base64.encodeToString("pkcs7 $hex".toByteArray(), Base64.NO_WRAP)
            check(api.sign(body = mapOf("contract_code" to code, "data" to data)).execute().isSuccessful)
            // Only orders signed here are queued for release. Steps 1 and 2 leave the order
            // unsigned, so a test that signs such an order itself must add the id.
            signed += id
        }
        // The order is reloaded after the steps, so fields such as state and contract code in the
        // returned order reflect them.
        return order(id)!!
    }

    fun openOrder(id: String): View {
        // Captured before the content is replaced, so the wait below ignores a detail screen that
        // was already on show.
        val old = current
        // Given an id, MyOrderFragment must move on to that order's detail screen, or the wait
        // below fails.
        home.replaceContent(MyOrderFragment.newInstance(id))
        return screen<MyOrderDetailFragment>(old).view!!
    }

    /** Runs [block] with plain HTTP sent through a proxy that cuts each answer after a few bytes. */
    fun cutDownload(block: () -> Unit) {
        // Port 0 picks a free port. The socket listens on loopback only, with a backlog of 8.
        val proxy = ServerSocket(0, 8, InetAddress.getLoopbackAddress())
        thread {
            // runCatching ends the thread quietly when proxy.close in the finally block makes
            // accept throw.
            runCatching {
                // Serves one connection at a time and closes each one after replying, so every
                // client sees its stream end early.
                while (true) proxy.accept().use {
                    val request = it.getInputStream().bufferedReader()
                    // Reads request header lines up to the blank line and ignores any body. At end
                    // of stream readLine gives null, which orEmpty turns into a stop.
                    while (request.readLine().orEmpty().isNotEmpty()) continue
                    // Declares a chunk larger than the eight bytes that follow and then closes.
                    // The client gets an incomplete body that starts with the PDF marker.
                    it.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF cut".toByteArray())
                }
            }
        }
        // Only the http.* properties are set, so HTTPS traffic bypasses the proxy. nonProxyHosts
        // is emptied because the default list exempts localhost and 127.* addresses.
        val props = mapOf("http.proxyHost" to "127.0.0.1", "http.proxyPort" to "${proxy.localPort}", "http.nonProxyHosts" to "")
        props.forEach { (k, v) -> System.setProperty(k, v) }
        try {
            block()
        } finally {
            // The properties are cleared, not restored to earlier values. The socket is closed
            // even when block throws.
            props.keys.forEach { System.clearProperty(it) }
            proxy.close()
        }
    }

    fun cancelDialog() = dialog<MyOrderCancelDialog>("cancel-order-dialog").rootView!!
}

/**
 * Each test calls open and builds the orders it needs, so tests share no data except fixtures
 * already on the server.
 */
class OrderTest : OrderBase() {

    @Test
    fun termsLeadToContractDialogThatSignsInFirstSavesDraftAndRequestsContract() {
        // Starts signed out, so saving the draft must first send the user through login.
        open()
        // The draft's fifth field is empty and d1 is passed to the offer screen separately. The
        // saved order below shows dealer d1.
        val draft = Order("", "1", "m1a", "c1", "", "Y")
        home.addContent(LineupOfferFragment.newInstance(draft, "d1"))
        val v = screen<LineupOfferFragment>().view!!
        val wv = v.findViewById<MyWebView>(R.id.web_view)
        // Waits until the web view has been asked to load the terms page of template 1 from the
        // test server.
        waitFor("terms") { shadowOf(wv).lastLoadedUrl == server.url() + "jsp/template/1/terms_ru.html" }
        val accept = v.findViewById<CompoundButton>(R.id.cb_accept)
        // The accept box stays disabled until the terms are scrolled, and Continue stays disabled
        // until the box is checked.
        assertFalse(accept.isEnabled)
        scroll(wv)
        assertTrue(accept.isEnabled)
        assertFalse(v.findViewById<View>(R.id.tv_continue).isEnabled)
        accept.performClick()
        v.tap(R.id.tv_continue)
        // Saving while signed out shows the not-authorised alert. Its button must lead to a
        // LoginFragment, because signIn waits for one.
        contract().tap(R.id.btn_save_draft)
        alert().run {
            assertEquals(text(R.string.you_not_auth), message)
            tap()
        }
        signIn("aziz")
        // After login the user is back on the offer screen, not on the profile.
        assertTrue(current is LineupOfferFragment)
        // The terms stay accepted, so the contract dialog opens again by itself.
        contract().tap(R.id.btn_save_draft)
        said(R.string.lineup_success_draft_order)
        val saved = screen<MyOrderDetailFragment>()
        // A saved draft shows state D and the dealer that was passed to the offer screen.
        assertEquals("D" to "d1", shown().run { state to dealerId })

        // Each further action reopens the dialog directly for the same draft object.
        LineupContractDialog.show(home, draft)
        contract().tap(R.id.btn_get_contract_dealer)
        said(R.string.lineup_success_get_contract)
        // shown(saved) waits for a detail screen other than the first one, so the state read here
        // is the one after the contract request.
        assertEquals("N" to "Y", shown(saved).run { state to contractGenerated })

        LineupContractDialog.show(home, draft)
        contract().tap(R.id.btn_get_contract_esp)
        // Signing electronically opens EIMZOFragment for the order with its contract already
        // generated, and closes the dialog.
        assertEquals("N" to "Y", screen<EIMZOFragment>().order.run { state to contractGenerated })
        assertFalse(LineupContractDialog.isVisible(home))

        // Signs out by hand and signs in as a second login, then empties that user's legal details
        // on the server.
        Api.oauth2Token = ""
        Api.user = null
        home.addContent(LoginFragment.newInstance())
        signIn("tong")
        uzavtoApi().userInfoSave(legal = Legal("", "", "", "", "", "")).execute()
        // Api.user is reloaded so that the app sees the emptied details.
        Api.user = uzavtoApi().getUser().execute().body()
        // The order count before the attempt; it must not grow.
        val had = uzavtoApi().loadOrders().execute().body()!!.size
        LineupContractDialog.show(home, draft)
        // performClick is used instead of tap so that there is no idle. Pending fragment
        // transactions are run explicitly instead.
        contract().findViewById<View>(R.id.btn_save_draft).performClick()
        // The profile blinks its empty fields for ever: the looper is left alone from here.
        home.supportFragmentManager.executePendingTransactions()
        assertTrue(current is UserProfileFragment)
        // The draft was not saved: the incomplete profile sends the user to UserProfileFragment
        // first.
        assertEquals(had, uzavtoApi().loadOrders().execute().body()!!.size)
    }

    @Test
    fun eimzoOpensTheContractDownloadedOnceAndSendsTheSignatureOfTheEimzoApp() {
        open("aziz")
        // The order has a generated but unsigned contract. It is added to signed because the
        // fragment signs it during this test, and release must cancel it afterwards.
        val o = newOrder(2)
        signed += o.order_id
        install("pdf.viewer", type = "application/pdf")
        install("app.store", scheme = "market")
        // With this on, Robolectric throws when startActivity finds no activity for the intent.
        // Every start below must therefore resolve to one of the apps installed above.
        shadowOf(home.application).checkActivities(true)
        home.addContent(EIMZOFragment.newInstance(o))
        val v = screen<EIMZOFragment>().view!!
        // The downloaded contract is expected under filesDir/contracts, named by the contract
        // code.
        val pdf = File(home.filesDir, "contracts/${o.contractCode}.pdf")
        // The cut download shows an error alert, which is dismissed inside the proxy block.
        cutDownload {
            v.tap(R.id.tv_show_contract)
            alert().tap()
        }
        // No partial file is left behind, so the next tap downloads the contract again.
        assertFalse(pdf.exists())

        v.tap(R.id.tv_show_contract)
        val view = started()
        // The viewer gets a FileProvider content URI under files/contracts with the PDF type, plus
        // a read grant so it can open the file.
        assertEquals("content://pritavan.uz.file_provider/files/contracts/${o.contractCode}.pdf" to "application/pdf", view.dataString to view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("%PDF", pdf.readText().take(4))
        // The file is overwritten to show that the next tap reuses it: the same URI is started and
        // the content stays untouched.
        pdf.writeText("kept")
        v.tap(R.id.tv_show_contract)
        assertEquals(view.data, started().data)
        assertEquals("kept", pdf.readText())

        // Without the signing app installed, signing shows a not-found alert. Its button opens the
        // app's store page.
        v.tap(R.id.tv_sign)
        alert().run {
            assertEquals(text(R.string.eimzo_app_note_found), message)
            tap()
        }
        assertEquals("market://details?id=uz.yt.eimzo", started().dataString)

        // Registering the signing app's component makes the next tap start it for a result.
        shadowOf(home.packageManager).addActivityIfNotPresent(ComponentName(EIMZOFragment.E_IMZO_APP, EIMZOFragment.E_IMZO_ACTIVITY))
        v.findViewById<EditText>(R.id.et_serial_number).setText("7A21C3")
        v.tap(R.id.tv_sign)
        // Robolectric lists every started activity here, the viewer's and the store's too, and peek gives the newest.
        waitFor("E-IMZO") { shadowOf(home).peekNextStartedActivityForResult()?.intent?.component?.className == EIMZOFragment.E_IMZO_ACTIVITY }
        val ask = shadowOf(home).nextStartedActivityForResult.intent
        val message = ask.getByteArrayExtra(EIMZOFragment.EXTRA_PARAM_MESSAGE)!!
        assertEquals("7A21C3", ask.getStringExtra(EIMZOFragment.EXTRA_PARAM_SERIAL_NUMBER))
        // The message sent for signing is the contract's digest hex as bytes, the same value
        // newOrder signs.
        assertArrayEquals(uzavtoApi().contractHash(contract_code = o.contractCode!!).execute().body()!!.digestHex.toByteArray(), message)
        // The reply imitates the signing app: pkcs7 bytes built the same way newOrder builds its
        // signature, plus the serial number.
        val pkcs7 = "pkcs7 ".toByteArray() + message
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, Intent().putExtra(EIMZOFragment.EXTRA_RESULT_PKCS7, pkcs7)
                .putExtra(EIMZOFragment.EXTRA_RESULT_SERIAL_NUMBER, "7A21C3"))
        // Once the result arrives, the detail screen shows the contract as approved.
        assertEquals("Y", shown().contractApproved)
    }

    @Test
    fun ordersListShowsStatusColoursAndHintsAddsAndOpensAnOrderById() {
        open("aziz")
        val draft = newOrder()
        // A second order is cancelled straight away with a note, so the list holds a cancelled
        // entry besides the draft.
        val gone = newOrder()
        uzavtoApi().smsSender(body = SmsConfirmCode(gone.order_id, "C")).execute()
        uzavtoApi().cancelOrder(data = mapOf("order_id" to gone.order_id, "cancelled_note" to "Changed my mind",
                "confirm_code" to server.lastSmsCode("aziz")!!)).execute()
        home.replaceContent(MyOrderFragment.newInstance())
        val v = screen<MyOrderFragment>().view!!
        val list = v.findViewById<RecyclerView>(R.id.recycler_view)
        // More than two rows are expected: the two new orders plus the server's archived order,
        // which is checked as the final row.
        waitFor("orders") { (list.adapter?.itemCount ?: 0) > 2 }
        // Scrolls the row into view and idles so the RecyclerView binds it. The !! fails if no
        // holder is laid out at that position.
        val item = { i: Int ->
            list.scrollToPosition(i)
            idle()
            list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // Reads the card's default background colour; each status is checked against its own
        // colour resource.
        val card = { view: View, id: Int -> view.findViewById<CardView>(id).cardBackgroundColor.defaultColor }
        // Row 0 is the cancelled order, created after the draft, and row 1 is the draft.
        item(1).run {
            // A draft shows its price grouped by thousands and its hint on a red card.
            assertEquals(text(R.string.order_draft) to home.getColor(R.color.order_draft), label(R.id.tv_status) to card(this, R.id.card_view))
            assertEquals(text(R.string.order_price_format, "148 500 000"), label(R.id.price))
            assertEquals(draft.hint, label(R.id.tv_message_hint))
            assertEquals(home.getColor(R.color.colorRed), card(this, R.id.cv_hint))
        }
        item(0).run {
            assertEquals(text(R.string.order_canceled) to home.getColor(R.color.order_canceled), label(R.id.tv_status) to card(this, R.id.card_view))
            // A cancelled order shows its cancel note as the hint, on the primary colour.
            assertEquals("Changed my mind" to home.getColor(R.color.colorPrimary), label(R.id.tv_message_hint) to card(this, R.id.cv_hint))
        }
        item(list.adapter!!.itemCount - 1).run {
            assertEquals(text(R.string.order_archived) to home.getColor(R.color.order_archived), label(R.id.tv_status) to card(this, R.id.card_view))
            // An archived order shows no hint row.
            assertFalse(seen(R.id.ll_hint))
        }
        // The add button opens the lineup screen; an order can still be opened by id from there.
        v.tap(R.id.fab_add_order)
        screen<LineupFragment>()
        openOrder(draft.order_id)
        assertEquals(draft.order_id, shown().order_id)
    }

    @Test
    fun orderDetailShowsTheOrderAndRunsItsContractPaymentCancelDeleteAndRatingActions() {
        open("aziz")
        install("pdf.viewer", type = "application/pdf")
        val draft = newOrder()
        var v = openOrder(draft.order_id)
        // The title carries the order id. A draft has no contract code yet, so that field reads as
        // unknown.
        assertEquals(text(R.string.title_order_id, draft.order_id), home.title.toString())
        assertEquals(listOf("Avto Markaz", "Tulpor", "Tulpor 1.5 MT Comfort", text(R.string.order_price_format, "148 500 000"), text(R.string.unknown)),
                listOf(R.id.tv_dealer, R.id.tv_model, R.id.tv_modification, R.id.tv_order_price, R.id.tv_order_contract_code).map { v.label(it) })
        v.tap(R.id.exterior_button)
        // The exterior button opens the gallery with three pictures. Going back builds a new
        // detail view, which is looked up again.
        assertEquals(3, screen<GalleryFragment>().parcelableArgument<List<String>>(GalleryFragment.type)!!.size)
        home.onBackPressed()
        v = screen<MyOrderDetailFragment>().view!!
        // A draft shows none of the open-contract, signing or paid rows.
        assertFalse(v.seen(R.id.tv_open_contract) || v.seen(R.id.tv_sign_contract) || v.seen(R.id.ll_order_paid))
        val before = current
        // Requesting the contract reloads the detail screen. The code becomes K- plus the id, and
        // the request and generate buttons disappear.
        v.tap(R.id.tv_request_contract)
        said(R.string.lineup_success_get_contract)
        v = screen<MyOrderDetailFragment>(before).view!!
        assertEquals(draft.order_id to "K-${draft.order_id}", shown().order_id to v.label(R.id.tv_order_contract_code))
        assertFalse(v.seen(R.id.tv_request_contract) || v.seen(R.id.tv_generate_contract))
        // As on the signing screen, a cut download leaves no file, and the next tap opens the
        // contract in the viewer.
        cutDownload {
            v.tap(R.id.tv_open_contract)
            alert().tap()
        }
        assertFalse(File(home.filesDir, "contracts/K-${draft.order_id}.pdf").exists())
        v.tap(R.id.tv_open_contract)
        assertEquals("application/pdf", started().type)
        v.tap(R.id.tv_sign_contract)
        assertEquals(draft.order_id, screen<EIMZOFragment>().order.order_id)

        // An order at step 1 offers the generate button; afterwards its contract shows as
        // generated.
        val requested = newOrder(1)
        v = openOrder(requested.order_id)
        val old = current
        v.tap(R.id.tv_generate_contract)
        said(R.string.lineup_success_get_contract)
        assertEquals("Y", shown(old).contractGenerated)
        // For an order with a contract requested, menu item 0 opens the cancel dialog. For the
        // draft further down, the same item asks for deletion.
        shadowOf(home).clickMenuItem(0)
        dialog<MyOrderCancelDialog>("cancel-order-dialog").run {
            assertEquals(requested.order_id, order.order_id)
            dismiss()
        }

        // This local name hides the class's signed list; newOrder(3) has already added the id to
        // it for release.
        val signed = newOrder(3)
        // A rating of 4 is saved before the order is opened, so the screen shows it instead of
        // asking for one.
        uzavtoApi().saveFeedback(data = mapOf("order_id" to signed.order_id, "feedback_rate" to "4", "feedback_note" to "")).execute()
        v = openOrder(signed.order_id)
        // Nothing has been paid yet, so the remainder is the full price.
        assertEquals("0 " + text(R.string.sum) to "148 500 000 " + text(R.string.sum), v.label(R.id.tv_paid) to v.label(R.id.tv_remains))
        for ((box, name) in listOf(R.id.ll_verify_sign_s to "Avto Markaz", R.id.ll_verify_sign_b to "Aziz Karimov")) {
            val sign = v.findViewById<View>(box)
            // Waits for each signature box to show the done icon, compared by the resource it was
            // created from.
            waitFor("signature check") { sign.findViewById<ImageView>(R.id.iv_status).drawable?.let { shadowOf(it).createdFromResId } == R.drawable.u_done_confirm }
            assertEquals(name to "Stand-in Certification Centre", sign.label(R.id.tv_name_sign) to sign.label(R.id.tv_name_organization))
        }
        assertEquals(4f, v.findViewById<RatingBar>(R.id.rb_rate_dealer).rating)
        // Tapping the rating bar opens the rate dialog, and the payment button opens the payment
        // dialog for this order.
        v.tap(R.id.fl_rating_bar)
        dialog<MyOrderRateDialog>("rate-order").dismiss()
        v.tap(R.id.tv_payment)
        assertEquals(signed.order_id, dialog<MyOrderPaymentDialog>("payment-order-dialog").order.order_id)

        // The draft is deleted through menu item 0. A confirmation alert and a success alert
        // follow, then the list, and the server no longer has the order.
        val doomed = newOrder()
        openOrder(doomed.order_id)
        shadowOf(home).clickMenuItem(0)
        alert().run {
            assertEquals(text(R.string.order_delete_order_message), message)
            tap()
        }
        said(R.string.order_success_deleted)
        screen<MyOrderFragment>()
        assertEquals(null, order(doomed.order_id))
    }

    @Test
    fun cancelAsksForTheSmsCodeCountsDownResendsAndCancels() {
        open("aziz")
        // An order at step 1, which the cancel dialog accepts.
        val o = newOrder(1)
        openOrder(o.order_id)
        val before = current
        shadowOf(home).clickMenuItem(0)
        val v = cancelDialog()
        v.findViewById<EditText>(R.id.et_note).setText("Too long to wait")
        // The positive button sends the note and requests a code. It then hides, and the code
        // field and send button appear.
        v.tap(R.id.tv_positive)
        waitFor("SMS code field") { v.seen(R.id.et_sms_code) && v.seen(R.id.tv_send_sms_code) }
        val first = server.lastSmsCode("aziz")
        assertFalse(v.seen(R.id.tv_positive))
        // Turns the m:ss countdown in the message into seconds; for example, 1:58 gives 118.
        val left = { Regex("(\\d+):(\\d\\d)").find(v.label(R.id.tv_sms_activation_message))!!.destructured.let { (m, s) -> m.toInt() * 60 + s.toInt() } }
        val start = left()
        // The countdown starts just under two minutes; a few seconds may pass before the first
        // read.
        assertTrue("$start s", start in 110..120)
        // Advancing 60 s lowers the countdown by exactly that: from 118 it reads 0:58.
        idle(60_000)
        assertEquals(text(R.string.order_sms_activation_message, "%d:%02d".format((start - 60) / 60, (start - 60) % 60)), v.label(R.id.tv_sms_activation_message))
        // 61 s more carries the countdown past its end, and the resend button replaces the send
        // button.
        idle(61_000)
        assertTrue(v.seen(R.id.tv_resent_sms_code) && !v.seen(R.id.tv_send_sms_code))
        v.tap(R.id.tv_resent_sms_code)
        waitFor("new code") { v.seen(R.id.tv_send_sms_code) }
        // Resending gives a different code and shows the countdown message again.
        assertNotEquals(first, server.lastSmsCode("aziz"))
        assertTrue(v.seen(R.id.tv_sms_activation_message))
        v.findViewById<EditText>(R.id.et_sms_code).setText(server.lastSmsCode("aziz"))
        v.tap(R.id.tv_send_sms_code)
        // Sending the newest code cancels the order. The reloaded detail shows kind H, state C and
        // the note typed earlier.
        assertEquals(listOf("H", "C", "Too long to wait"), shown(before).run { listOf(kind, state, cancelNote) })
    }

    @Test
    fun payAmountIsFormattedWhileTypedAndThePaymentPageComesFromTheServer() {
        open("aziz")
        val o = newOrder(3)
        MyOrderPaymentDialog.show(home, o)
        val v = dialog<MyOrderPaymentDialog>("payment-order-dialog").rootView!!
        val amount = v.findViewById<EditText>(R.id.et_amount)
        // The amount starts at the remaining sum of the signed, unpaid order, grouped by
        // thousands.
        assertEquals("148 500 000", amount.text.toString())
        // The field is cleared and then typed one digit at a time, so the formatting reacts to
        // each edit as it would with a keyboard.
        amount.text.clear()
        "2500000".forEach { amount.append(it.toString()) }
        assertEquals("2 500 000", amount.text.toString())
        v.tap(R.id.tv_positive)
        // Confirming shows a warning alert; the payment screen opens only after it is accepted.
        alert().run {
            assertEquals(text(R.string.payment_amount_warning_message), message)
            tap()
        }
        val wv = screen<MyOrderPaymentFragment>().view!!.findViewById<WebView>(R.id.web_view)
        waitFor("payment page") { shadowOf(wv).lastLoadedUrl != null }
        val url = shadowOf(wv).lastLoadedUrl
        assertTrue(url, url.startsWith(server.url() + "pay/"))
        // The page at that URL shows the amount without the group spaces.
        assertTrue(URL(url).readText().contains("<b>2500000 UZS</b>"))
    }

    @Test
    fun archivedOrderAsksForTheDealerRatingAndSendsIt() {
        open("aziz")
        // Order 1001 is an archived order on the test server. Opening it brings up the rate dialog
        // without any tap.
        openOrder("1001")
        val d = dialog<MyOrderRateDialog>("rate-order").dialog!!.window!!.decorView
        assertEquals(text(R.string.send), d.label(R.id.tv_send))
        d.findViewById<RatingBar>(R.id.rate_bar).rating = 4f
        d.findViewById<EditText>(R.id.et_note).setText("Fast delivery")
        val old = current
        d.tap(R.id.tv_send)
        // Sending shows a thank-you toast and reloads the detail with the rating and note.
        waitFor("thank-you toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(text(R.string.order_thank_feedback), ShadowToast.getTextOfLatestToast())
        val rated = shown(old)
        assertEquals("4" to "Fast delivery", rated.feedbackRate to rated.feedbackNote)
        // The reloaded detail's rating bar shows the rating that was sent.
        assertEquals(4f, current!!.view!!.findViewById<RatingBar>(R.id.rb_rate_dealer).rating)
    }
}
