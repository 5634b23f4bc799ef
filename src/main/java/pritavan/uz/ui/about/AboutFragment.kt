/*
 * About screen: the title and layout go to MoldFragment, and reloadContent loads nothing.
 */
package pritavan.uz.ui.about

import pritavan.uz.R
import pritavan.uz.common.fragment.MoldFragment

class AboutFragment : MoldFragment(R.string.about_title, R.layout.r_about) {

    override fun reloadContent() { }

    companion object {
        fun newInstance() = AboutFragment()
    }
}
