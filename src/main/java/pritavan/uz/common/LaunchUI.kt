package pritavan.uz.common

import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import pritavan.uz.R
import pritavan.uz.common.error.UserError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the call only when run is true. start runs at once; onSuccess (with the body) or onError,
 * then onFinally, run on the main thread. A non-2xx reply reaches onError as a UserError with the
 * server's message.
 */
fun <T> launchUI(
        run: Boolean = true,
        call: Call<T>,
        onSuccess: (T?) -> Unit = {},
        start: () -> Unit = {},
        onFinally: () -> Unit = {},
        onError: (Throwable) -> Unit = {}
) {
    if (!run) return
    start()
    // Retrofit may call back on OkHttp's thread.
    val post = { block: () -> Unit ->
        Handler(Looper.getMainLooper()).post {
            try {
                block()
            } finally {
                onFinally()
            }
        }
    }
    call.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (response.isSuccessful) {
                val body = response.body()
                post { onSuccess(body) }
            } else {
                val error = UserError(response.errorBody()?.string().orEmpty()
                        .ifEmpty { "${response.code()} ${response.message()}" })
                post { onError(error) }
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            post { onError(t) }
        }
    })
}

/**
 * launchUI with a progress dialog shown until the call ends.
 */
fun <T> Fragment.launchUIWithProgress(
        run: Boolean = true,
        call: Call<T>,
        onSuccess: (T?) -> Unit = {},
        onError: (Throwable) -> Unit = {}
) {
    if (!run) return
    val progress = ProgressDialog(activity!!).apply {
        setMessage(getString(R.string.please_wait))
        setIndeterminateDrawable(getDrawable(R.drawable.ravon_loader_blue))
        setCancelable(false)
    }
    launchUI(true, call, onSuccess, { progress.show() }, { progress.dismiss() }, onError)
}
