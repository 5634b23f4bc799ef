package pritavan.uz.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.security.MessageDigest
import pritavan.uz.common.dialog.MyDatePickerDialog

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
}
