/*
 * Binds color choices to circle views and keeps at most one selected position. Selecting a new
 * position sets its flag, clears the old one's flag and refreshes both rows, so the flags and
 * selectedNow stay in step.
 */
package pritavan.uz.ui.lineup

import android.content.Context
import android.view.View

import pritavan.uz.R
import pritavan.uz.common.MyAdapter
import pritavan.uz.common.id
import pritavan.uz.ui.ModelColor
import pritavan.uz.widget.ColorCircleView

class ColorAdapter(context: Context, var selectedNow: Int = -1) : MyAdapter<CarColorVariantItem>(context) {

    override fun getResourceId(): Int = R.layout.detailedcar_color_item

    /**
     * Gives null while selectedNow is -1 (nothing chosen) or the list is empty.
     */
    val selectNowItem: ModelColor?
        get() = if (selectedNow >= 0 && itemCount >= 1) getItem(selectedNow).color else null

    fun setSelected(position: Int): ColorAdapter = apply {
        // Tapping the current position again does nothing, and the old row is cleared only when a
        // selection existed.
        if (itemCount > 0 && position != selectedNow) {
            getItem(position).select = true
            notifyItemChanged(position)
            if (selectedNow != -1) {
                getItem(selectedNow).select = false
                notifyItemChanged(selectedNow)
            }
            selectedNow = position
        }
    }

    override fun onBindView(view: View, item: CarColorVariantItem) {
        val circle = view.id<ColorCircleView>(R.id.item)
        circle.isSelected = item.select
        circle.setFill(item.color.hexToColor())
    }
}
