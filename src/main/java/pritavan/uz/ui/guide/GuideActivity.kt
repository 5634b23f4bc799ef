/*
 * Runs a three-page guide carousel with tabs that advances on its own every five seconds while the
 * screen is visible. The activity is itself the Runnable posted to its Handler: onStart starts the
 * loop, each run reschedules the next one, and onStop cancels it. The skip button leaves for
 * OfferActivity at any time.
 */
package pritavan.uz.ui.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import pritavan.uz.R
import pritavan.uz.common.MyActivity
import pritavan.uz.common.MyLayoutInflater
import pritavan.uz.common.MyViewPageAdapter

class GuideActivity : MyActivity(), Runnable {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.r_guide)

        findViewById<View>(R.id.skip_button).setOnClickListener { OfferActivity.open(this) }

        val pages = mutableListOf<View>().apply {
            add(MyLayoutInflater.inflate(R.layout.r_guide_page_1))
            add(MyLayoutInflater.inflate(R.layout.r_guide_page_2))
            add(MyLayoutInflater.inflate(R.layout.r_guide_page_3))
        }

        val pager: ViewPager = findViewById(R.id.pager)
        val tabs = findViewById<TabLayout>(R.id.tabs)
        pager.adapter = MyViewPageAdapter(pages)
        tabs.setupWithViewPager(pager)
    }

    override fun onStart() {
        super.onStart()
        scheduleNextPage()
    }

    // Schedules the next automatic page switch
    private fun scheduleNextPage() {
        // Clearing any pending post first keeps at most one callback queued, even if onStart fires
        // again while a switch is still waiting.
        handler.removeCallbacks(this)
        handler.postDelayed(this, 5000)
    }

    override fun run() {
        // If the pager is missing, the method returns before rescheduling, so the loop ends.
        val pager = findViewById<ViewPager?>(R.id.pager) ?: return
        // With three pages the last index is 2: from page 2 it jumps back to 0 without animation,
        // otherwise it moves 0→1 or 1→2 with animation.
        if (pager.currentItem == pager.adapter!!.count - 1) {
            pager.setCurrentItem(0, false)
        } else {
            pager.setCurrentItem(pager.currentItem + 1, true)
        }
        scheduleNextPage()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling here stops page switches while the screen is hidden; onStart restarts them.
        handler.removeCallbacks(this)
    }

    companion object {
        fun open(activity: Activity) = activity.startActivity(Intent(activity, GuideActivity::class.java))
    }
}
