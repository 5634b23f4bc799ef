/*
 * Declares the spare parts screen by passing its title string and layout to MoldFragment, with an
 * empty reload.
 */
package pritavan.uz.ui.spare_parts

import pritavan.uz.R
import pritavan.uz.common.fragment.MoldFragment

class SparePartsFragment : MoldFragment(R.string.index_spare_parts, R.layout.r_spare_parts) {

    override fun reloadContent() { }

    companion object {
        fun newInstance() : SparePartsFragment{
            return SparePartsFragment()
        }
    }

}
