/*
 * Lets the user open a contract PDF, sign the contract's hash with the external E-IMZO app, and
 * send the resulting PKCS#7 signature to the server. A tap on sign calls callEIMZOAPP with no
 * hash, so contractHash first fetches the hash from the API and calls back with it. Only then is
 * the external activity launched for a result. onActivityResult Base64-encodes the returned
 * signature and passes it through sendResult to signContract, which posts it and navigates back to
 * the order screen. showContract keeps a per-contract PDF cache in app storage and downloads the
 * file when it is missing.
 */
package pritavan.uz.ui.eimzo

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.util.Base64
import android.view.View
import android.widget.EditText

import java.io.File

import uz.mold.job.JobApi

import pritavan.uz.AvtoApp
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.dialog
import pritavan.uz.common.getDrawable
import pritavan.uz.common.homeActivity
import pritavan.uz.common.id
import pritavan.uz.common.launchUIWithProgress
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.uzavtoApi
import pritavan.uz.common.fragment.MoldFragment
import pritavan.uz.ui.ContractHash
import pritavan.uz.ui.MyOrder
import pritavan.uz.ui.orders.MyOrderFragment
import pritavan.uz.util.Util

class EIMZOFragment : MoldFragment(R.string.eimzo_title, R.layout.r_eimzo) {

    companion object {

        /**
         * Used with setClassName, this and E_IMZO_APP target one exact component. E_IMZO_APP is
         * also the package id in the store links.
         */
        const val E_IMZO_ACTIVITY = "uz.yt.eimzo.activity.MainActivity"
        const val E_IMZO_APP = "uz.yt.eimzo"

        // -- outbound extras
        const val EXTRA_PARAM_API_KEY = "api_key"
        const val EXTRA_PARAM_SERIAL_NUMBER = "serial_number"
        const val EXTRA_PARAM_MESSAGE = "message"
        /**
         * onActivityResult handles only results returned under this code and ignores all others.
         */
        const val REQUEST_CODE = 10

        // -- inbound extras
        const val EXTRA_RESULT_PKCS7 = "pkcs7"
        /**
         * This key has the same text as the outbound serial number key, but it is read from the
         * result intent.
         */
        const val EXTRA_RESULT_SERIAL_NUMBER = "serial_number"
        const val EXTRA_RESULT_ERROR_CLASS = "error_class"
        const val EXTRA_RESULT_ERROR_MESSAGE = "error_message"

        // -- activity result codes
        const val RESULT_ACCESS_DENIED = 10
        /**
         * RESULT_ACCESS_DENIED (10) and this code are the extra codes the signing app may return.
         * They do not clash with Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
         */
        const val RESULT_ERROR = 9

        /**
         * The order is stored as a parcelable argument, and the lazy order property reads it back.
         */
        fun newInstance(order: MyOrder): EIMZOFragment =
            parcelableArgumentNewInstance(EIMZOFragment::class.java, order, MyOrder::class.java)
    }

    /**
     * The !! throws on first access if the fragment was built without the newInstance argument.
     */
    val order by lazy {
        parcelableArgument(MyOrder::class.java)!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.id<View>(R.id.tv_sign).setOnClickListener { callEIMZOAPP() }
        view!!.id<View>(R.id.tv_show_contract).setOnClickListener { showContract() }
    }

