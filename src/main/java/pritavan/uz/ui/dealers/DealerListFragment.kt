/*
 * Shows a list of dealer cards for the dealer argument, using either data fetched from the uzavto
 * API or the region list cached on HomeActivity. onRefresh loads the regions, caches them and
 * passes them to showRegionDealer. showRegionDealer builds the card items that setItems hands to
 * the base list, and onBindView then fills each card with dealer rows made by
 * populateRegionDealer. The argument's order decides both what a row tap does and which dealer
 * title is bold. The map menu and the permission callback both clear the order's dealer_id before
 * opening the map.
 */
package pritavan.uz.ui.dealers

import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.common.getString
import pritavan.uz.common.homeActivity
import pritavan.uz.common.id
import pritavan.uz.common.launchUI
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.reduceMy
import pritavan.uz.common.textView
import pritavan.uz.common.uzavtoApi
import pritavan.uz.common.visible
import pritavan.uz.common.fragment.MoldListFragment
import pritavan.uz.ui.Dealer
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.Region
import pritavan.uz.ui.lineup.LineupOfferFragment
import pritavan.uz.util.PermissionUtil

class DealerListFragment :
    MoldListFragment<DealerItem>(R.layout.r_dealer_list_item) {

    /**
     * Read once from the fragment arguments; the !! means the fragment must be created through
     * newInstance, otherwise the first access throws.
     */
    private val argDealer by lazy { parcelableArgument(ArgDealer::class.java)!! }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        addMenu(R.drawable.z_map_white_36dp) {
            // Without location permission the tap goes no further; onRequestPermissionsResult
            // opens the map once the REQUEST_DEFAULT request comes back granted.
            if (!PermissionUtil.checkLocation(this, PermissionUtil.REQUEST_DEFAULT)) {
                return@addMenu
            }

            // argDealer is the same object this list reads, so rows bound after this compare
            // against the cleared dealer_id, not the previously chosen one.
            argDealer.order?.dealer_id = ""
            homeActivity().addContent(DealerMapFragment.newInstance(argDealer))
        }

        // A non-empty cached list is shown straight away and refreshOnStart is cleared, so the
        // cached data stands in for the start-up load.
        if (HomeActivity.cacheRegionList != null && !HomeActivity.cacheRegionList.isNullOrEmpty()) {
            showRegionDealer(HomeActivity.cacheRegionList)
            refreshOnStart = false
        }
    }

    override fun reloadContent() {
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()

        // On success the static cache is replaced before the data is shown, so a later instance
        // can start from it; stopRefresh runs whether the call succeeds or fails.
        launchUI(call = uzavtoApi().dealers(filial = argDealer.filial),
            onSuccess = { data ->
                HomeActivity.cacheRegionList = data
                showRegionDealer(data)
            },
            onFinally = {
                stopRefresh()
            },
            onError = { alertError(activity!!, it) }
        )
    }

    // Dealers that hold stock come first; for producing orders the remaining dealers follow, grouped by region.
    private fun showRegionDealer(data: List<Region>?) {
        // Null data leaves the current items untouched.
        data ?: return

        val items = mutableListOf<DealerItem>()
        val stockedDealerIds = mutableSetOf<String?>()

        val regions = data.filter {
            // An empty or null regionId keeps every region; otherwise only the region with a
            // matching id is kept.
            TextUtils.isEmpty(argDealer.regionId) || argDealer.regionId == it.regionId
        }
        regions.map { item ->
            items.add(DealerItem(
                null,
                ArrayList(item.dealers.filter {
                    // A dealer counts as stocked if any stock entry carries its dealer_id,
                    // whatever the amount, and its id is recorded so the second pass skips it. A
                    // null dealerStock yields no stocked dealers.
                    argDealer.dealerStock?.any { entry ->
                        if (entry.dealer_id == it.dealer_id) {
                            stockedDealerIds.add(it.dealer_id)
                            true
                        } else {
                            false
                        }
                    } ?: false
                })
            ))
        }.apply {
            // Region-less items from regions without stocked dealers are dropped, leaving one such
            // item for each region that has any.
            items.removeAll { it.dealers.isEmpty() }
        }

        // A null order or null producing falls back to "Y". Example: region A holds d1 and d2,
        // region B holds d3, and only d2 has stock; items become [null:[d2], A:[d1], B:[d3]], and
        // with producing "N" only [null:[d2]].
        if ((argDealer.order?.producing ?: "Y") == "Y") {
            regions.map {
                DealerItem(it, ArrayList(it.dealers.filter { d ->
                    !stockedDealerIds.contains(d.dealer_id)
                }))
            }.apply {
                items.addAll(this.filterNot { it.dealers.isEmpty() })
            }
        }

        setItems(items)
    }

    override fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: DealerItem) {
        // Views are recycled, so rows from the previous bind are removed first.
        view.id<ViewGroup>(R.id.ll_items).removeAllViews()
        val dealerRows = view.id<ViewGroup>(R.id.ll_items)
        if (item.region == null) {
            view.textView(R.id.tv_title).text = getString(R.string.lineup_available_dealers)

            item.dealers.forEach {
                val dealerRow = populateRegionDealer(it)
                // Adds up every stock entry for this dealer, starting from 0; entries of 3 and 2
                // give 5, and a missing dealerStock gives 0.
                val stock = argDealer.dealerStock?.filter { s ->
                    s.dealer_id == it.dealer_id
                }?.reduceMy(0) { acc, entry ->
                    acc + entry.stock.toInt()
                } ?: 0
                // Rows whose total is zero or less are left out, even though the dealer was placed
                // in the stocked group.
                if (stock <= 0) return@forEach

                if (it.hasLocation()) {
                    dealerRow.textView(R.id.tv_title)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.u_marker_green, 0, 0, 0)
                } else {
                    dealerRow.textView(R.id.tv_title)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.u_marker_empty, 0, 0, 0)
                }
                dealerRow.textView(R.id.tv_count)
                    .text = getString(R.string.dealer_region_stock, stock.toString())
                dealerRow.visible(R.id.tv_count)
                dealerRows.addView(dealerRow)
            }
        } else {
            // Region rows show no count, so tv_count stays as inflated.
            view.textView(R.id.tv_title).text = item.region?.name

            item.dealers.forEach {
                val dealerRow = populateRegionDealer(it)
                if (it.hasLocation()) {
                    dealerRow.textView(R.id.tv_title)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.u_marker_default, 0, 0, 0)
                } else {
                    dealerRow.textView(R.id.tv_title)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.u_marker_empty, 0, 0, 0)
                }
                dealerRows.addView(dealerRow)
            }
        }
    }

    private fun populateRegionDealer(item: Dealer): View {
        // A fresh row with no parent is inflated for every dealer, and the caller attaches it.
        val dealerRow = View.inflate(activity!!, R.layout.r_lineup_dealer_item, null)
        val titleView = dealerRow.textView(R.id.tv_title)
        // Bold marks the dealer already chosen on the order.
        if (argDealer.order != null) {
            if (argDealer.order?.dealer_id == item.dealer_id) {
                titleView.setTypeface(titleView.typeface, Typeface.BOLD)
            } else {
                titleView.setTypeface(titleView.typeface, Typeface.NORMAL)
            }
        } else {
            titleView.setTypeface(titleView.typeface, Typeface.NORMAL)
        }
        titleView.text = item.name

        dealerRow.setOnClickListener {
            // Without an order the tap shows the dealer's details; with one it opens the offer for
            // that order at this dealer.
            if (argDealer.order == null) {
                DealershipInfoDialog.show(activity!!, item)
            } else {
                homeActivity().addContent(LineupOfferFragment.newInstance(argDealer.order!!, item.dealer_id))
            }
        }
        return dealerRow
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PermissionUtil.REQUEST_DEFAULT -> {
                // Rechecks with false as the third argument, then repeats the menu action's steps.
                if (PermissionUtil.checkLocation(this, PermissionUtil.REQUEST_DEFAULT, false)) {
                    argDealer.order?.dealer_id = ""
                    homeActivity().addContent(DealerMapFragment.newInstance(argDealer))
                }
            }
        }
    }

    companion object {

        /**
         * With no order the title is the generic dealers string; otherwise it is the argument's
         * own title.
         */
        fun newInstance(arg: ArgDealer) = parcelableArgumentNewInstance(
            DealerListFragment::class.java,
            arg,
            ArgDealer::class.java,
            if (arg.order == null)
                getString(R.string.index_dealers)
            else
                arg.title
        )
    }
}
