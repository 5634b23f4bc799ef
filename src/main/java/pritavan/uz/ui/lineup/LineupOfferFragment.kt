/*
 * Shows the offer terms for an Order in a web view and leads to LineupContractDialog once the user
 * accepts them. newInstance sets the order's dealer_id and resets the companion flag
 * termsAccepted, then stores the order as a parcelable argument. The accept checkbox is enabled
 * only while MyWebView.scrolledDown() is true, and the checkbox in turn enables the continue
 * button. onStart restores the checkbox from termsAccepted. If the terms were already accepted
 * when the view is rebuilt, the dialog reopens unless it is already showing.
 */
package pritavan.uz.ui.lineup

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton

import pritavan.uz.R
import pritavan.uz.dialog
import pritavan.uz.common.gone
import pritavan.uz.common.id
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.TestApi
import pritavan.uz.common.fragment.MoldFragment
import pritavan.uz.common.view
import pritavan.uz.common.visible
import pritavan.uz.datasource.Api
import pritavan.uz.ui.Order
import pritavan.uz.widget.MyWebView

class LineupOfferFragment : MoldFragment(R.string.offer_term_vs_conditions, R.layout.r_offer) {

    /**
     * Relies on the argument set by newInstance. Without it, the first access throws.
     */
    private val order by lazy { parcelableArgument(Order::class.java)!! }
    /**
     * Kept in a field so that onDestroyView can remove the same listener instance it added.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.id<View>(R.id.toolbar).visibility = View.GONE
        addMenu(R.drawable.ic_callback_offer) {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+998000000000")))
        }

        val wv = view!!.id<MyWebView>(R.id.web_view)

        // The listener runs on every scroll, so scrolling back up from the end disables the
        // checkbox again.
        scrollListener = ViewTreeObserver.OnScrollChangedListener {
            view?.id<CompoundButton>(R.id.cb_accept)?.isEnabled = wv.scrolledDown()
        }
        wv.viewTreeObserver.addOnScrollChangedListener(scrollListener)

        // The checkbox starts disabled until a scroll event reports that the end has been reached.
        view?.id<CompoundButton>(R.id.cb_accept)?.isEnabled = false

        wv.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Page events can arrive after the fragment is detached, when the view!! calls
                // below would fail.
                if (!isAdded) return
                this@LineupOfferFragment.view!!.visible(R.id.loader)
                this@LineupOfferFragment.view!!.visible(R.id.cv_load)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!isAdded) return
                this@LineupOfferFragment.view!!.gone(R.id.loader)
                this@LineupOfferFragment.view!!.gone(R.id.cv_load)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The load is cancelled before the isAdded check, so it is aborted even when no
                // dialog can be shown.
                handler.cancel()
                if (!isAdded) return
                // Each known primary error gets its own message. Any other code falls back to the
                // generic certificate error text.
                val message = when (error.primaryError) {
                    SslError.SSL_NOTYETVALID -> getString(R.string.login_cert_is_not_yet_valid)
                    SslError.SSL_EXPIRED -> getString(R.string.login_cert_has_expired)
                    SslError.SSL_IDMISMATCH -> getString(R.string.login_cert_hostname_mismatch)
                    SslError.SSL_UNTRUSTED -> getString(R.string.login_cert_authority_not_trusted)
                    else -> getString(R.string.login_ssl_cert_error)
                }

                // Tell the user why the page could not be loaded
                dialog()
                        .title(getString(R.string.login_ssl_cert_error))
                        .message(message)
                        .positive(R.string.ok) { }
                        .show(activity!!)
            }

            // Returning false lets the web view itself load any link the page opens.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }

        reloadContent()

        // A tap does nothing until the page is scrolled to its end, even if the button is enabled.
        view!!.view(R.id.tv_continue).setOnClickListener {
            if (wv.scrolledDown()) {
                LineupContractDialog.show(activity!!, order)
            }
        }

        // termsAccepted lives in the companion, so it outlives the fragment; newInstance resets it
        // to false.
        if (termsAccepted && !LineupContractDialog.isVisible(activity!!)) {
            LineupContractDialog.show(activity!!, order)
        }
    }

    override fun reloadContent() {
        // For example, filial_id 3 with language code "ru" gives ENDPOINT +
        // "jsp/template/3/terms_ru.html".
        view!!.id<MyWebView>(R.id.web_view).loadUrl(TestApi.ENDPOINT + "jsp/template/" + order.filial_id + "/terms_" + Api.languageCode + ".html")
    }

    // The window's tree observer outlives this view, so its scroll listener goes with the view.
    override fun onDestroyView() {
        view?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The listener is removed before isChecked is restored, so restoring the stored value does
        // not run it. It is attached again afterwards.
        view!!.id<CompoundButton>(R.id.cb_accept).setOnCheckedChangeListener(null)
        view!!.id<CompoundButton>(R.id.cb_accept).isChecked = termsAccepted
        view!!.id<View>(R.id.tv_continue).isEnabled = termsAccepted
        view!!.id<CompoundButton>(R.id.cb_accept).setOnCheckedChangeListener { _, isChecked ->
            termsAccepted = isChecked
            view!!.id<View>(R.id.tv_continue).isEnabled = isChecked
        }
    }

    companion object {
        private var termsAccepted: Boolean = false

        fun newInstance(order: Order, dealerId: String): LineupOfferFragment {
            // This changes the caller's Order object itself before it is packed as the argument.
            order.dealer_id = dealerId
            termsAccepted = false
            return parcelableArgumentNewInstance(LineupOfferFragment::class.java, order, Order::class.java)
        }
    }
}
