/*
 * Three Robolectric tests drive the app's first screens and check their text, the activities they
 * start and static state in Api. The first walks from language choice through the auto-advancing
 * guide and the terms screen to the branch list. The second shows that the terms cannot be passed
 * without accepting them. The third loads branches, answers the permission request by hand, and
 * checks both which branch rows open HomeActivity and the double-back exit. Api.isFirstLaunch and
 * Api.filial are shared between screens and read between steps.
 */
package pritavan.uz

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import pritavan.uz.datasource.Api
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.filial.FilialActivity
import pritavan.uz.ui.guide.GuideActivity
import pritavan.uz.ui.guide.OfferActivity
import pritavan.uz.ui.guide.SelectLanguage
import pritavan.uz.widget.MyWebView
import java.time.Duration

class StartFlowTest : AppTest() {

    /**
     * Returns a plain String rather than a CharSequence, so assertEquals can compare it with a
     * string literal.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun firstLaunchLanguageGuideAndTermsLeadToBranches() {
        val controller = Robolectric.buildActivity(SelectLanguage::class.java).setup()
        // The Russian title shows the language in use before any choice is made.
        assertEquals("Выберите язык", controller.get().title)
        val uz = rows(controller.get().findViewById(R.id.recycler_view))
                .first { it.findViewById<TextView>(R.id.tv_language).text == "Узбекский" }
        tap(uz)
        idle(200)
        // The same controller's activity now shows the Uzbek title, so choosing a row relabels
        // this screen rather than opening a new one.
        val lang = controller.get()
        assertEquals("Tilni tanlang", lang.title)
        assertEquals("Davom etish", lang.text(R.id.tv_continue))
        // Exactly one row may show its checkbox, and its label changes from the Russian name to
        // the language's own name.
        val marked = rows(lang.findViewById(R.id.recycler_view))
                .filter { it.findViewById<View>(R.id.cb_selected).visibility == View.VISIBLE }
        assertEquals(listOf("O‘zbek tili"), marked.map { it.findViewById<TextView>(R.id.tv_language).text.toString() })

        tap(lang.findViewById(R.id.tv_continue))
        val guide = started(lang, GuideActivity::class.java)
        assertEquals("O‘tkazib yuborish", guide.text(R.id.skip_button))
        val pager = guide.findViewById<ViewPager>(R.id.pager)
        assertEquals("Avtomobil tanlang: modellar, ranglar, modifikatsiyalar va narxlar",
                (pager.getChildAt(0) as TextView).text.toString())
        // The pager advances by itself: after each 5-second wait it is on page 1, then 2, then
        // wraps back to 0.
        val seen = (1..3).map { idle(5000); pager.currentItem }
        assertEquals(listOf(1, 2, 0), seen)

        tap(guide.findViewById(R.id.skip_button))
        val offer = started(guide, OfferActivity::class.java)
        val accept = offer.findViewById<CheckBox>(R.id.cb_accept)
        assertFalse(accept.isEnabled)
        offer.findViewById<MyWebView>(R.id.web_view).run {
            // scrollTo moves the web view, and dispatchOnScrollChanged, reached by reflection,
            // notifies its scroll listeners; the assert below depends on that notification to
            // enable the checkbox.
            scrollTo(0, 400)
            ReflectionHelpers.callInstanceMethod<Unit>(viewTreeObserver, "dispatchOnScrollChanged")
        }
        assertTrue("Accept enabled after scrolling to the end", accept.isEnabled)
        tap(accept)
        // Accepting alone leaves the first-launch flag set; it turns false only once Continue
        // opens the branch list.
        assertTrue(Api.isFirstLaunch)
        tap(offer.findViewById(R.id.tv_continue))
        val branches = started(offer, FilialActivity::class.java)
        assertFalse(Api.isFirstLaunch)
        assertEquals("Filialni tanlang", branches.title)
    }

    @Test
    fun termsContinueWithoutAcceptShowsErrorAndStays() {
        val offer = Robolectric.buildActivity(OfferActivity::class.java).setup().get()
        val continueButton = offer.findViewById<View>(R.id.tv_continue)
        assertFalse(continueButton.isEnabled)
        // performClick runs the click handler even on a disabled view, so the test reaches the
        // handler that a user's tap on the disabled button could not.
        continueButton.performClick()
        idle(50)
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        assertEquals("Прочитайте условия до конца и примите их", alert.findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(shadowOf(offer).nextStartedActivity)
    }

    @Test
    fun branchesFromServerOpenHomeOnlyWhenActiveAndDoubleBackExits() {
        val activity = Robolectric.buildActivity(FilialActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The three rows come from the server's branch list, so the test waits until all three are
        // present.
        waitFor("branches") { list.adapter?.itemCount == 3 }
        val views = rows(list)
        assertEquals(3, views.size)

        tap(views[0])
        val request = shadowOf(activity).lastRequestedPermission
        // Robolectric records the permission request but never answers it, so the test grants the
        // permissions and calls the result method itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle(50)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("1", Api.filial.filialId)
        // Cleared so that the null check below sees only what the next tap starts.
        shadowOf(activity).clearNextStartedActivities()

        // The third row is an inactive branch: it starts nothing and leaves the chosen branch id
        // at "1".
        tap(views[2])
        assertNull("non-active branch opens nothing", shadowOf(activity).nextStartedActivity)
        assertEquals("1", Api.filial.filialId)

        idle(3000)
        activity.onBackPressed()
        assertEquals("Нажмите «Назад» ещё раз, чтобы выйти", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The second press comes 1.5 s after the first and still counts, so the window for a
        // second press is longer than 1.5 s.
        idle(1500)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
