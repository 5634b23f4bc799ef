/*
 * Shows a splash layout, then after three seconds or a tap opens language selection on first
 * launch, or FilialActivity otherwise, and finishes itself.
 */
package pritavan.uz

import android.os.Bundle
import android.os.Handler
import android.view.View
import pritavan.uz.common.MyActivity
import pritavan.uz.datasource.Api
import pritavan.uz.ui.filial.FilialActivity
import pritavan.uz.ui.guide.SelectLanguage

class IntroActivity : MyActivity(), Runnable {

    private val handler = Handler()

    override fun run() {
        // A tap may run this before the delayed post fires, so the pending post is dropped to
        // avoid navigating twice.
        handler.removeCallbacks(this)

        if (Api.isFirstLaunch) SelectLanguage.open(this)
        else FilialActivity.open(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.r_intro)

        findViewById<View>(R.id.ll_content).setOnClickListener { run() }
    }

    override fun onResume() {
        super.onResume()

        // Reposted on every resume, because onStop removes it; this keeps it from navigating while
        // hidden.
        handler.postDelayed(this, 3000)
    }

    override fun onStop() {
        super.onStop()

        handler.removeCallbacks(this)
    }
}
