/*
 * Shows the detail screen for one car model at one branch: gallery buttons, a modification list, a
 * color list tied to a paged image viewer, stock/queue/planned-production cards and an order
 * button. reloadContent builds the two lists, then the pager. Only when both lists have items does
 * it fetch stock-queue rows for the model and branch, cache them in stockQueues and check the
 * login before showing the order button. Selecting a modification or a color, by tap or by paging,
 * re-evaluates the cached rows and refreshes the spec texts. The shared flag callAuth records that
 * the user left for login from the order button, so the order resumes on return.
 */
package pritavan.uz.ui.lineup

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import pritavan.uz.AvtoApp
import pritavan.uz.R
import pritavan.uz.dialog
import pritavan.uz.common.MyViewPageAdapter
import pritavan.uz.common.fragment.MoldFragment
import pritavan.uz.datasource.Api
import pritavan.uz.ui.Filial
import pritavan.uz.ui.Model
import pritavan.uz.ui.MyOrder
import pritavan.uz.ui.Order
import pritavan.uz.ui.StockQueues
import pritavan.uz.ui.analytics.AnalyticsFragment
import pritavan.uz.ui.analytics.ArgAnalytics
import pritavan.uz.ui.auth.UserProfileFragment
import pritavan.uz.ui.dealers.DealerRegionsFragment
import pritavan.uz.ui.gallery.GalleryFragment
import pritavan.uz.util.DateUtil
import pritavan.uz.widget.ColoredCarView
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.launchUI
import pritavan.uz.common.recyclerView
import pritavan.uz.common.textView
import pritavan.uz.common.gone
import pritavan.uz.common.visible
import pritavan.uz.common.view
import pritavan.uz.common.id
import pritavan.uz.common.homeActivity
import pritavan.uz.common.imageViewer
import pritavan.uz.common.uzavtoApi

class LineupDetailFragment : MoldFragment("", R.layout.fragment_detailed_car) {

    /**
     * Read lazily from the fragment arguments; the !! means the fragment must carry an ArgLineup
     * argument, as newInstance provides, or the first access throws.
     */
    private val argLineup by lazy<ArgLineup> { parcelableArgument(ArgLineup::class.java)!! }

