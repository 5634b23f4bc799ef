/*
 * Shows the list of car models fetched with uzavtoApi().models() and remembers the last non-empty
 * result in HomeActivity.cacheModelList. onRefresh starts the request, and launchUI hands the
 * result to setItems, which fills the list and updates the cache. When onActivityCreated finds a
 * cached list, it shows that list and turns off refreshOnStart. Tapping a model opens
 * LineupDetailFragment for Api.filial, and the menu icon opens AnalyticsFragment.
 */
package pritavan.uz.ui.lineup

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import pritavan.uz.R
import pritavan.uz.common.homeActivity
import pritavan.uz.common.id
import pritavan.uz.common.invisible
import pritavan.uz.common.launchUI
import pritavan.uz.common.fragment.MoldListFragment
import pritavan.uz.common.picasso
import pritavan.uz.common.uzavtoApi
import pritavan.uz.datasource.Api
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.Model
import pritavan.uz.ui.analytics.AnalyticsFragment
import pritavan.uz.util.NumberFormatter

class LineupFragment : MoldListFragment<Model>(R.layout.r_lineup_item, R.string.lineup_title, R.layout.z_models_recycler_view) {

    companion object {
        fun newInstance() = LineupFragment()
    }

    override fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: Model) {
        with(view) {
            id<TextView>(R.id.name).text = item.name
            id<TextView>(R.id.description).text = item.short_text
            id<TextView>(R.id.price).text = getString(R.string.order_price_format_from, NumberFormatter.formatDecimal(' ', item.price()))

            // A query string asking for a 400x400 image is appended. If the result does not begin
            // with "http", such as a relative path, it is blanked and the loader is hidden
            // straight away.
            var imageUrl = item.image() + "&width=400&height=400"
            if (!imageUrl.startsWith("http")) imageUrl = ""
            if (imageUrl.isEmpty()) invisible(R.id.loader)
            id<ImageView>(R.id.image).picasso(imageUrl, errorPlaceholder = R.drawable.no_photo_lineup) {
                invisible(R.id.loader)
            }

        }
    }

    override fun onItemClick(index: Int, item: Model) {
        homeActivity().addContent(LineupDetailFragment.newInstance(Api.filial, item))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        addMenu(R.drawable.u_car_information) {
            homeActivity().addContent(AnalyticsFragment.newInstance())
        }
        setEmptyIcon(R.drawable.u_my_order_empty)
        setEmptyText(R.string.order_models_list_is_empty)

        // A non-empty list cached on HomeActivity is shown straight away and refreshOnStart is
        // cleared.
        if (HomeActivity.cacheModelList != null && !HomeActivity.cacheModelList.isNullOrEmpty()) {
            setItems(HomeActivity.cacheModelList)
            refreshOnStart = false
        }
    }

    /**
     * Reloading the screen means running a fresh network refresh.
     */
    override fun reloadContent() {
        onRefresh()
    }

    /**
     * A response that arrives after the fragment is detached does not touch the list, but it still
     * updates the cache. A null or empty result never replaces a cached list.
     */
    override fun setItems(items: List<Model>?) {
        if (isAdded) super.setItems(items)
        if (items != null && items.isNotEmpty()) HomeActivity.cacheModelList = items
    }

    override fun onRefresh() {
        super.onRefresh()
        // stopRefresh sits in onFinally, so the refresh indicator stops whether the request
        // succeeds or fails.
        launchUI(call = uzavtoApi().models(), onSuccess = ::setItems, onFinally = { stopRefresh() })
    }

}
