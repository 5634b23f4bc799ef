/*
 * Lets the user pick the app language from a one-column list of two entries, Uzbek and Russian,
 * each with a flag. Tapping an entry that differs from Api.language stores its code there and
 * recreates the activity shortly afterwards so the screen reloads. The adapter reads Api.language
 * each time it binds a row, so after the reload the mark sits on the new choice. The continue
 * button moves on to GuideActivity.
 */
package pritavan.uz.ui.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import pritavan.uz.R
import pritavan.uz.common.MyActivity
import pritavan.uz.common.MyAdapter
import pritavan.uz.common.imageView
import pritavan.uz.common.textView
import pritavan.uz.common.view
import pritavan.uz.datasource.Api
import pritavan.uz.ui.Lang

class SelectLanguage : MyActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.r_select_lang)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.lang_select_language)

        // Each entry holds the locale code compared with Api.language, the display name and the
        // flag drawable.
        val languages = listOf(
                Lang("uz_UZ", getString(R.string.lang_uz), R.drawable.z_flag_uz),
                Lang("ru_RU", getString(R.string.lang_ru), R.drawable.z_flag_ru)
        )

        val activity = this

        findViewById<RecyclerView>(R.id.recycler_view).run {
            // Tapping the current language does nothing, so the screen is recreated only when the
            // stored code actually changes.
            adapter = LangAdapter(this@SelectLanguage)
                    .setItems(languages)
                    .setCommandClick { _, item ->
                        if (Api.language != item.code) {
                            Api.language = item.code
                            // Reload the screen so it shows the newly chosen language
                            Handler().postDelayed({ activity.recreate() }, 100)
                        }
                    }
            // A span count of 1 makes the grid a single-column list.
            layoutManager = GridLayoutManager(this@SelectLanguage, 1)
        }

        findViewById<View>(R.id.tv_continue).setOnClickListener { GuideActivity.open(this) }
    }

    class LangAdapter(context: Context) : MyAdapter<Lang>(context) {
        override fun getResourceId() = R.layout.r_select_lang_item

        override fun onBindView(view: View, item: Lang) {
            view.imageView(R.id.iv_icon).setImageResource(item.icon)
            view.textView(R.id.tv_language, item.name)
            // Only the row whose code equals Api.language shows cb_selected; if the stored code
            // matches neither entry, no row is marked.
            view.view(R.id.cb_selected).visibility = if (Api.language == item.code) View.VISIBLE else View.GONE
        }
    }

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, SelectLanguage::class.java))
        }
    }
}
