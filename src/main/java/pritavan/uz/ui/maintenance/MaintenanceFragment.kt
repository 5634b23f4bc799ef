/*
 * A maintenance screen with a fixed title and layout, where reloading does nothing.
 */
package pritavan.uz.ui.maintenance

import pritavan.uz.R
import pritavan.uz.common.fragment.MoldFragment

class MaintenanceFragment : MoldFragment(R.string.index_maintenance, R.layout.r_maintenace) {

    override fun reloadContent() { }

    companion object {
        fun newInstance() = MaintenanceFragment()
    }

}
