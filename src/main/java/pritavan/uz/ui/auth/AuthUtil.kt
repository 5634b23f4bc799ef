package pritavan.uz.ui.auth

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object AuthUtil {

    /**
     * The file path behind a file or MediaStore uri, or null when the provider has none.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if ("file" == uri.scheme) return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            val index = it.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (index >= 0 && it.moveToFirst()) return it.getString(index)
        }
        return null
    }
}
