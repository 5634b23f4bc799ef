package pritavan.uz.common

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import pritavan.uz.datasource.Api

object LocaleHelper {

    /**
     * Returns a context whose resources use the language saved in Api.
     */
    fun setLocale(context: Context): Context {
        val locale = Locale(Api.languageCode)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
