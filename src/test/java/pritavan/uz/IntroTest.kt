/*
 * Checks where the splash leads after three seconds of looper time: to language selection while
 * Api marks a first launch, and to the branch list once isFirstLaunch is false.
 */
package pritavan.uz

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pritavan.uz.datasource.Api
import pritavan.uz.ui.filial.FilialActivity
import pritavan.uz.ui.guide.SelectLanguage
import java.time.Duration

class IntroTest : AppTest() {

    @Test
    fun splashLeadsToLanguageOnFirstLaunchAndToBranchesAfter() {
        val first = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(SelectLanguage::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        // Cleared before the second splash is built, so that splash takes the returning-user
        // route.
        Api.isFirstLaunch = false
        val next = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(FilialActivity::class.java.name, shadowOf(next).nextStartedActivity.component!!.className)
    }
}
