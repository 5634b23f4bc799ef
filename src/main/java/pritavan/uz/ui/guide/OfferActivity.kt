/*
 * Shows the terms from a bundled HTML asset and lets the user continue to FilialActivity only
 * after accepting them. The page is loaded in onCreate with a loading overlay shown between page
 * start and page finish. Scroll events decide whether the accept checkbox is enabled, using
 * scrolledDown(). Each onStart clears the checkbox and disables continue, so a user who returns to
 * this screen must accept again.
 */
package pritavan.uz.ui.guide

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton
import pritavan.uz.R
import pritavan.uz.common.MyActivity
import pritavan.uz.ui.filial.FilialActivity
import pritavan.uz.widget.MyWebView

class OfferActivity : MyActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.r_offer)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        title = getString(R.string.offer_term_vs_conditions)

        val activity = this

        findViewById<MyWebView>(R.id.web_view).run {
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // The loader and cv_load views are shown together here and hidden together in
                    // onPageFinished.
                    activity.findViewById<View>(R.id.loader).visibility = View.VISIBLE
                    activity.findViewById<View>(R.id.cv_load).visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    activity.findViewById<View>(R.id.loader).visibility = View.GONE
                    activity.findViewById<View>(R.id.cv_load).visibility = View.GONE
                }
            }

            // The accept checkbox becomes available only after the terms are scrolled to the end
            viewTreeObserver.addOnScrollChangedListener {
                // The nullable lookup means a layout without cb_accept simply skips this step.
                this@OfferActivity.findViewById<View?>(R.id.cb_accept)?.isEnabled = scrolledDown()
            }

            // The checkbox starts disabled so it cannot be ticked before the first scroll event
            // enables it.
            activity.findViewById<View?>(R.id.cb_accept)?.isEnabled = false
            loadUrl("file:///android_asset/term.html")


            activity.findViewById<View>(R.id.tv_continue).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val accept = activity.findViewById<CompoundButton?>(R.id.cb_accept)
                    // A missing checkbox counts as accepted; an unchecked one shows the error
                    // instead of opening FilialActivity.
                    if (accept == null || accept.isChecked) {
                        FilialActivity.open(this@OfferActivity)
                    } else {
                        showError(getString(R.string.offer_term_vs_conditions_must_be_accepted))

                    }
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()

        // The listener is detached before unchecking so the reset cannot fire it; continue is then
        // disabled explicitly below.
        findViewById<CompoundButton>(R.id.cb_accept).setOnCheckedChangeListener(null)
        findViewById<CompoundButton>(R.id.cb_accept).isChecked = false

        findViewById<View>(R.id.tv_continue).isEnabled = false
        // From here on, the continue button's enabled state follows the checkbox: checked enables
        // it, unchecked disables it.
        findViewById<CompoundButton>(R.id.cb_accept).setOnCheckedChangeListener { _, isChecked -> findViewById<View>(R.id.tv_continue).isEnabled = isChecked }

    }

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, OfferActivity::class.java))
        }
    }
}