    companion object {
        /**
         * Lives on the companion, so it is shared by every instance of this fragment; it is set
         * when an unauthenticated user taps order and cleared by newInstance and by a successful
         * order tap.
         */
        var callAuth = false

        /**
         * Keys under which the chosen color and modification positions are passed to putInt, and
         * read back with getInt in preference to the default index.
         */
        const val K_COLOR_SELECT_INDEX = "uzavto:color_select_index"
        const val K_OPTION_SELECT_INDEX = "uzavto:option_select_index"

        /**
         * Resets callAuth so a freshly opened screen does not auto-continue an earlier order; a
         * non-null order preselects its modification and color and switches the button to the
         * change-order text.
         */
        fun newInstance(filial: Filial, model: Model, order: MyOrder?=null): LineupDetailFragment {
            callAuth = false
            return parcelableArgumentNewInstance(LineupDetailFragment::class.java, ArgLineup(filial, model, order), ArgLineup::class.java, model.name)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shows the selected modification's description, or a warning dialog when there is no
        // selection or its description is empty.
        addSubMenu(getString(R.string.lineup_modification_title)) {
            val modificationAdapter = view?.recyclerView(R.id.options_list)?.adapter as ModificationsAdapter?
            var selectedModification = modificationAdapter?.selectNowItem
            // A modification without a description is treated as nothing selected
            if (TextUtils.isEmpty(selectedModification?.descriptions ?: ""))
                selectedModification = null
            dialog()
                .title(if (selectedModification == null) R.string.warning else R.string.lineup_modification_title)
                .message(selectedModification?.descriptions ?: getString(R.string.lineup_description_empty))
                .negative(R.string.close) {}
                .show(activity!!)
        }
        // Joins the selected modification's non-empty option strings one per line; if none remain,
        // including when nothing is selected, a warning dialog is shown instead.
        addSubMenu(getString(R.string.lineup_options_title)) {
            val modificationAdapter = view?.recyclerView(R.id.options_list)?.adapter as ModificationsAdapter?
            val optionList = modificationAdapter?.selectNowItem?.options ?: emptyList()
            val nonEmptyOptionList = optionList.filter { str -> !TextUtils.isEmpty(str) }
            if (nonEmptyOptionList.isNotEmpty()) {
                dialog()
                        .title(R.string.lineup_options_title)
                        .message(nonEmptyOptionList.joinToString(separator = "\n").trim())
                        .negative(R.string.close) {}
                        .show(activity!!)
            } else
                dialog()
                        .title(R.string.warning)
                        .message(getString(R.string.lineup_options_empty))
                        .negative(R.string.close) {}
                        .show(activity!!)

        }

        reloadContent()
    }

    /**
     * Picks the button text from three cases: an existing order id gives the change-order text,
     * otherwise login state chooses between the plain request text and the login-first text.
     */
    private fun orderButton() {
        view!!.visible(R.id.tv_request_order)
        val order_id = argLineup.order?.order_id ?: ""

        if (!TextUtils.isEmpty(order_id))
            view!!.textView(R.id.tv_request_order).text = getString(R.string.lineup_request_order_chane)
        else {
            if (Api.isAuth()) {
                view!!.textView(R.id.tv_request_order).text = getString(R.string.lineup_request_order)
            } else {
                view!!.textView(R.id.tv_request_order).text = getString(R.string.lineup_request_order_auth)
            }

        }

        // Login state is checked again at click time rather than reusing the text choice above,
        // since the user may have logged in or out since the button was set up.
        view!!.view(R.id.tv_request_order).setOnClickListener {
            if (!isAdded) return@setOnClickListener
            if (Api.isAuth()) {
                callAuth = false
                requestOrder()
            } else {
                callAuth = true
                homeActivity().addContent(UserProfileFragment.newInstance())
            }
        }

        // Returning from the login screen: continue the order automatically
        if (callAuth && Api.isAuth())
            // Posted rather than clicked directly, and isAdded is rechecked because the fragment
            // can be detached before the 100 ms delay ends.
            Handler().postDelayed({
                if (isAdded)
                    view!!.textView(R.id.tv_request_order).callOnClick()
            }, 100)

    }

    /**
     * The order button starts hidden and only reappears through checkToken; initColorList must run
     * before initColorImagePage because the latter casts the color list's layout manager.
     */
    override fun reloadContent() {
        view!!.gone(R.id.tv_request_order)

        initGallery()
        initModifications()
        initColorList()
        initColorImagePage()

        val modificationList = view!!.recyclerView(R.id.options_list)
        val colorAdapter = view!!.recyclerView(R.id.colors_list).adapter
        // Both lists need items before any stock data is fetched; otherwise no request is made,
        // checkToken is skipped and the order button stays hidden.
        if (colorAdapter!!.itemCount > 0 && modificationList.adapter!!.itemCount > 0) {
            // Shows cached rows at once when returning to the screen; with a null cache all cards
            // are simply hidden until the request answers.
            reloadModelStockQueue(stockQueues)

            val model = argLineup.model
            val filial = argLineup.filial
            val data = mapOf("model_id" to model.model_id,
                    "filial_id" to filial.filialId)

            // Keeps only rows with a positive stock, a positive queue or any expected date; for
            // example a row with stock "0", queue "" and expect_date "" is dropped.
            launchUI(stockQueues == null, uzavtoApi().modelStockQueues(data = data), onSuccess = { result ->
                if (result != null && result.isNotEmpty())
                    reloadModelStockQueue(result.filter { item ->
                        !TextUtils.isEmpty(item.stock) && item.stock!!.toInt() > 0
                            || !TextUtils.isEmpty(item.queue) && item.queue!!.toInt() > 0
                            || !TextUtils.isEmpty(item.expect_date)
                    })
            }, onFinally = {
                view!!.id<View>(R.id.pb_loader).gone()
            })
            // Called right after the request is launched, not after it completes, so the button
            // setup does not wait for stock data.
            checkToken()
        }

        changeCharacterModification()
    }

    /**
     * With an argument, replaces the cached rows; without one, as the click and page handlers call
     * it, it re-evaluates the cache for the current selection.
     */
    private fun reloadModelStockQueue(result: List<StockQueues>?=null) {
        result?.also { newStockQueues ->
            view!!.id<View>(R.id.pb_loader).gone()
            this.stockQueues = newStockQueues
        }

        view!!.gone(R.id.cv_plan)
        view!!.gone(R.id.cv_stock)
        view!!.gone(R.id.cv_que)

        // No data yet: every card stays hidden and the availability flags are left as they were.
        if (stockQueues == null)
            return

        val colorAdapter = view!!.recyclerView(R.id.colors_list).adapter as ColorAdapter
        for (item in colorAdapter.getItems()) {
            item.anim = false
        }
        colorAdapter.notifyDataSetChanged()

        val optionAdapter = view!!.recyclerView(R.id.options_list).adapter as ModificationsAdapter
        for (item in optionAdapter.getItems()) {
            item.anim = false
        }
        optionAdapter.notifyDataSetChanged()

        // Returns once all flags are cleared when either list has no selection.
        val optionSelect = optionAdapter.selectNowItem ?: return

        val colorSelect = colorAdapter.selectNowItem ?: return

        // A color counts as available if any row for it has positive stock in any modification;
        // toIntOrNull treats a missing or non-numeric stock as 0.
        val colorAvailable = stockQueues!!
            .filter { item -> (item.stock?.toIntOrNull() ?: 0) > 0 }.map { item -> item.color_id }.toSet()

        // A modification counts as available only with positive stock in the selected color.
        // Example: rows (A, red, stock 2) and (B, blue, stock 0, queue 5) with red selected give
        // colors {red} and modifications {A}.
        val modificationAvailable = stockQueues!!
            .filter { item -> item.color_id == colorSelect.color_id && (item.stock?.toIntOrNull() ?: 0) > 0 }
            .map { item -> item.modification_id }.toSet()

        val colorItems = colorAdapter.getItems()
        for (i in colorItems.indices) {
            val item = colorItems[i]
            item.anim = colorAvailable.contains(item.color.color_id)
        }
        colorAdapter.notifyDataSetChanged()

        val optionItems = optionAdapter.getItems()
        for (i in optionItems.indices) {
            val item = optionItems[i]
            item.anim = modificationAvailable.contains((item.modification.modification_id))
        }
        optionAdapter.notifyDataSetChanged()

        val modificationId = optionSelect.modification_id
        val colorId = colorSelect.color_id
        val data = stockQueues!!.filter { item -> item.modification_id == modificationId && item.color_id == colorId }

        if (data.isEmpty()) return

        // Only the first row matching both selections feeds the cards.
        val item = data[0]

        // A null producing value counts as "Y", so the planned-date and queue cards are hidden
        // only for modifications marked "N".
        if ((optionSelect.producing
                ?: "Y") == "Y" && (item.expect_date != null && item.expect_date!!.isNotEmpty())) {
            val date = DateUtil.parse(item.expect_date)
            view!!.textView(R.id.tv_message_plan).text = getString(R.string.order_message_plan, DateUtil.getMonthName(date), DateUtil.getYear(date))
            view!!.visible(R.id.cv_plan)
        }

        // The stock card does not depend on producing, so it can show for a modification that is
        // no longer produced.
        if (item.stock != null && item.stock!!.isNotEmpty() && item.stock!!.toInt() > 0) {
            view!!.textView(R.id.tv_message_stock).text = getString(R.string.order_message_stock, item.stock)
            view!!.visible(R.id.cv_stock)
        }

        if ((optionSelect.producing
                ?: "Y") == "Y" && (item.queue != null && item.queue!!.isNotEmpty() && item.queue!!.toInt() > 0)) {
            view!!.textView(R.id.tv_message_que).text = getString(R.string.order_message_que, item.queue)
            view!!.visible(R.id.cv_que)
        }
    }

    /**
     * Filtered stock-queue rows for this model and branch; null until the first request succeeds
     * with a non-empty result.
     */
    private var stockQueues: List<StockQueues>? = null

    /**
     * Each button opens a gallery of its image set; a button is hidden when its set is empty, and
     * the whole gallery block when both are.
     */
    private fun initGallery() {
        val model = argLineup.model

        view!!.id<View>(R.id.interior_button).setOnClickListener {
            val title = getString(R.string.lineup_interior, model.name)
            homeActivity().addContent(GalleryFragment.newInstance(title, model.mapInterior()))
        }

        view!!.id<View>(R.id.exterior_button).setOnClickListener {
            val title = getString(R.string.lineup_exterior, model.name)
            homeActivity().addContent(GalleryFragment.newInstance(title, model.mapExterior()))
        }

        if (model.interior.isEmpty()) view!!.gone(R.id.interior_button)
        if (model.exterior.isEmpty()) view!!.gone(R.id.exterior_button)
        if (model.interior.isEmpty() && model.exterior.isEmpty()) view!!.gone(R.id.ll_gallery)

    }

    private fun initModifications() {
        val model = argLineup.model

        val modificationList = view!!.recyclerView(R.id.options_list)
        val modificationAdapter = ModificationsAdapter(activity!!)
        // Shows the analytics card for modifications that are no longer produced
        val producingButton = {
            view!!.gone(R.id.cv_producing)
            val modification = modificationAdapter.selectNowItem
            if (modification != null && "N" == modification.producing) {
                view!!.visible(R.id.cv_producing)
                // The listener reads the adapter's selection at click time, so it uses whatever
                // modification is selected then; with none selected the id sent is empty.
                view!!.view(R.id.cv_producing).setOnClickListener {
                    val optionAdapter = view!!.recyclerView(R.id.options_list).adapter as ModificationsAdapter
                    val selectedModification = optionAdapter.selectNowItem
                    val model_id = model.model_id
                    val modification_id = selectedModification?.modification_id ?: ""
                    homeActivity().addContent(AnalyticsFragment.newInstance(ArgAnalytics(model_id, modification_id)))
                }
            }
        }



        // Every item starts with anim false; reloadModelStockQueue sets the flags once stock data
        // exists.
        modificationAdapter.setItems(model.modifications.map { modification -> ModificationItem(modification, false) })
        // Order on tap: select, store the index, refresh specs, re-evaluate cached stock without a
        // new request, then update the discontinued card.
        modificationAdapter.setCommandClick { position, _ ->
            modificationAdapter.setSelected(position)
            putInt(K_OPTION_SELECT_INDEX, position)
            changeCharacterModification()
            reloadModelStockQueue()
            producingButton()
        }

        // Default selection is index 0, or the order's modification; a missing match gives -1,
        // which Math.max turns into 0. Example: a match at index 2 selects 2.
        var selectIndex = 0
        if (argLineup.order != null) {
            var indexItem = -1
            val items = modificationAdapter.getItems()
            for (index in items.indices) {
                if (items.get(index).modification.modification_id == argLineup.order?.modification?.modification_id) {
                    indexItem = index
                    break
                }
            }
            indexItem = Math.max(indexItem, 0)
            selectIndex = indexItem
        }

        // A position stored earlier under K_OPTION_SELECT_INDEX takes precedence over the computed
        // default.
        modificationList.adapter = modificationAdapter.setSelected(getInt(K_OPTION_SELECT_INDEX, selectIndex))
        // A single column with vertical scrolling disabled, so the list does not scroll by itself
        // inside the screen.
        modificationList.layoutManager = object : GridLayoutManager(activity, 1) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // Offsets are emptied for every item except the last, whose outRect is left as passed in;
        // the superclass offset logic is not called.
        modificationList.addItemDecoration(object : DividerItemDecoration(activity, LinearLayoutManager.VERTICAL) {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                val itemCount = parent.adapter!!.itemCount
                if (position != itemCount - 1)
                    outRect.setEmpty()
            }
        }.apply {
            setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.divider)!!)
        })

        // Sets the discontinued card for the initial selection.
        producingButton()
    }

    private fun initColorList() {
        val model = argLineup.model

        val colorList = view!!.recyclerView(R.id.colors_list)
        val viewPage = view!!.id<ViewPager>(R.id.pager)

        val colorAdapter = ColorAdapter(activity!!)

        colorAdapter.setItems(model.colors.map { item -> CarColorVariantItem(item, false) })
        // Moving the pager also fires the page listener added in initColorImagePage, which
        // reselects the color and refreshes the stock cards too.
        colorAdapter.setCommandClick { position, item ->
            viewPage.setCurrentItem(position, true)
            reloadModelStockQueue()
            changeCharacterModification()
            putInt(K_COLOR_SELECT_INDEX, position)
        }

        var selectIndex = 0
        // Same lookup as for modifications: the order's color index, or 0 when absent or not
        // found.
        if (argLineup.order != null) {

            var indexItem = -1
            val items = colorAdapter.getItems()
            for (index in items.indices) {
                if (items.get(index).color.color_id == argLineup.order?.color?.color_id) {
                    indexItem = index
                    break
                }
            }
            indexItem = Math.max(indexItem, 0)

            selectIndex = indexItem
        }

        colorList.adapter = colorAdapter.setSelected(getInt(K_COLOR_SELECT_INDEX, selectIndex))
        colorList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun initColorImagePage() {
        val model = argLineup.model
        val viewPage = view!!.id<ViewPager>(R.id.pager)
        val colorList = view!!.recyclerView(R.id.colors_list)

        // Image URLs in color order, so a viewer position matches a pager page and a color index.
        val imageUrls = model.colors.map { it.image() }

        val viewer = imageViewer(imageUrls).setImageChangeListener {
            viewPage.setCurrentItem(it)
        }
        // One page per color in list order; the pager thumbnail asks for a 400x400 image by
        // appending query parameters to the color's image URL.
        val result: List<ColoredCarView> = model.colors.mapIndexed { index, color ->
            ColoredCarView.newInstance(activity!!, color.image() + "&width=400&height=400", color.name).apply {
                // Tapping a page opens the full viewer at that color; paging in the viewer moves
                // this pager in turn.
                setOnClickListener { viewer.setStartPosition(index).show() }
            }
        }


        // The cast depends on initColorList having set a LinearLayoutManager, so reloadContent
        // must call it before this method.
        val lm = colorList.layoutManager as LinearLayoutManager
        viewPage.adapter = MyViewPageAdapter(result.toMutableList())

        // Only the first page loads its image eagerly; other pages load when selected.
        if (result.isNotEmpty()) result[0].loadImage()

        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}

            // Keeps the color list, stock cards and specs in step with swipes, and scrolls the
            // color list when the selected color is not fully visible.
            override fun onPageSelected(position: Int) {
                if (result.isNotEmpty()) result[position].loadImage()
                (colorList.adapter as ColorAdapter).setSelected(position)
                reloadModelStockQueue()
                changeCharacterModification()
                // Keep the selected color visible in the horizontal list
                if (position > lm.findLastCompletelyVisibleItemPosition()
                    || position < lm.findFirstCompletelyVisibleItemPosition())
                    lm.scrollToPosition(position)
            }
        })

        // selectedNow is -1 when nothing is selected; otherwise the pager jumps to the restored or
        // preselected color.
        if ((colorList.adapter as ColorAdapter).selectedNow != -1)
            viewPage.setCurrentItem((colorList.adapter as ColorAdapter).selectedNow, true)

    }

    /**
     * A null selection sets all four spec texts to null, clearing them.
     */
    private fun changeCharacterModification() {
        val selected = (view!!.recyclerView(R.id.options_list).adapter as ModificationsAdapter).selectNowItem

        view!!.textView(R.id.fuel_consumption_text).text = selected?.fuel_consumption
        view!!.textView(R.id.acceleration_text).text = selected?.acceleration
        view!!.textView(R.id.transmission_text).text = selected?.transmission
        view!!.textView(R.id.power_text).text = selected?.horsepower

    }

    /**
     * Refreshes the user profile only when logged in and not just back from login; the button is
     * set up on both success and error, and immediately in every other case.
     */
    private fun checkToken() {
        if (!callAuth and Api.isAuth()) {
            launchUI(
                    call = AvtoApp.testApi!!.getUser(),
                    onSuccess = { result ->
                        Api.user = result
                        orderButton()
                    },
                    onError = {
                        orderButton()
                    })
        } else {
            orderButton()
        }
    }

    /**
     * Needs both a color and a modification; without either the tap does nothing.
     */
    private fun requestOrder() {
        val optionList = view!!.recyclerView(R.id.options_list)
        val colorList = view!!.recyclerView(R.id.colors_list)
        val optionAdapter = optionList.adapter as ModificationsAdapter
        val colorAdapter = colorList.adapter as ColorAdapter
        val color = colorAdapter.selectNowItem
        val modification = optionAdapter.selectNowItem
        if (color == null || modification == null)
            return

        // An empty id marks a new order; an existing id makes this a change of that order, keeping
        // its dealer id.
        val id = argLineup.order?.order_id ?: ""

        val order = Order(id,
            argLineup.filial.filialId,
            modification.modification_id,
            color.color_id,
            argLineup.order?.dealerId ?: "",
            modification.producing)

        // Continues to dealer selection for this branch with the built order.
        homeActivity().addContent(DealerRegionsFragment.newInstance(argLineup.filial, order))
    }

}
