/*
 * Drives HomeActivity under Robolectric with a branch already chosen and first launch switched
 * off. It checks the drawer sections, the back-arrow and menu icons, the language switch with its
 * app restart, the profile entry, a relaunch that keeps the session and an expired-session error.
 * Branch, token, user and language are shared through Api, so each test sets them before it builds
 * an activity.
 */
package pritavan.uz

import android.app.AlarmManager
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pritavan.uz.datasource.Api
import pritavan.uz.ui.Filial
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.User
import pritavan.uz.ui.about.AboutFragment
import pritavan.uz.ui.auth.UserProfileFragment
import pritavan.uz.ui.filial.FilialActivity
import pritavan.uz.ui.lineup.LineupFragment
import pritavan.uz.ui.news.NewsFragment
import pritavan.uz.ui.orders.MyOrderFragment
import java.time.Duration

@Config(qualifiers = "h800dp")
class HomeTest : AppTest() {

    /**
     * Runs before every test so that Home starts with a branch and skips the first-launch route.
     */
    @Before
    fun branchChosen() {
        Api.filial = Filial("1", "A", "filial-1")
        Api.isFirstLaunch = false
    }

    /**
     * Puts a token and a user straight into Api instead of logging in; the last test expects the
     * server to answer this token with a login-required message.
     */
    private fun signIn() {
        Api.oauth2Token = "expired-token"
        Api.user = User("Aziz Karimov", null, null, null, null, "P", null)
    }

