/*
 * Lists the dealer regions of a filial, each with the summed stock of its dealers for an optional
 * order. onRefresh clears the list and requests the regions. When an order is present it also
 * requests dealer stock. The two replies can arrive in either order: the regions reply builds
 * items from whatever stock map exists, and the stock reply rebuilds them if regions are already
 * loaded. setItems filters every list it is given. A click either returns the region to the caller
 * or opens the dealer list for it.
 */
package pritavan.uz.ui.dealers

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import pritavan.uz.R
import pritavan.uz.common.fragment.MoldListFragment
import pritavan.uz.common.getString
import pritavan.uz.common.homeActivity
import pritavan.uz.common.launchUI
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.reduceMy
import pritavan.uz.common.textView
import pritavan.uz.common.uzavtoApi
import pritavan.uz.ui.DealerStock
import pritavan.uz.ui.Filial
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.Order
import pritavan.uz.ui.Region

class DealerRegionsFragment : MoldListFragment<RegionItem>(
    adapterItemResId = R.layout.r_region_item,
    contentResId = R.layout.r_dealer_region
) {

    /**
     * Read lazily from the fragment arguments; the !! throws if the fragment was created without
     * an ArgDealer, so create it through newInstance.
     */
    private val arg: ArgDealer by lazy {
        parcelableArgument(ArgDealer::class.java)!!
    }

    private var regions: List<Region>? = null
    private var dealerStockList: List<DealerStock>? = null
    /**
     * Maps dealer_id to its stock string from the stock reply; it is read when region items are
     * built.
     */
    val dealerStock = HashMap<String, String>()


    override fun reloadContent() {
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        // Empties the list first so old regions are not shown while the requests run.
        setItems(emptyList())

        // Builds one item per region; the count stays 0 while the stock map is empty. Example:
        // dealers A and B, with map {A: "3"}, give 3 + 0 = 3.
        fun reloadListItem(data: List<Region>?) {
            val items = data?.map {
                var stock = 0
                if (dealerStock.isNotEmpty()) {
                    // Sum the stock of all dealers in the region
                    stock = it.dealers.reduceMy(0) { acc, item ->
                        acc + (dealerStock[item.dealer_id]
                                ?: "0").toInt()
                    }

                }
                RegionItem(it, stock)
            }
            setItems(items)
        }

        // Stores the regions so the stock reply can rebuild items, and always stops the refresh
        // indicator.
        launchUI(call = uzavtoApi().dealers(filial = arg.filial),
            onSuccess = { data ->

                regions = data
                HomeActivity.cacheRegionList = data
                reloadListItem(data)
            },
            onFinally = {
                stopRefresh()
            })


        // Without an order no stock is fetched, so every count stays 0.
        if (arg.order != null) {
            launchUI(call = uzavtoApi().dealersStock(order = arg.order!!),
                onSuccess = {data ->
                    dealerStockList = data
                    dealerStock.clear()
                    data?.forEach { item ->
                        dealerStock[item.dealer_id] = item.stock
                    }
                    if (!regions.isNullOrEmpty()) {
                         reloadListItem(regions)
                    }
                }
            )
        }
    }


    // Regions without stock are hidden unless the order is in production
    override fun setItems(items: List<RegionItem>?) {
        // With no order, producing defaults to "Y", so every region is kept. With producing "N", a
        // region with count 0 is dropped.
        super.setItems(items?.let {
            it.filter { item ->
                val producing = arg.order?.producing ?: "Y"
                producing == "Y" || item.count > 0
            }
        })
    }

    override fun onItemClick(index: Int, item: RegionItem) {
        // A non-empty regionId means picker mode: the chosen region is handed to the activity and
        // the fragment is popped.
        if (!TextUtils.isEmpty(arg.regionId)) {
            homeActivity().resultFromFragment = item.region
            activity!!.onBackPressed()
        } else {
            // Passes the fetched stock list on so the dealer list can show the same figures.
            homeActivity().addContent(
                DealerListFragment.newInstance(
                    ArgDealer(getString(R.string.title_select_dealer), arg.filial, item.region.regionId, arg.order, dealerStockList)
                )
            )
        }
    }

    override fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: RegionItem) {
        val title = view.textView(R.id.tv_title)
        view.textView(R.id.tv_detail).text = getString(R.string.dealer_region_stock, item.count.toString())
        view.textView(R.id.tv_detail).visibility = if (item.count > 0) View.VISIBLE else View.GONE
        // The currently selected region is bolded, and its holder is kept out of recycling.
        if (item.region.regionId == arg.regionId) {
            title.setTypeface(title.typeface, Typeface.BOLD)
            holder.setIsRecyclable(false)
        } else {
            title.setTypeface(title.typeface, Typeface.NORMAL)
        }
        title.text = item.region.name
    }

    companion object {
        fun newInstance(arg: ArgDealer): DealerRegionsFragment =
            parcelableArgumentNewInstance(DealerRegionsFragment::class.java, arg, ArgDealer::class.java, arg.title)
        fun newInstance(filial: Filial): DealerRegionsFragment
                = newInstance(ArgDealer(getString(R.string.index_dealers), filial))

        fun newInstance(filial: Filial, region_id: String): DealerRegionsFragment
                = newInstance(ArgDealer(getString(R.string.title_dealer_region), filial, region_id))

        /**
         * An empty regionId makes clicks open the dealer list instead of returning a region.
         */
        fun newInstance(filial: Filial, order: Order): DealerRegionsFragment
                = newInstance(ArgDealer(getString(R.string.title_select_region), filial, "", order))
    }
}