    private fun showContract() {
        // Downloaded PDFs go in a contracts folder under filesDir, one file per contract code, so
        // a second view reuses the cached file.
        val contractsFolder = File(AvtoApp.getInstance().filesDir, "/contracts")
        if (!contractsFolder.exists())
            contractsFolder.mkdirs()

        val contract = File(contractsFolder, "${order.contractCode}.pdf")

        if (contract.exists()) {
            if (isAdded) {
                // The authority is the package name plus ".file_provider". The read-permission
                // flag below lets the viewer app open this content URI.
                val uri = FileProvider.getUriForFile(
                    activity!!,
                    "${activity!!.applicationContext.packageName}.file_provider",
                    contract
                )
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "application/pdf")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The intent is started only when some installed app can show a PDF; otherwise the
                // tap has no visible effect.
                if (intent.resolveActivity(activity!!.packageManager) != null) {
                    activity!!.startActivity(intent)
                }
            }
        } else {
            val dialog = ProgressDialog(activity!!).apply {
                setMessage(getString(R.string.please_wait))
                @Suppress("DEPRECATION")
                setIndeterminateDrawable(getDrawable(R.drawable.ravon_loader_blue))
                setCancelable(true)
            }
            dialog.show()
            // The job returns null because only completion matters. On done, showContract runs
            // again, finds the file now present and opens it. The always callback dismisses the
            // dialog after either success or failure.
            JobApi.execute {
                Util.downloadContract(order.contractCode, contract)
                null
            }.done { showContract() }.fail {
                if (isAdded)
                    alertError(activity!!, it)
            }.always { _, _, _ -> dialog.dismiss() }
        }
    }

    /**
     * A null hash means the hash has not been fetched yet. contractHash re-enters this method with
     * a non-null hash.
     */
    private fun callEIMZOAPP(hash: ContractHash? = null) {
        if (hash == null)
            contractHash()
        else {
            // The serial number is passed exactly as typed and may be empty.
            val serialNumber = view!!.id<EditText>(R.id.et_serial_number).text.toString()
            try {
                val intent = Intent()
                intent.setClassName(E_IMZO_APP, E_IMZO_ACTIVITY)
                intent.putExtra(EXTRA_PARAM_API_KEY, getString(R.string.eimzo_api_key))
                intent.putExtra(EXTRA_PARAM_SERIAL_NUMBER, serialNumber)
                // The message is the bytes of the hex digest text itself, not the decoded digest
                // bytes.
                intent.putExtra(EXTRA_PARAM_MESSAGE, hash.digestHex!!.toByteArray())

                startActivityForResult(intent, REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                // This runs when the signing app is not installed. The positive button tries the
                // market: scheme first and falls back to the web store page if no store app
                // handles it. The negative button returns to the order screen.
                dialog().title(R.string.warning)
                    .cancelable(false)
                    .message(R.string.eimzo_app_note_found)
                    .positive(R.string.eimzo_open_play_market) {
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$E_IMZO_APP")
                                )
                            )
                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$E_IMZO_APP")
                                )
                            )
                        }
                    }
                    .negative(R.string.eimzo_cancel) {
                        homeActivity().replaceContent(
                            MyOrderFragment.newInstance(order.order_id)
                        )
                    }
                    .show(activity!!)
            }
        }
    }

    private fun contractHash() = launchUIWithProgress(
        call = uzavtoApi().contractHash(contract_code = order.contractCode!!),
        onSuccess = { callEIMZOAPP(it!!) },
        onError = {
            alertError(activity!!, it)
        })

    /**
     * The signer's serial number is accepted but not sent, so only the signature reaches the
     * server.
     */
    private fun sendResult(pkcs7: String, @Suppress("UNUSED_PARAMETER") serialNumber: String) =
        signContract(pkcs7)

    /**
     * The body pairs the contract code with the Base64 signature. On success the content is
     * replaced by the order's detail fragment.
     */
    private fun signContract(pkcs7: String) = launchUIWithProgress(
        call = uzavtoApi().sign(
            body = mapOf(
                "contract_code" to order.contractCode!!,
                "data" to pkcs7
            )
        ),
        onSuccess = {
            homeActivity().replaceContent(
                MyOrderFragment.newInstance(order.order_id)
            )
        },
        onError = {
            alertError(activity!!, it)
        })

    /**
     * There is nothing to refresh, because the screen's data comes only from the order argument.
     */
    override fun reloadContent() = Unit

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE -> when (resultCode) {
                // NO_WRAP keeps the Base64 text on a single line, with no inserted line breaks,
                // before it is posted.
                Activity.RESULT_OK -> {
                    // got success result
                    val pkcs7 =
                        Base64.encodeToString(
                            data?.getByteArrayExtra(EXTRA_RESULT_PKCS7),
                            Base64.NO_WRAP
                        )
                    // If the signing app omits the serial number, an empty string is used.
                    val signerSerialNumber = data?.getStringExtra(EXTRA_RESULT_SERIAL_NUMBER) ?: ""
                    sendResult(pkcs7, signerSerialNumber)
                }

                // signing cancelled by the user
                Activity.RESULT_CANCELED -> Unit

                RESULT_ACCESS_DENIED ->
                    alertError(activity!!, R.string.eimzo_access_denied)

                // The error class is preferred. The message is shown only when the class is
                // absent, and it is then prefixed with a line break.
                RESULT_ERROR -> {
                    val error =
                        data?.getStringExtra(EXTRA_RESULT_ERROR_CLASS)
                            ?: "\n${data?.getStringExtra(EXTRA_RESULT_ERROR_MESSAGE)}"
                    // special e-imzo app error occurred
                    alertError(activity!!, error)
                }

                // unknown error occurred
                else -> alertError(activity!!, R.string.eimzo_unknown_error)
            }
        }
    }
}
