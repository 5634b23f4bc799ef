/*
 * Shows the payment page for one order inside a WebView. The fragment is built by newInstance with
 * an order id and an amount. Once its activity exists, it asks the API for a payment URL using
 * those two values, wipes the WebView's stored state, and loads the URL. A WebViewClient shows and
 * hides the loader views as pages start and finish, and turns certificate errors into an
 * explanatory dialog, checking isAdded before touching the fragment's views.
 */
package pritavan.uz.ui.orders

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import pritavan.uz.AvtoApp
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.common.fragment.MoldFragment
import pritavan.uz.common.gone
import pritavan.uz.common.id
import pritavan.uz.common.launchUI
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.visible

class MyOrderPaymentFragment : MoldFragment(R.string.order_payment, R.layout.r_order_payment) {
    /**
     * Reads the ArgPayment stored by newInstance; the non-null assertion means the fragment must
     * always be created through that factory.
     */
    private val arg by lazy { parcelableArgument(ArgPayment::class.java)!! }
    private var progressDialog: ProgressDialog? = null

    companion object {
        fun newInstance(orderId: String, paymentAmount: String): MyOrderPaymentFragment {
            return parcelableArgumentNewInstance(MyOrderPaymentFragment::class.java,
                    ArgPayment(orderId, paymentAmount), ArgPayment::class.java)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The request starts here rather than in onCreate, because every callback below reaches
        // into view, which already exists at this point in the lifecycle.
        reloadContent()
    }

    override fun reloadContent() {
        val params = mapOf("order_id" to arg.orderId, "pay_amount" to arg.paymentAmount)
        // On success the returned URL is loaded and on failure an error alert is shown, while
        // onFinally hides the loader once the call ends.
        launchUI(call = AvtoApp.testApi!!.getPaymentUrl(data = params),
                onSuccess = {
                    showWebView(it)
                },
                onFinally = {
                    view!!.id<View>(R.id.loader).gone()
                },
                onError = { alertError(activity!!, it) }
        )
    }

    private fun showWebView(url: String?) {

        // Clears history, form data, cache and all cookies so the payment page opens without state
        // left over from an earlier session.
        val webView = view!!.id<WebView>(R.id.web_view)
        webView.clearHistory()
        webView.clearFormData()
        webView.clearCache(true)
        CookieManager.getInstance().removeAllCookies(null)

        webView.settings.javaScriptEnabled = true
        webView.settings.displayZoomControls = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.setSupportZoom(true)
        // The client's callbacks shadow "view", so the fragment is kept here.
        val fragment = this
        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // Page events can arrive after the fragment is detached, when fragment.view is
                // null and the assertion would throw; isAdded skips the view updates then.
                if (isAdded) {
                    fragment.view!!.visible(R.id.loader)
                    fragment.view!!.visible(R.id.cv_load)
                }

            }

            override fun onPageFinished(view: WebView?, url: String?) {

                if (isAdded) {
                    fragment.view!!.gone(R.id.loader)
                    fragment.view!!.gone(R.id.cv_load)
                }

            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The base implementation cancels the load, so the dialog only tells the user why
                // the page stopped.
                super.onReceivedSslError(view, handler, error)
                if (!isAdded) return

                // Starts from the generic message; the when replaces it for the four listed
                // primary errors, and any other error code keeps the generic text.
                var message = getString(R.string.login_ssl_cert_error)
                when (error.primaryError) {
                    android.net.http.SslError.SSL_UNTRUSTED ->
                        message = getString(R.string.login_cert_authority_not_trusted)
                    android.net.http.SslError.SSL_EXPIRED ->
                        message = getString(R.string.login_cert_has_expired)
                    android.net.http.SslError.SSL_IDMISMATCH ->
                        message = getString(R.string.login_cert_hostname_mismatch)
                    android.net.http.SslError.SSL_NOTYETVALID ->
                        message = getString(R.string.login_cert_is_not_yet_valid)
                }

                AlertDialog.Builder(activity!!)
                        .setTitle(R.string.login_ssl_cert_error)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, null)
                        .show()

            }

            // Returning false lets this WebView load each navigation itself instead of handing the
            // URL to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
        webView.loadUrl(url)
    }



    override fun onStop() {
        super.onStop()
        if (progressDialog != null && progressDialog!!.isShowing)
            progressDialog!!.dismiss()

    }
}
