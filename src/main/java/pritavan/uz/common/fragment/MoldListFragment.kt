/*
 * A base fragment that shows a list of E in a RecyclerView, with optional pull-to-refresh and an
 * empty-state layout. The lifecycle drives it: onActivityCreated sets up a one-column grid and the
 * swipe layout, and onStart calls onRefresh when refreshOnStart is set, which only turns the
 * spinner on. Subclasses fetch data, hand it to setItems and call stopRefresh. The first setItems
 * call creates the adapter through setMyAdapterHolder and attaches an observer that switches
 * between the list and the empty layout by item count.
 */
package pritavan.uz.common.fragment

import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.annotation.DrawableRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pritavan.uz.R
import pritavan.uz.common.MyAdapterHolderImpl
import pritavan.uz.common.id
import pritavan.uz.common.setMyAdapterHolder
import pritavan.uz.common.setMyItems

abstract class MoldListFragment<E>(
        @LayoutRes val adapterItemResId: Int = 0,
        title: Any = R.string.app_name,
        @LayoutRes contentResId: Int = R.layout.z_mold_recycler_view) :
        MoldFragment(title, contentResId),
        SwipeRefreshLayout.OnRefreshListener, MyAdapterHolderImpl<E> {

    /**
     * When false, onStart skips onRefresh, so the first load has to be started some other way.
     */
    var refreshOnStart = true

    /**
     * These look the view up on every access. Before the view exists or after it is destroyed,
     * `view!!` throws, and the swipe layout is null.
     */
    protected val mRecyclerView: RecyclerView
        get() = view!!.id(R.id.recycler_view)
    protected val mEmptyLayout: View?
        get() = view!!.findViewById(R.id.empty_layout)
    protected val mSwipeRefreshLayout: SwipeRefreshLayout?
        get() = view?.findViewById(R.id.swipe_refresh)

    /**
     * The item layout handed to the adapter holder; it defaults to 0 unless a subclass passes one.
     */
    override fun getResourceId(): Int = adapterItemResId

    /**
     * Registered as the click command when the adapter is created; by default it does nothing.
     */
    open fun onItemClick(index: Int, item: E) {}

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // GridLayoutManager is a LinearLayoutManager, so the scroll listener below takes its first
        // branch; a span count of 1 gives a single column.
        mRecyclerView.layoutManager = GridLayoutManager(activity, 1)

        mSwipeRefreshLayout?.run {
            setOnRefreshListener(this@MoldListFragment)
            setColorSchemeResources(R.color.colorPrimary)

            // Pull-to-refresh is only allowed while the list is scrolled to its very top
            mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recycler: RecyclerView, dx: Int, dy: Int) {
                    // With no children the top counts as 0, so only the first visible position
                    // decides. For example, position 0 with top -12 disables the swipe, and
                    // position 0 with top 0 enables it.
                    val topRowVerticalPosition = if (recycler.childCount == 0) 0 else recycler.getChildAt(0).top
                    if (recycler.layoutManager is LinearLayoutManager) {
                        val firstVisibleItemPosition = (recycler.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        mSwipeRefreshLayout!!.isEnabled =
                                if (firstVisibleItemPosition == 0 && topRowVerticalPosition >= 0) true else false
                    } else {
                        // Any other layout manager disables pull-to-refresh after the first scroll
                        // event.
                        mSwipeRefreshLayout!!.isEnabled = false
                    }
                }
            })
        }
    }

    @CallSuper
    fun setEmptyIcon(@DrawableRes icon: Int) {
        // The view must already exist here, or `view!!` throws.
        view!!.id<ImageView>(R.id.iv_empty).setImageResource(icon)
    }

    @CallSuper
    fun setEmptyText(@StringRes str: Int) {
        view!!.id<TextView>(R.id.tv_empty).setText(str)
    }

    @CallSuper
    fun setEmptyText(str: CharSequence) {
        view!!.id<TextView>(R.id.tv_empty).text = str
    }

    override fun onStart() {
        super.onStart()

        if (refreshOnStart) {
            // This runs on every onStart, including a return from the back stack, not only on
            // first creation.
            onRefresh()
        }
    }

    /**
     * This only shows the spinner; subclasses override it to load data and must call stopRefresh
     * themselves.
     */
    override fun onRefresh() {
        startRefresh()
    }

    @CallSuper
    open fun setItems(items: List<E>?) {
        // A null list leaves the current items and the empty state as they are.
        items ?: return
        // An answer can arrive after the view is gone (replaceContent pops the back stack, which
        // restarts the lists on it for a moment).
        if (view == null) return
        // mRecyclerView is looked up again on each access, so a recreated view has no adapter and
        // gets a new one along with a new observer.
        if (mRecyclerView.adapter == null) {
            mRecyclerView.setMyAdapterHolder(this)
                    .setCommandClick(::onItemClick)

            mRecyclerView.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                private fun populate() {
                    // Layouts without empty_layout keep the list visible at all times.
                    if (mEmptyLayout == null) return

                    // When a change leaves the adapter with zero items, the list is hidden and the
                    // empty layout is shown; the first item brings the list back.
                    if (mRecyclerView.adapter!!.itemCount == 0) {
                        mRecyclerView.visibility = View.GONE
                        mEmptyLayout!!.visibility = View.VISIBLE
                    } else {
                        mRecyclerView.visibility = View.VISIBLE
                        mEmptyLayout!!.visibility = View.GONE
                    }
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    populate()
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    populate()
                }

                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    populate()
                }

                override fun onChanged() {
                    populate()
                }
            })
        }

        mRecyclerView.setMyItems(items)
    }

    @CallSuper
    protected fun startRefresh() {
        // This is null-safe, so layouts without swipe_refresh simply ignore the spinner calls.
        mSwipeRefreshLayout?.isRefreshing = true
    }

    @CallSuper
    protected fun stopRefresh() {
        mSwipeRefreshLayout?.isRefreshing = false
    }
}
