/*
 * Pages a list of prebuilt views in a ViewPager, where each page object is the view itself. Views
 * are added to and removed from the container as the pager asks. setItems replaces the whole list
 * and notifies the pager.
 */
package pritavan.uz.common

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

open class MyViewPageAdapter(val items: MutableList<View> = arrayListOf()) : PagerAdapter() {
    fun setItems(items: ArrayList<View>): MyViewPageAdapter {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
        return this
    }

    override fun getCount() = items.size

    // A page view no longer among the items is dropped, so new pages show after setItems.
    override fun getItemPosition(any: Any) = items.indexOf(any).let { if (it < 0) POSITION_NONE else it }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = items[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }

    /**
     * The identity check works because instantiateItem returns the view itself.
     */
    override fun isViewFromObject(view: View, any: Any) = view === any
}
