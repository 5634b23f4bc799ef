/*
 * Shows stock and queue counts for car models as a three-level expandable list of model, then
 * modification, then color. reloadContent uses the stock-queue and model lists cached on
 * HomeActivity when both exist. Otherwise loadAnalytics and loadModel make two chained API calls,
 * stockQueues then models, and each refreshes its cache. Rows with a nonzero stock or queue become
 * Analitycs records; setResult groups them by model, makeOptions by modification and makeColor by
 * color, and each lower level is built only when its header is first expanded. The expanded map
 * decides which branch opens again on rebuild, and tapping a color opens dealer regions if it is
 * in stock or lineup detail if it is queued.
 */
package pritavan.uz.ui.analytics

import android.os.Bundle
import android.text.TextUtils
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import net.cachapa.expandablelayout.ExpandableLayout
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.common.fragment.MoldFragment
import pritavan.uz.common.getColor
import pritavan.uz.common.homeActivity
import pritavan.uz.common.id
import pritavan.uz.common.launchUI
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.reduceMy
import pritavan.uz.common.textView
import pritavan.uz.common.uzavtoApi
import pritavan.uz.datasource.Api
import pritavan.uz.ui.Analitycs
import pritavan.uz.ui.HomeActivity
import pritavan.uz.ui.Model
import pritavan.uz.ui.Modifications
import pritavan.uz.ui.MyOrder
import pritavan.uz.ui.Order
import pritavan.uz.ui.dealers.DealerRegionsFragment
import pritavan.uz.ui.lineup.LineupDetailFragment
import pritavan.uz.widget.ColorCircleView

class AnalyticsFragment : MoldFragment(R.string.index_analitycs, R.layout.r_analytics) {

    /**
     * The argument is asserted non-null. An empty modelId or modificationId means no filtering at
     * that level.
     */
    private val argAnalytics by lazy { parcelableArgument(ArgAnalytics::class.java)!! }