    /**
     * setup() takes the activity through create, start and resume before the base class's idle
     * step runs.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle(100) }

    private val HomeActivity.drawer get() = findViewById<DrawerLayout>(R.id.drawer)
    private val HomeActivity.content: Fragment? get() = supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Draws the decor view onto an offscreen bitmap twenty times, with idle steps in between, so
     * that animations such as the drawer slide move frame by frame and settle.
     */
    private fun HomeActivity.frames() {
        val canvas = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))
        repeat(20) { idle(20); window.decorView.draw(canvas) }
    }

    /**
     * The toolbar's navigation button is found as its first ImageButton child; first() throws if
     * the toolbar has none.
     */
    private fun HomeActivity.navigation(): View {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        return (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }
    }

    /**
     * Returns each drawer row's title view in list order, after asserting that the drawer really
     * opened at the start edge.
     */
    private fun HomeActivity.openDrawer(): List<TextView> {
        tap(navigation())
        frames()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        return rows(findViewById<RecyclerView>(R.id.drawer_list)).map { it.findViewById<TextView>(R.id.title) }
    }

    /**
     * Collects every TextView in a view tree depth first; dialogs and the splash screen are
     * searched by their text this way.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Signed out there are eight sections and dealers sit at index 3. After signIn, reopening the
     * same Home shows a greeting and inserts the orders item at index 3, which pushes dealers to
     * index 4.
     */
    @Test
    fun drawerSectionsWithOrdersOnlyWhenSignedIn() {
        val home = home()
        var items = home.openDrawer()
        assertEquals("Войти", home.findViewById<TextView>(R.id.tv_profile).text.toString())
        assertEquals(listOf("Филиалы", "Новости", "Модельный ряд", "Дилеры", "Наличие и очередь",
                "Запчасти", "Техобслуживание", "О приложении"), items.map { it.text.toString() })
        tap(items[1])
        home.frames()
        assertTrue(home.content is NewsFragment)
        assertFalse(home.drawer.isDrawerOpen(GravityCompat.START))

        signIn()
        items = home.openDrawer()
        assertEquals("Здравствуйте, Aziz Karimov", home.findViewById<TextView>(R.id.tv_profile).text.toString())
        assertEquals("Мои заказы", items[3].text.toString())
        assertEquals("Дилеры", items[4].text.toString())
        // The first section, branches, finishes Home.
        tap(items[0])
        assertTrue(home.isFinishing)
    }

    /**
     * An added fragment turns the navigation icon into the back arrow, and tapping it returns to
     * the lineup and brings back the menu icon without opening the drawer. After replaceContent,
     * the first back press returns to the lineup and only the second finishes the activity.
     */
    @Test
    fun backArrowForAddedContentMenuAtRoot() {
        val home = home()
        home.openDrawer()
        home.drawer.closeDrawers()
        home.frames()

        home.addContent(AboutFragment.newInstance())
        idle(100)
        assertEquals(R.drawable.u_back, shadowOf((home.navigation() as ImageButton).drawable).createdFromResId)
        tap(home.navigation())
        home.frames()
        assertTrue(home.content is LineupFragment)
        assertFalse(home.drawer.isDrawerOpen(GravityCompat.START))
        assertEquals(R.drawable.u_menu, shadowOf((home.navigation() as ImageButton).drawable).createdFromResId)

        home.replaceContent(NewsFragment.newInstance())
        idle(100)
        home.onBackPressed()
        idle(100)
        assertTrue(home.content is LineupFragment)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    /**
     * Choosing Uzbek in the drawer's sheet stores the code in Api, shows a progress dialog and
     * schedules an alarm. That alarm's pending intent restarts IntroActivity with CLEAR_TASK, and
     * a splash built from it shows its single label in the new language.
     */
    @Test
    fun languageSwitchFromDrawerRestartsAppInUzbek() {
        val home = home()
        home.openDrawer()
        assertEquals("Русский", home.findViewById<TextView>(R.id.tv_language).text.toString())
        tap(home.findViewById(R.id.ll_language))
        val sheet = ShadowDialog.getLatestDialog()
        tap(texts(sheet.window!!.decorView).first { it.text == "Узбекский" })
        assertEquals("uz", Api.languageCode)
        assertTrue(ShadowDialog.getLatestDialog().let { it is ProgressDialog && it.isShowing })

        // The restart is read from the next scheduled alarm on the shadow AlarmManager, not from
        // the started activities.
        val alarms = shadowOf(home.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.nextScheduledAlarm
        val restart = shadowOf(alarm!!.operation).savedIntent
        assertEquals(IntroActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val intro = Robolectric.buildActivity(IntroActivity::class.java, restart).setup().get()
        assertEquals("Mening avtomobilim", texts(intro.window.decorView).single().text.toString())
    }

    /**
     * Signed out, the profile entry opens the login form. After signIn a fresh Home is built, and
     * the same entry opens the profile with the name field.
     */
    @Test
    fun profileEntryOpensLoginSignedOutAndProfileSignedIn() {
        var home = home()
        tap(home.findViewById(R.id.user_profile))
        idle(100)
        assertTrue(home.content is UserProfileFragment)
        assertEquals("Вход в профиль", home.title)
        assertNotNull(home.content!!.view!!.findViewById(R.id.tv_login))

        signIn()
        home = home()
        tap(home.findViewById(R.id.user_profile))
        idle(100)
        assertTrue(home.content is UserProfileFragment)
        assertEquals("Профиль", home.title)
        assertNotNull(home.content!!.view!!.findViewById(R.id.tv_name))
    }

    /**
     * Runs the real start path with a saved token, user and language. Storage and network
     * permissions are granted first, and the splash gets 3000 ms. The branch list has to load
     * three branches, and tapping the second stores id 2 in Api; Home then greets the user in
     * Uzbek.
     */
    @Test
    fun savedSessionAndLanguageSurviveRelaunch() {
        signIn()
        Api.language = "uz"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_NETWORK_STATE)
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        idle(3000)
        val branches = started(intro, FilialActivity::class.java)
        assertEquals("Filialni tanlang", branches.title)
        val list = branches.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("branches") { list.adapter?.itemCount == 3 }
        tap(rows(list)[1])
        val home = started(branches, HomeActivity::class.java)
        assertEquals("2", Api.filial.filialId)
        val items = home.openDrawer()
        assertEquals("Salom, Aziz Karimov", home.findViewById<TextView>(R.id.tv_profile).text.toString())
        assertEquals("Buyurtmalarim", items[3].text.toString())
    }

    /**
     * Opening orders with the token from signIn ends in an alert that shows the server's
     * login-required message.
     */
    @Test
    fun expiredSessionOrdersShowServerMessage() {
        signIn()
        val home = home()
        tap(home.openDrawer()[3])
        assertTrue(home.content is MyOrderFragment)
        waitFor("error alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("Требуется вход", alert.message())
    }
}
