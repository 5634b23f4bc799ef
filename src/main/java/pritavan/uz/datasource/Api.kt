package pritavan.uz.datasource

import com.google.gson.Gson
import pritavan.uz.AvtoApp
import pritavan.uz.R
import pritavan.uz.common.getString
import pritavan.uz.ui.Filial
import pritavan.uz.ui.User

/**
 * The session, kept in preferences. AvtoApp.baseContext is set before LocaleHelper first reads the
 * language, so this works before AvtoApp is created.
 */
object Api {
    private val pref get() = Pref(AvtoApp.baseContext, "avto")
    private val gson = Gson()

    /**
     * "uz_UZ" or "ru_RU"; Russian by default.
     */
    var language: String
        get() = pref.load("language") ?: "ru_RU"
        set(value) = pref.save("language", value)

    /**
     * "uz" or "ru", sent as lang_code.
     */
    val languageCode: String get() = language.substring(0, 2)

    val languageText: String get() = getString(if (languageCode == "uz") R.string.lang_uz else R.string.lang_ru)

    var isFirstLaunch: Boolean
        get() = pref.load("launched") == null
        set(value) = pref.save("launched", if (value) null else "Y")

    var filial: Filial
        get() = gson.fromJson(pref.load("filial"), Filial::class.java)
        set(value) = pref.save("filial", gson.toJson(value))

    var secretKey: String
        get() = pref.load("secret_key") ?: ""
        set(value) = pref.save("secret_key", value)

    var oauth2Token: String
        get() = pref.load("oauth2_token") ?: ""
        set(value) = pref.save("oauth2_token", value)

    var user: User?
        get() = gson.fromJson(pref.load("user"), User::class.java)
        set(value) = pref.save("user", value?.let { gson.toJson(it) })

    fun isAuth() = oauth2Token.isNotEmpty()
}