    // model id -> modification id that should be shown expanded
    private val expanded = HashMap<String, String>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pull-to-refresh always goes to the network through loadAnalytics, bypassing the cache
        // check in reloadContent.
        view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { loadAnalytics() }
        // The map is seeded from the arguments only when empty, so an entry written later by a
        // color tap is not overwritten when this runs again.
        if (expanded.isEmpty()) expanded[argAnalytics.modelId] = argAnalytics.modificationId
        reloadContent()
    }

    /**
     * Both caches must be non-null to render locally; if either is missing, both requests are made
     * again.
     */
    override fun reloadContent() {
        val modelStockQueuList = HomeActivity.cacheModelStockQueueList
        val modelList = HomeActivity.cacheModelList
        if (modelStockQueuList != null && modelList != null) {
            val result = ArrayList<Analitycs>()
            for (item in modelStockQueuList) {
                for (stockQueue in item.data) {
                    // A row is kept when queue or stock is non-empty and not the literal "0". For
                    // example, stock "0" with queue "3" is kept, while stock "" with queue "0" is
                    // dropped.
                    if (!TextUtils.isEmpty(stockQueue.queue) && "0" != stockQueue.queue
                            || !TextUtils.isEmpty(stockQueue.stock) && "0" != stockQueue.stock
                    ) result.add(
                        Analitycs(
                            item.model_id,
                            stockQueue.modification_id, stockQueue.color_id, stockQueue.stock, stockQueue.queue,
                            stockQueue.expect_date
                        )
                    )
                }
            }
            setResult(result, modelList)
        } else loadAnalytics()
    }

    private fun loadAnalytics() {
        view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
        // The branch filter here must stay identical to the one in reloadContent so cached and
        // fresh data render the same way.
        launchUI(
            call = uzavtoApi().stockQueues(data = mapOf("filial_id" to Api.filial.filialId)), onSuccess = {
                HomeActivity.cacheModelStockQueueList = it
                val result = ArrayList<Analitycs>()
                if (it != null) run loop@{
                    for (item in it) {
                        for (stockQueue in item.data) {
                            if (!TextUtils.isEmpty(stockQueue.queue) && "0" != stockQueue.queue
                                || !TextUtils.isEmpty(stockQueue.stock) && "0" != stockQueue.stock
                            ) result.add(
                                Analitycs(
                                    item.model_id,
                                    stockQueue.modification_id, stockQueue.color_id, stockQueue.stock,
                                    stockQueue.queue, stockQueue.expect_date
                                )
                            )
                        }
                    }
                    // The spinner is cleared here only to be set again at once by loadModel for
                    // the second request.
                    view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                    loadModel(result)
                }
            }, onError = { e ->
                view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                alertError(activity!!, e)
            })
    }

    /**
     * The stock rows are passed through, so rendering waits until the model list also arrives.
     */
    private fun loadModel(analitycs: List<Analitycs>?) {
        if (analitycs == null) return
        view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
        // The fetched model list replaces the cache even when it is null, and setResult then
        // leaves the content empty.
        launchUI(call = uzavtoApi().models(), onSuccess = {
            HomeActivity.cacheModelList = it
            view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            setResult(analitycs, it)
        }, onFinally = {
            view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        }, onError = {e ->
            alertError(activity!!, e)
        })
    }

    private fun setResult(analitycs: List<Analitycs>, models: List<Model>?) {
        // The container is cleared before the null check, so a missing model list leaves an empty
        // screen rather than stale rows.
        view!!.id<ViewGroup>(R.id.ll_content).removeAllViews()
        models ?: return
        val modelIds = analitycs.map { it.modelId }.toSet()
        // Only models with at least one kept stock/queue row are listed; an empty result leaves
        // the screen blank.
        val result = models.filter { modelIds.contains(it.model_id) }
        if (result.isEmpty()) return
        val content = view!!.id<ViewGroup>(R.id.ll_content)
        result.forEach {m ->
            if(m.modifications.isEmpty()) return@forEach
            // When an argument model is given, every other model is skipped.
            if(!TextUtils.isEmpty(argAnalytics.modelId) && m.model_id != argAnalytics.modelId) return@forEach
            // These rows feed both this model's totals and its modification list, narrowed to the
            // argument modification when one is given.
            val modelRows = analitycs.filter {
                it.modelId == m.model_id && (TextUtils.isEmpty(argAnalytics.modificationId)
                        || argAnalytics.modificationId == it.modificationId)
            }
            // The accumulator adds each row's stock, treating an empty value as 0. For example,
            // stocks "2", "" and "5" give 7.
            val allStock = modelRows.reduceMy(0) { i, v ->
                i + if (TextUtils.isEmpty(v.stock)) 0 else v.stock!!.toInt()
            }
            val allQue = modelRows.reduceMy(0) { i, v ->
                i + if (TextUtils.isEmpty(v.queue)) 0 else v.queue!!.toInt()
            }
            val view = View.inflate(activity!!, R.layout.r_analytics_item, null)
            view.textView(R.id.tv_title).text = m.name
            // A positive stock total is shown in green. Otherwise the queue total is shown in red,
            // even when it is 0.
            if (allStock > 0) {
                view.textView(R.id.tv_count).text = getString(R.string.an_stocks, allStock.toString())
                view.textView(R.id.tv_count).setTextColor(getColor(R.color.colorGreen))
            } else {
                view.textView(R.id.tv_count).text = getString(R.string.an_queues, allQue.toString())
                view.textView(R.id.tv_count).setTextColor(getColor(R.color.colorRed))
            }
            val collapseModLayout = view.id<ExpandableLayout>(R.id.el_modification)
            // The header toggles the panel, and modification rows are inflated only on the first
            // expand while the panel is empty, then reused.
            view.id<View>(R.id.ll_exp_mod).setOnClickListener {
                if (collapseModLayout.isExpanded) collapseModLayout.collapse(true)
                else {
                    val ll = view.id<ViewGroup>(R.id.ll_modifications)
                    if (ll.childCount == 0) makeOptions(ll, modelRows, m)
                    collapseModLayout.expand(true)
                }
            }
            // Running the header's own listener expands this model programmatically, which also
            // builds its modifications.
            if (expanded.containsKey(m.model_id))
                view.id<View>(R.id.ll_exp_mod).callOnClick()
            content.addView(view)
        }
    }

    private fun makeOptions(vg: ViewGroup, analitycs: List<Analitycs>, model: Model) {
        vg.removeAllViews()
        val modIds = analitycs.map { it.modificationId }.toSet()
        // Only modifications that appear in this model's rows are listed.
        val modificationsList = model.modifications.filter { modIds.contains(it.modification_id) }
        modificationsList.forEach { m ->
            val modificationRows = analitycs.filter { it.modificationId == m.modification_id }
            // When an argument modification is given, its siblings are skipped.
            if(!TextUtils.isEmpty(argAnalytics.modificationId)
                    && argAnalytics.modificationId != m.modification_id) return@forEach
            val allStock = modificationRows.reduceMy(0) { i, v ->
                i + if (TextUtils.isEmpty(v.stock)) 0 else v.stock!!.toInt()
            }
            val allQue = modificationRows.reduceMy(0) { i, v ->
                i + if (TextUtils.isEmpty(v.queue)) 0 else v.queue!!.toInt()
            }
            val view = View.inflate(activity!!, R.layout.r_analytics_options_item, null)
            view.textView(R.id.tv_title).text = m.name
            if (allStock > 0) {
                view.textView(R.id.tv_count).text =
                    getString(R.string.an_stocks, allStock.toString())
                view.textView(R.id.tv_count).setTextColor(getColor(R.color.colorGreen))
            } else {
                view.textView(R.id.tv_count).text =
                    getString(R.string.an_queues, allQue.toString())
                view.textView(R.id.tv_count).setTextColor(getColor(R.color.colorRed))
            }
            val collapseColorLayout = view.id<ExpandableLayout>(R.id.el_colors)
            view.id<View>(R.id.ll_exp_color).setOnClickListener {
                if (collapseColorLayout.isExpanded) collapseColorLayout.collapse(true)
                else {
                    val ll = view.id<ViewGroup>(R.id.ll_colors)
                    // Color rows are built lazily on first expand, the same way modifications are
                    // built in setResult.
                    if (ll.childCount == 0) makeColor(ll, modificationRows, model, m)
                    collapseColorLayout.expand(true)
                }
            }
            // Only the remembered modification of the remembered model has its colors opened
            // automatically.
            if (expanded[model.model_id] == m.modification_id)
                view.id<View>(R.id.ll_exp_color).callOnClick()
            vg.addView(view)
        }
    }

    private fun makeColor(vg: ViewGroup, analitycs: List<Analitycs>, model: Model, modification: Modifications) {
        vg.removeAllViews()
        val colorIds = analitycs.map { it.colorId }.toSet()
        // Only colors that occur in this modification's rows are shown, so colorList below is
        // never empty.
        val colors = model.colors.filter { colorIds.contains(it.color_id)  }
        colors.forEach {c ->
            val view = View.inflate(activity!!, R.layout.r_analytics_colors_item, null)
            val colorList = analitycs.filter { it.colorId == c.color_id }
            view.id<ColorCircleView>(R.id.item).setFill(c.hexToColor())
            view.textView(R.id.tv_title).text = c.name
            // Only the first matching row supplies the count and expected date. A positive stock
            // makes the row green and leads to dealer regions.
            if (!TextUtils.isEmpty(colorList[0].stock) && colorList[0].stock!!.toInt()> 0) {
                view.textView(R.id.tv_count).text =
                    getString(R.string.an_stocks, colorList[0].stock)
                view.textView(R.id.tv_count).setTextColor(
                    getColor(R.color.colorGreen)
                )
                view.id<View>(R.id.ll_color_item).setOnClickListener {
                    // The map is reset to this single branch so that returning to the screen
                    // reopens exactly this model and modification.
                    expanded.clear()
                    expanded[model.model_id] = modification.modification_id
                    // A null producing flag is sent as "Y".
                    openRegion(modification.modification_id, c.color_id, modification.producing ?: "Y")
                }
            } else {
                // For a queued color, the queue count and, when present, the expected date appear
                // on a second line.
                view.textView(R.id.tv_count).text =
                    getString(R.string.an_queues, colorList[0].queue) +
                            "\n" + (colorList[0].expect_date ?: "")
                view.textView(R.id.tv_count).setTextColor(
                    getColor(R.color.colorRed)
                )
                view.id<View>(R.id.ll_color_item).setOnClickListener {
                    expanded.clear()
                    expanded[model.model_id] = modification.modification_id
                    // The modification is converted to its order form and paired with the chosen
                    // color for the lineup detail screen.
                    val myOrder = MyOrder(modification.toOrderModifications(),c)
                    homeActivity().addContent(
                        LineupDetailFragment.newInstance(Api.filial,
                            model, myOrder))
                }
            }
            vg.addView(view)
        }
    }

    private fun openRegion(modificationId:String, colorId:String, producing:String) {
        // Only filial, modification, color and producing are filled in; the other Order fields are
        // passed as empty strings.
        val order = Order("", Api.filial.filialId, modificationId, colorId, "", producing)
        homeActivity().addContent(
            DealerRegionsFragment.newInstance(Api.filial, order)
        )
    }

    companion object {
        /**
         * The default argument has empty ids, which setResult and makeOptions treat as showing
         * every model and modification.
         */
        fun newInstance(analytics: ArgAnalytics? = ArgAnalytics("", "")): AnalyticsFragment =
            parcelableArgumentNewInstance(AnalyticsFragment::class.java, analytics, ArgAnalytics::class.java)
    }
}
