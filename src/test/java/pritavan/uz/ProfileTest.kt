/*
 * Checks the home activity's profile, news, drawer and payment screens under Robolectric against
 * the test API. home picks a filial from the server's list and builds a fresh activity. The
 * helpers advance the clock around menu actions and dialog clicks and search view trees by text.
 * Sign-in goes through the login web view when the flow itself is tested, and directly through the
 * API when a test only needs a signed-in user.
 */
package pritavan.uz

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v4.content.FileProvider
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pritavan.uz.common.RsaDecrypt
import pritavan.uz.datasource.Api
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.Legal
import pritavan.uz.ui.about.AboutFragment
import pritavan.uz.ui.auth.LoginFragment
import pritavan.uz.ui.auth.UserProfileFragment
import pritavan.uz.ui.maintenance.MaintenanceFragment
import pritavan.uz.ui.news.NewsFragment
import pritavan.uz.ui.payment.PaymentFragment
import pritavan.uz.ui.spare_parts.SparePartsFragment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class ProfileTest : AppTest() {

    /**
     * Throws if the app has no test API set.
     */
    private val api get() = AvtoApp.testApi!!

    private fun home(filialId: String = "1"): ActivityController<HomeActivity> {
        // first throws when the server lists no filial with that id. The filial is set before the
        // activity is built.
        Api.filial = api.filials().execute().body()!!.first { it.filialId == filialId }
        return Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    private fun HomeActivity.content() = supportFragmentManager.findFragmentById(R.id.container)!!

    /**
     * Advances the clock by 100 ms before each check, so delayed and animated work moves on
     * between polls.
     */
    private fun until(what: String, condition: () -> Boolean) = waitFor(what) { idle(100); condition() }

    private fun HomeActivity.menu(index: Int) {
        idle(100)
        // The index is passed as the item id. The assertion fails when no menu item with that id
        // handled the action.
        assertTrue(findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(index, 0))
        idle(100)
    }

    /**
     * Presses a button on the newest dialog only; the cast fails if that dialog is not an
     * AlertDialog.
     */
    private fun click(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle(100)
    }

    /**
     * Depth-first search: returns this view, or else the first descendant TextView whose text
     * matches exactly, or null.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    /** The OneID page's part: posts the login form, follows its redirect once, returns the redirect. */
    private fun oneIdPage(url: String, login: String, password: String): String {
        // The credentials are posted as a form body, unlike the query string OrderBase uses.
        val form = URL(url).openConnection() as HttpURLConnection
        form.instanceFollowRedirects = false
        form.doOutput = true
        form.outputStream.use { it.write("login=$login&password=$password".toByteArray()) }
        // The page must answer with a redirect, and its target must then load with 200.
        assertEquals(302, form.responseCode)
        val location = form.getHeaderField("Location")
        assertEquals(200, (URL(location).openConnection() as HttpURLConnection).responseCode)
        return location
    }

    /**
     * Signs in without the UI. The secret is decrypted with RsaDecrypt into Api, the login page is
     * posted, and only then is the token fetched and stored.
     */
    private fun signIn(login: String, password: String) {
        val params = api.getSecretKey("oneid").execute().body()!!
        Api.secretKey = RsaDecrypt.decrypt(params.secret_key)
        oneIdPage(params.url, login, password)
        Api.oauth2Token = api.getOAuth2Token().execute().body()!!
    }

    @Test
    fun signInThroughOneIdThenSignOut() {
        val controller = home()
        val home = controller.get()
        // While signed out, the profile entry shows a login button that opens LoginFragment.
        home.findViewById<View>(R.id.user_profile).performClick()
        idle(100)
        home.content().view!!.findViewById<View>(R.id.tv_login).performClick()
        idle(100)
        assertTrue(home.content() is LoginFragment)
        val web = home.findViewById<WebView>(R.id.web_view)
        waitFor("login page") { shadowOf(web).lastLoadedUrl != null }
        val redirect = oneIdPage(shadowOf(web).lastLoadedUrl, "aziz", "aziz123")
        // Reporting the redirect to the web view client finishes the sign-in. The profile then
        // shows the user's name and phone number.
        shadowOf(web).webViewClient.onPageFinished(web, redirect)
        waitFor("profile") { home.findViewById<TextView?>(R.id.tv_name)?.text == "Aziz Karimov" }
        assertTrue(home.content() is UserProfileFragment)
        assertTrue(Api.isAuth())
        assertEquals("+998901234567", home.findViewById<TextView>(R.id.tv_phone_number).text)

        // Menu item 0 on the profile asks for sign-out. Confirming clears the token and the user
        // and brings the login button back.
        home.menu(0)
        click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("", Api.oauth2Token)
        assertNull(Api.user)
        val again = controller.get()
        idle(100)
        assertNotNull(again.findViewById<View?>(R.id.tv_login))
        assertNull(again.findViewById<View?>(R.id.tv_name))
    }

    @Test
    fun legalProfileBlinksEditsAndUploadsAndOpensFiles() {
        // Pauses the shadow choreographer for the rest of the test, before the activity below is
        // built.
        ShadowChoreographer.setPaused(true)
        // A legal-entity login, signed in through the API before the activity exists.
        signIn("tong", "tong123")
        val home = home().get()
        try {
            home.addContent(UserProfileFragment.newInstance())
            until("profile") { home.findViewById<TextView?>(R.id.tv_name)?.text == "Tong Savdo MChJ" }
            val v = home.content().view!!
            assertEquals("Юридическое лицо", v.findViewById<TextView>(R.id.tv_kind).text)
            assertEquals(View.VISIBLE, v.findViewById<View>(R.id.ll_legal).visibility)
            // Opening an incomplete legal profile shows a toast and starts an animation on each
            // row.
            assertEquals(home.getString(R.string.order_fill_all_fields), ShadowToast.getTextOfLatestToast())
            val rows = listOf(R.id.ll_director, R.id.ll_established_date, R.id.ll_bank_account, R.id.ll_bank_code, R.id.ll_bank_name, R.id.ll_oked)
            rows.forEach { assertNotNull(v.findViewById<View>(it).animation) }

            // Menu item 1 switches to editing. Typing into a row's field clears that row's
            // animation.
            home.menu(1)
            val fields = mapOf(R.id.et_director to "Karimov A.", R.id.et_bank_account to "20208000900123456001",
                    R.id.et_bank_code to "00401", R.id.et_bank_name to "Asaka", R.id.et_oked to "45110")
            fields.forEach { (id, text) -> v.findViewById<EditText>(id).setText(text) }
            assertNull(v.findViewById<View>(R.id.ll_director).animation)
            v.findViewById<View>(R.id.et_established_date).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            // Months are zero-based, so 2 means March and the field reads 14.03.2015.
            picker.updateDate(2015, 2, 14)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle(100)
            assertEquals("14.03.2015", v.findViewById<EditText>(R.id.et_established_date).text.toString())
            // Pressing item 1 again saves. The wait polls the server until the date arrives, then
            // waits for the label to show it.
            home.menu(1)
            until("saved") { api.getUser().execute().body()!!.legal?.established_date == "14.03.2015" }
            until("shown") { v.findViewById<TextView>(R.id.tv_established_date).text == "14.03.2015" }
            assertEquals("Asaka", api.getUser().execute().body()!!.legal!!.bank_name)
            assertEquals(View.GONE, v.findViewById<View>(R.id.et_director).visibility)
            // After two more seconds no row is animated, since every field is now filled.
            idle(2000)
            rows.forEach { assertNull(v.findViewById<View>(it).animation) }

            val picked = File(home.filesDir, "picked").apply { mkdirs() }
            val inn = File(picked, "inn.pdf").apply { writeText("%PDF inn") }
            val passport = File(picked, "passport.jpg").apply { writeText("passport") }
            // Clicks a file row, answers its GET_CONTENT request with the URI and waits for the
            // row's label to show the file name. No dialog may remain showing afterwards.
            val pick = { row: Int, uri: Uri, label: Int, name: String ->
                v.findViewById<View>(row).performClick()
                val request = shadowOf(home).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
                shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
                until("uploaded $name") { v.findViewById<TextView>(label).text == name }
                assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
            }
            // One file arrives as a FileProvider content URI, the other as a plain file URI.
            pick(R.id.ll_load_inn, FileProvider.getUriForFile(home, "pritavan.uz.file_provider", inn), R.id.tv_load_inn, "inn.pdf")
            pick(R.id.ll_load_passport, Uri.fromFile(passport), R.id.tv_load_passport, "passport.jpg")

            // Clicking an uploaded row offers to open the file. After confirming, the file is
            // downloaded, and a second confirmation opens it.
            v.findViewById<View>(R.id.ll_load_inn).performClick()
            idle(100)
            ShadowDialog.getLatestDialog().window!!.decorView.withText(home.getString(R.string.user_open_file, "inn.pdf"))!!.performClick()
            idle(100)
            click(DialogInterface.BUTTON_POSITIVE)
            until("downloaded") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.window?.decorView
                    ?.withText(home.getString(R.string.user_file_downloaded, "inn.pdf")) != null }
            click(DialogInterface.BUTTON_POSITIVE)
            val open = shadowOf(home).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, open.action)
            assertEquals("content", open.data!!.scheme)
            assertEquals("pritavan.uz.file_provider", open.data!!.authority)
            // The opened copy lives in cacheDir and is served through the file provider.
            assertEquals("/cache/inn.pdf", open.data!!.path)
            assertEquals("%PDF inn", File(home.cacheDir, "inn.pdf").readText())
        } finally {
            // Empties the legal fields on the server whether or not the test passed.
            api.userInfoSave(legal = Legal("", "", "", "", "", "")).execute()
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h300dp")
    fun newsPagesLoadWhileScrollingAndEmptyFilialShowsEmptyText() {
        // The short screen keeps later rows off screen. Idling 500 ms leaves the count at 5, so
        // the next page is requested only by scrolling.
        val home = home("1").get()
        home.replaceContent(NewsFragment.newInstance())
        val list = { home.content().view!!.findViewById<RecyclerView>(R.id.recycler_view) }
        waitFor("first page") { (list().adapter?.itemCount ?: 0) == 5 && list().childCount > 0 }
        idle(500)
        assertEquals(5, list().adapter!!.itemCount)
        (home.content() as NewsFragment).onRefresh()
        // Refreshing replaces the first page rather than appending to it, so the count stays at 5.
        waitFor("refreshed") { !home.content().view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing }
        assertEquals(5, list().adapter!!.itemCount)
        list().scrollToPosition(4)
        // Scrolling to the fifth row loads a second page of two more rows, 7 in all.
        waitFor("second page") { list().adapter!!.itemCount == 7 }
        list().scrollToPosition(6)
        idle(500)
        waitFor("last page") { list().findViewHolderForAdapterPosition(6) != null }
        // Reaching the seventh row loads nothing further.
        assertEquals(7, list().adapter!!.itemCount)
        assertEquals(View.VISIBLE, list().visibility)

        // Filial 3 has no news, so the empty layout replaces the list.
        Api.filial = api.filials().execute().body()!!.first { it.filialId == "3" }
        home.replaceContent(NewsFragment.newInstance())
        waitFor("empty") { home.content().view!!.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        assertEquals(home.getString(R.string.news_empty), home.content().view!!.findViewById<TextView>(R.id.tv_empty).text)
        assertEquals(View.GONE, list().visibility)
    }

    @Test
    fun drawerOpensStaticScreensWithTheirTexts() {
        val home = home().get()
        val screens = listOf(
                Triple(R.string.index_spare_parts, SparePartsFragment::class.java, R.string.spare_parts_text),
                Triple(R.string.index_maintenance, MaintenanceFragment::class.java, R.string.maintenance_text),
                Triple(R.string.about_title, AboutFragment::class.java, R.string.about_text))
        for ((entry, screen, text) in screens) {
            // Waits a second for the drawer to open, then scrolls to the end so the bottom entries
            // are laid out before the search by label.
            home.findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.START)
            idle(1000)
            val drawer = home.findViewById<RecyclerView>(R.id.drawer_list)
            drawer.scrollToPosition(drawer.adapter!!.itemCount - 1)
            idle(100)
            // Clicks the row that holds the label's TextView. Each entry must show its fragment,
            // its title and its text.
            drawer.findContainingItemView(drawer.withText(home.getString(entry))!!)!!.performClick()
            idle(100)
            assertTrue(screen.isInstance(home.content()))
            assertEquals(home.getString(entry), home.title)
            assertNotNull(home.content().view!!.withText(home.getString(text)))
        }
    }

    @Test
    fun paymentFormPrefillsAndFormatsCardAndExpiry() {
        val home = home().get()
        home.addContent(PaymentFragment.newInstance())
        idle(100)
        val v = home.content().view!!
        val card = v.findViewById<EditText>(R.id.et_card_number)
        val month = v.findViewById<EditText>(R.id.et_card_month)
        // Focus is moved away first so the card field gains focus afresh, which fills in 8600 with
        // the cursor after it.
        month.requestFocus()
        assertTrue(card.requestFocus())
        assertEquals("8600", card.text.toString())
        assertEquals(4, card.selectionEnd)
        // Digits are grouped in fours, whether they are appended or set all at once.
        card.text.append("12345678")
        assertEquals("8600 1234 5678", card.text.toString())
        card.setText("8600123456789012")
        assertEquals("8600 1234 5678 9012", card.text.toString())
        month.requestFocus()
        // Four digits become the month and year, split by a slash.
        month.setText("1225")
        assertEquals("12/25", month.text.toString())
        // Refocusing a filled card field leaves its number unchanged.
        card.requestFocus()
        assertEquals("8600 1234 5678 9012", card.text.toString())
    }
}
