package pritavan.uz.common

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import pritavan.uz.datasource.Api

object LocaleHelper {

    /**
     * Returns a context whose resources use the language saved in Api. The application's resources
     * (what MyLayoutInflater inflates, strings read through it) follow it too once the application
     * exists, so a language chosen later reaches them when the next screen attaches.
     */
    fun setLocale(context: Context): Context {
        val locale = Locale(Api.languageCode)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        context.applicationContext?.resources?.updateConfiguration(config, null)
        return context.createConfigurationContext(config)
    }
}
