/*
 * Shared Robolectric test support. Top-level helpers run the main looper, collect a RecyclerView's
 * rows and tap views. The AppTest base class starts one stub server, points the app at it through
 * the avto.endpoint property before tests run, and gives MyLayoutInflater each test's new
 * Application. It also polls conditions while idling the looper and builds the activity another
 * activity just started.
 */
package pritavan.uz

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import pritavan.uz.common.MyLayoutInflater
import stubserver.StubServer
import java.time.Duration

/**
 * Advances the paused main looper's clock by ms and runs whatever falls due, so posted callbacks
 * and short delays take effect.
 */
internal fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

internal fun rows(rv: RecyclerView): List<View> {
    idle(50)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

internal fun tap(view: View) {
    assertTrue("tapped view is disabled", view.isEnabled)
    view.performClick()
    idle(50)
}

/** Base of the tests: the server stand-in on loopback, the app pointed at it before it starts. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /** MyLayoutInflater keeps the first Application it met; each test has a new one. */
    @Before
    fun inflaterOfThisApplication() {
        ReflectionHelpers.setStaticField(MyLayoutInflater::class.java, "instance", null)
        MyLayoutInflater.init(RuntimeEnvironment.getApplication())
    }

    /** Runs the main looper until the condition holds (Retrofit answers on OkHttp's threads). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        // Gives up after ten seconds. Between checks it sleeps 20 ms so background threads can
        // deliver their results.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun <T : Activity> started(activity: Activity, cls: Class<T>): T {
        val intent = shadowOf(activity).nextStartedActivity
        check(intent != null && intent.component?.className == cls.name) { "expected ${cls.simpleName}, got $intent" }
        return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get()
    }

    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The server starts once and is reused by every later test class, but the property is
            // set again for each class.
            if (!::server.isInitialized) server = StubServer.start(0)
            System.setProperty("avto.endpoint", server.url())
        }
    }
}
