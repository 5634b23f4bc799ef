/*
 * Wraps a private SharedPreferences file named prefName, opened lazily on the first load or save,
 * and stores nullable strings under keys.
 */
package pritavan.uz.datasource

import android.content.Context
import android.content.SharedPreferences

class Pref(context: Context, prefName: String) {
    private val sp: SharedPreferences by lazy {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    fun load(key: String, default: String? = null): String? {
        return sp.getString(key, default)
    }

    fun save(key: String, value: String?) {
        val editor = sp.edit()
        // Saving null removes the key, so a later load returns the given default; apply writes in
        // the background.
        if (value != null) editor.putString(key, value)
        else editor.remove(key)
        editor.apply()
    }

}
