/*
 * Activities extending this attach with the saved language from LocaleHelper and show errors as
 * alert dialogs.
 */
package pritavan.uz.common

import android.content.Context
import android.support.v7.app.AppCompatActivity
import pritavan.uz.alertError

abstract class MyActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase))
    }

    fun showError(text: String) = alertError(this, text)
}
