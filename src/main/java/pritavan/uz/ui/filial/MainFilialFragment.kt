/*
 * Lists Filial items loaded from the API and lets the user pick one. A pick stores the item in
 * Api.filial and opens HomeActivity, but only when the filial permission check passes and the
 * item's state is "A". The picked item is also kept in selectFilial, so a later permission result
 * can replay the click. Each refresh first fetches the user when authenticated, then loads the
 * list.
 */
package pritavan.uz.ui.filial

import android.support.v7.widget.RecyclerView
import android.view.View
import pritavan.uz.AvtoApp
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.common.imageView
import pritavan.uz.common.launchUI
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.picasso
import pritavan.uz.common.uzavtoApi
import pritavan.uz.common.fragment.MoldListFragment
import pritavan.uz.datasource.Api
import pritavan.uz.ui.Filial
import pritavan.uz.ui.HomeActivity
import pritavan.uz.util.PermissionUtil

class MainFilialFragment : MoldListFragment<Filial>(R.layout.r_filial_item, R.string.title_select_filial, R.layout.z_mold_recycler_center_view) {

    /**
     * Read lazily from the fragment arguments on first access; the !! throws if no such argument
     * was stored.
     */
    val type: String by lazy { parcelableArgument<String>(String::class.java)!! }
    private var selectFilial: Filial? = null
    override fun reloadContent() {
        onRefresh()
    }

    override fun onItemClick(index: Int, item: Filial) {
        selectFilial = item
        // The permission check runs before the state test, so it happens for every clicked item,
        // whatever its state.
        if (PermissionUtil.checkFilialPermissions(this, PermissionUtil.REQUEST_FILIAL) && "A" == item.state) {
            Api.filial = item
            HomeActivity.open(activity!!)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PermissionUtil.REQUEST_FILIAL && selectFilial != null) {
            // On a successful re-check the stored item is clicked again. The index -1 is harmless
            // because onItemClick does not read the index.
            if (PermissionUtil.checkFilialPermissions(this, PermissionUtil.REQUEST_FILIAL, false)) {
                onItemClick(-1, selectFilial!!)
            }
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        if (Api.isAuth()) {
            // Refreshes the user; the result itself is not used here
            launchUI(call = AvtoApp.testApi!!.getUser(), onSuccess = {
            })
        }
        // onFinally stops the refresh indicator after either success or failure. Errors are shown
        // in an alert on the host activity.
        launchUI(call = uzavtoApi().filials(), onSuccess = {
            setItems(it)
        }, onFinally = {
            stopRefresh()
        }) {
            alertError(activity!!, it)
        }
    }

    override fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: Filial) {
        // The size parameters are joined with "&", so they extend a query string that image()
        // already returns.
        view.imageView(R.id.iv_filial_image).picasso(item.image() + "&width=400&height=400")
    }

}
