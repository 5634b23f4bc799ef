package pritavan.uz.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.security.MessageDigest
import pritavan.uz.common.TestApi
import pritavan.uz.common.dialog.MyDatePickerDialog
import pritavan.uz.datasource.Api

object Util {

    fun hideSoftKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * The field is filled only through the date picker, which opens on a tap.
     */
    fun makeDatePicker(editText: EditText, withClearButton: Boolean) {
        editText.isFocusable = false
        editText.setOnClickListener { MyDatePickerDialog.show(editText, withClearButton) }
    }

    /**
     * SHA-1 of the data as lower-case hex: the server keeps uploaded files under it.
     */
    fun calcSHA(data: ByteArray): String =
            MessageDigest.getInstance("SHA-1").digest(data).joinToString("") { "%02x".format(it) }

    /**
     * Downloads the contract's PDF into file. A cut download leaves no partial contract to be
     * opened later.
     */
    fun downloadContract(contractCode: String?, file: File) {
        val connection = URL(TestApi.ENDPOINT + "uzavto_contract/load?contract_code=" + contractCode).openConnection()
        // Request headers must be added before connect().
        connection.addRequestProperty("oauth2_token", Api.oauth2Token)
        connection.connect()
        try {
            BufferedInputStream(connection.getInputStream()).use { input -> FileOutputStream(file).use { input.copyTo(it) } }
        } catch (e: Exception) {
            file.delete()
            throw e
        }
    }
}
