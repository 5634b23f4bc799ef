/*
 * Signs the user in through a web login page and then loads their account. On creation the
 * fragment fetches a secret key record from the test API, decrypts its key into Api.secretKey and
 * opens the record's URL in a cleared WebView. When a page finishes on the test API host or on the
 * redirect_uri host, getToken requests an OAuth2 token, stores it in Api.oauth2Token, loads the
 * user into Api.user and closes the screen with a back press. getToken and onStop share one
 * progress dialog.
 */
package pritavan.uz.ui.auth

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import pritavan.uz.AvtoApp
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.common.RsaDecrypt
import pritavan.uz.common.TestApi
import pritavan.uz.common.fragment.MoldFragment
import pritavan.uz.common.getDrawable
import pritavan.uz.common.gone
import pritavan.uz.common.id
import pritavan.uz.common.launchUI
import pritavan.uz.common.launchUIWithProgress
import pritavan.uz.common.visible
import pritavan.uz.datasource.Api
import pritavan.uz.ui.SecretKey

class LoginFragment : MoldFragment(
  R.string.auth,
  R.layout.r_login_dialog) {
  
  private var progressDialog: ProgressDialog? = null
  
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    reloadContent()
  }
  
  override fun reloadContent() {
    // The loader is hidden in onFinally, so it disappears whether the key request succeeds or
    // fails.
    launchUI(
      call = AvtoApp.testApi!!.getSecretKey("oneid"),
      onSuccess = { secretKey -> runOneId(secretKey) },
      onFinally = { view!!.id<View>(R.id.loader).gone() },
      onError = { alertError(activity!!, it) }
    )
  }
  
  private fun runOneId(secretKey: SecretKey?) {
    val webView = view!!.id<WebView>(R.id.web_view)

    // The key is decrypted before any page loads, so Api.secretKey is set before getToken calls
    // the API. A null secretKey throws here.
    Api.secretKey = RsaDecrypt.decrypt(secretKey!!.secret_key)

    // History, form data, cache and all cookies are cleared so that each sign-in starts without an
    // earlier session.
    webView.clearHistory()
    webView.clearFormData()
    webView.clearCache(true)
    CookieManager.getInstance().removeAllCookies(null)

    val settings = webView.settings
    settings.javaScriptEnabled = true
    settings.displayZoomControls = true
    settings.javaScriptCanOpenWindowsAutomatically = true
    settings.setSupportMultipleWindows(true)
    settings.setSupportZoom(true)

    // The host to watch for comes from the redirect_uri query parameter of the login URL, not from
    // the login URL's own host.
    val redirectUri = Uri.parse(Uri.parse(secretKey.url).getQueryParameter("redirect_uri"))

    webView.webViewClient = object : WebViewClient() {
      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // WebView callbacks can arrive after the fragment is detached, and isAdded guards the view
        // lookups below.
        if (!isAdded) return
        this@LoginFragment.view!!.visible(R.id.loader)
        this@LoginFragment.view!!.visible(R.id.cv_load)
      }

      override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning false lets the WebView load every URL itself, including the redirect.
        return false
      }

      override fun onPageFinished(view: WebView?, url: String?) {
        if (!isAdded) return
        this@LoginFragment.view!!.gone(R.id.loader)
        this@LoginFragment.view!!.gone(R.id.cv_load)
        val host = Uri.parse(url).host

        url?.let {
          // Only the host is compared, so any page that finishes on either host starts getToken,
          // and it can do so more than once.
          if (host == TestApi.HOST || host == redirectUri.host) {
            getToken()
          }
        }
      }

      override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // The load is cancelled before the isAdded check, so it stops even when no dialog can be
        // shown.
        handler.cancel()
        if (!isAdded) return

        var message = getString(R.string.login_ssl_cert_error)

        // Any other primary error keeps the generic certificate message.
        when (error.primaryError) {
          SslError.SSL_IDMISMATCH -> message = getString(R.string.login_cert_hostname_mismatch)
          SslError.SSL_NOTYETVALID -> message = getString(R.string.login_cert_is_not_yet_valid)
          SslError.SSL_UNTRUSTED -> message = getString(R.string.login_cert_authority_not_trusted)
          SslError.SSL_EXPIRED -> message = getString(R.string.login_cert_has_expired)
        }

        // The user is informed that loading stopped because of the certificate error
        AlertDialog.Builder(activity!!)
          .setTitle(R.string.login_ssl_cert_error)
          .setMessage(message)
          .setPositiveButton(R.string.ok, null)
          .show()
      }
    }

    webView.loadUrl(secretKey.url)
  }
  
  /**
   * A call with an empty token fetches one and calls this method again with the result. Only the
   * second call stores the token and loads the user, because the two branches test opposite
   * conditions.
   */
  fun getToken(oauth2Token: String = "") {
    // Any dialog still showing is dismissed before it is replaced, so only one stays on screen.
    if (progressDialog != null && progressDialog!!.isShowing) {
      progressDialog!!.dismiss()
    }
    progressDialog = ProgressDialog(activity!!)
    progressDialog!!.setMessage(getString(R.string.login_get_token))
    progressDialog!!.setIndeterminateDrawable(getDrawable(R.drawable.ravon_loader_blue))
    progressDialog!!.setCancelable(true)
    progressDialog!!.show()

    if (TextUtils.isEmpty(oauth2Token)) {
      launchUI(
        call = AvtoApp.testApi!!.getOAuth2Token(),
        onSuccess = { token -> getToken(token!!) },
        onFinally = { progressDialog!!.dismiss() },
        onError = { Toast.makeText(activity!!, R.string.login_get_token_error, Toast.LENGTH_SHORT).show() }
      )
    }
    if (oauth2Token.isNotEmpty()) {
      Api.oauth2Token = oauth2Token
      // On success the user is stored and the back press closes this screen.
      launchUIWithProgress(
        call = AvtoApp.testApi!!.getUser(),
        onSuccess = { user ->
        Api.user = user
        activity!!.onBackPressed()
      },
        onError = { alertError(activity!!, it) }
      )
    }
  }

  override fun onStop() {
    super.onStop()
    // The dialog is dismissed here so that it does not stay on screen after the fragment stops.
    if (progressDialog != null && progressDialog!!.isShowing) {
      progressDialog!!.dismiss()
    }
  }
  
  companion object {
    fun newInstance(): LoginFragment {
      return LoginFragment()
    }
  }
  
}
