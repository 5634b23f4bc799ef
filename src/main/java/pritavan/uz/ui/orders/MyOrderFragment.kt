/*
 * Shows the user's orders as a list of cards loaded from the server, with a button that opens the
 * lineup screen to add an order. Each refresh loads the orders, fills the list and, if an order id
 * was passed as argument, opens that order's detail screen through onItemClick, which calls
 * clearArgument before adding the detail fragment. onBindView fills each card with its status
 * colour, texts, image and hint banner, and hides fields whose values are empty.
 */
package pritavan.uz.ui.orders

import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.common.clearArgument
import pritavan.uz.common.fragment.MoldListFragment
import pritavan.uz.common.getColor
import pritavan.uz.common.getMyAdapter
import pritavan.uz.common.gone
import pritavan.uz.common.homeActivity
import pritavan.uz.common.id
import pritavan.uz.common.invisible
import pritavan.uz.common.launchUI
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.picasso
import pritavan.uz.common.textView
import pritavan.uz.common.uzavtoApi
import pritavan.uz.common.view
import pritavan.uz.common.visible
import pritavan.uz.ui.MyOrder
import pritavan.uz.ui.lineup.LineupFragment
import pritavan.uz.util.NumberFormatter

class MyOrderFragment : MoldListFragment<MyOrder>(R.layout.r_order_item, R.string.index_order, R.layout.z_order_recycler_view) {

    /**
     * Read from the arguments on every access; the !! throws if no String argument was stored, and
     * newInstance stores an empty string when no order should be opened.
     */
    private val mOrderId: String get() = parcelableArgument(String::class.java)!!

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.id<View>(R.id.fab_add_order).setOnClickListener {
            homeActivity().addContent(LineupFragment.newInstance())
        }

        setEmptyIcon(R.drawable.u_my_order_empty)
        setEmptyText(R.string.order_list_is_empty)
    }

    override fun reloadContent() {
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        // Errors go to the trailing lambda, and onFinally stops the refresh indicator after
        // success or failure.
        launchUI(call = uzavtoApi().loadOrders(), onSuccess = { items ->
            // The answer can come after this list was replaced (replaceContent pops the back
            // stack, which restarts it for a moment): then there is no view to fill.
            if (view == null) return@launchUI
            setItems(items)
            // Open the order passed as argument once the list is loaded
            if (!TextUtils.isEmpty(mOrderId)) {
                // Only an order whose order_id equals the argument is opened; if none matches, the
                // list just stays on screen.
                val adapterItems = mRecyclerView.getMyAdapter<MyOrder>().getItems()
                val item = adapterItems.firstOrNull { it.order_id == mOrderId }
                if (item != null) {
                    // The index passed is -1, and onItemClick does not use the index.
                    onItemClick(-1, item)
                }
            }

        }, onFinally = {
            stopRefresh()
        }) {
            // The alert is shown only while the fragment is added, since activity!! would throw
            // once it is detached.
            if (isAdded) alertError(activity!!, it)
        }
    }

    override fun onItemClick(index: Int, item: MyOrder) {
        clearArgument()
        homeActivity().addContent(MyOrderDetailFragment.newInstance(item))
    }

    override fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: MyOrder) {
        // Rows are recycled, so the padding is hidden first; otherwise a view reused from the last
        // row would keep it.
        view.gone(R.id.v_bottom_padding)
        val itemCount = mRecyclerView.adapter!!.itemCount
        // Only the last row shows the padding: with 5 items, position 4 gives 4 + 1 == 5.
        if (itemCount == holder.adapterPosition + 1) {
            view.visible(R.id.v_bottom_padding)
        }

        view.id<CardView>(R.id.card_view).setCardBackgroundColor(item.statusColor())
        view.textView(R.id.tv_status).setText(item.status())
        view.textView(R.id.name).text = item.model_name
        view.textView(R.id.tv_vin).text = "VIN: ${item.vin}"
        view.textView(R.id.order_no).text = getString(R.string.order_queude_no, item.queueNo)
        // A null price is formatted as an empty string, and the price view is then hidden further
        // down.
        view.textView(R.id.price).text = getString(R.string.order_price_format, NumberFormatter.formatDecimal(' ', item.price ?: ""))

        // The size query is always appended, so an empty image() gives "&width=400&height=400",
        // which fails the http check; the URL becomes empty and the loader is hidden at once.
        val image = "${item.image()}&width=400&height=400"
        val imageUrl = if (image.startsWith("http")) image else ""
        if (imageUrl.isEmpty()) {
            view.invisible(R.id.loader)
        }
        view.id<ImageView>(R.id.image).picasso(imageUrl) {
            view.invisible(R.id.loader)
        }

        view.view(R.id.tv_vin).visibility = if (TextUtils.isEmpty(item.vin)) View.GONE else View.VISIBLE
        view.view(R.id.order_no).visibility = if (TextUtils.isEmpty(item.queueNo)) View.GONE else View.VISIBLE
        view.view(R.id.price).visibility = if (!TextUtils.isEmpty(item.price)) View.VISIBLE else View.GONE

        // Hidden first for recycled rows. A cancellable order with a hint shows it in red for
        // "alert-warning" and in green otherwise; failing that, a cancel note is shown on the
        // primary colour.
        view.view(R.id.ll_hint).gone()
        if (item.canCancel() and !TextUtils.isEmpty(item.hint)) {
            view.view(R.id.ll_hint).visible()
            view.textView(R.id.tv_message_hint, item.hint!!)
            view.id<CardView>(R.id.cv_hint).setCardBackgroundColor(getColor(if ("alert-warning" == item.hint_class) R.color.colorRed else R.color.colorGreen))
        } else if (!TextUtils.isEmpty(item.cancelNote)) {
            view.view(R.id.ll_hint).visible()
            view.textView(R.id.tv_message_hint, item.cancelNote!!)
            view.id<CardView>(R.id.cv_hint).setCardBackgroundColor(getColor(R.color.colorPrimary))
        }
    }


    companion object {
        /**
         * The default empty id means no order is opened after loading.
         */
        fun newInstance(orderId: String = ""): MyOrderFragment {
            return parcelableArgumentNewInstance(MyOrderFragment::class.java, orderId, String::class.java)
        }
    }
}
