package pritavan.uz.common

import android.os.Bundle
import android.support.v4.app.Fragment
import com.google.gson.Gson
import java.lang.reflect.Type

private const val K_ARGUMENT = "parcelable:argument"
private const val K_TITLE = "parcelable:title"

/**
 * A fragment of the given class whose argument is value as JSON, with an optional title.
 */
fun <F : Fragment> parcelableArgumentNewInstance(cls: Class<F>, value: Any?, type: Type, title: String? = null): F {
    return cls.newInstance().apply {
        arguments = Bundle().apply {
            putString(K_ARGUMENT, Gson().toJson(value, type))
            putString(K_TITLE, title)
        }
    }
}

fun <T> Fragment.parcelableArgument(type: Type): T? {
    return Gson().fromJson<T>(arguments?.getString(K_ARGUMENT), type)
}

fun <T> Fragment.parcelableArgument(type: Class<T>): T? = parcelableArgument<T>(type as Type)

/**
 * Leaves an empty string as the argument.
 */
fun Fragment.clearArgument() {
    arguments?.putString(K_ARGUMENT, Gson().toJson(""))
}

fun Fragment.getTitle(): String? = arguments?.getString(K_TITLE)
