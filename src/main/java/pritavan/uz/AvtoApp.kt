/*
 * Sets up process-wide singletons when the process starts. It keeps the base context and the app
 * instance in companion fields. One OkHttp client is built and wrapped in two Retrofit instances,
 * whose service interfaces are exposed as api and testApi. The same client also backs Picasso's
 * singleton downloader. attachBaseContext runs before onCreate, so baseContext is available first;
 * getInstance, api and testApi stay null until onCreate has run.
 */
package pritavan.uz

import android.app.Application
import android.content.Context
import android.support.v7.app.AppCompatDelegate
import com.crashlytics.android.Crashlytics
import com.facebook.drawee.backends.pipeline.Fresco
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import io.fabric.sdk.android.Fabric
import java.net.HttpURLConnection
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import pritavan.uz.common.LocaleHelper
import pritavan.uz.common.MyLayoutInflater
import pritavan.uz.common.TestApi
import pritavan.uz.common.UzavtoApi

class AvtoApp : Application() {

    override fun attachBaseContext(base: Context) {
        // The context passed in is kept as is, while the framework receives whatever
        // LocaleHelper.setLocale returns for it.
        mBaseContext = base
        super.attachBaseContext(LocaleHelper.setLocale(base))
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        Fabric.with(this, Crashlytics())
        MyLayoutInflater.init(this)
        // This affects only HttpURLConnection, not the OkHttp client built below.
        HttpURLConnection.setFollowRedirects(false)

        // One client is shared by both Retrofit instances and Picasso, so they share its
        // connection pool and settings.
        val client = newHttpClientBuilder().build()

        // Scalars is registered before Gson, and Retrofit uses the first factory that accepts a
        // type, so String bodies pass as plain text and other types go through Gson.
        retrofit = Retrofit.Builder()
                .baseUrl("https://cars.example/api/")
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        api = retrofit!!.create(UzavtoApi::class.java)

        retrofitTest = Retrofit.Builder()
                .baseUrl(TestApi.ENDPOINT)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        testApi = retrofitTest!!.create(TestApi::class.java)

        // Picasso accepts a singleton only once and before the first Picasso.get(); picasso() in
        // Extension.kt relies on get() returning this instance.
        Picasso.setSingletonInstance(Picasso.Builder(this).downloader(OkHttp3Downloader(client)).build())

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        Fresco.initialize(this)
    }

    private fun newHttpClientBuilder(): OkHttpClient.Builder {
        // Certificates and host names are checked by the platform defaults.
        return OkHttpClient.Builder()
    }

    companion object {

        private var application: AvtoApp? = null

        /**
         * Throws NullPointerException if called before onCreate has assigned application.
         */
        fun getInstance(): AvtoApp {
            return application!!
        }

        private var mBaseContext: Context? = null

        val baseContext: Context
            get() {
                return mBaseContext!!
            }

        private var retrofit: Retrofit? = null

        /**
         * The setter is private, so only AvtoApp.onCreate assigns it.
         */
        var api: UzavtoApi? = null
            private set

        private var retrofitTest: Retrofit? = null

        var testApi: TestApi? = null
            private set
    }
}
