/*
 * Shows modification items in a list, each with its name, formatted price and a background colour
 * for whether it is selected, and tracks a single selected position. setSelected turns the new row
 * on, turns the previous row off and refreshes both. selectNowItem reads the modification at the
 * stored position.
 */
package pritavan.uz.ui.lineup

import android.content.Context
import android.view.View

import pritavan.uz.R
import pritavan.uz.common.MyAdapter
import pritavan.uz.common.getString
import pritavan.uz.common.textView
import pritavan.uz.ui.Modifications
import pritavan.uz.util.NumberFormatter

class ModificationsAdapter(context : Context, var selectedNow: Int = -1) : MyAdapter<ModificationItem>(context){
    override fun getResourceId() = R.layout.detailedcar_item_options

    override fun onBindView(view: View, item: ModificationItem) {
        view.textView(R.id.name).text = item.modification.name
        view.textView(R.id.price).text = getString(R.string.order_price_format)
                .format(NumberFormatter.formatDecimal(' ', item.modification.price))
        view.setBackgroundResource(if (item.select) R.color.modification_select else R.color.modification_not_select)
    }

    val selectNowItem: Modifications? get() {
        if(selectedNow >= 0 && itemCount >= 1){
            return getItem(selectedNow).modification
        }
        return null
    }
    fun setSelected(position: Int): ModificationsAdapter {
        // Choosing the current position again changes nothing.
        if (itemCount > 0 && position != selectedNow) {
            getItem(position).select = true
            notifyItemChanged(position)
            // -1 means there was no earlier selection. For example, moving from 0 to 2 sets item 2
            // on and item 0 off.
            if (selectedNow != -1) {
                getItem(selectedNow).select = false
                notifyItemChanged(selectedNow)
            }
            selectedNow = position
        }

        return this
    }

}
