/*
 * Binding contract that also receives the row's ViewHolder, used by setMyAdapterHolder.
 */
package pritavan.uz.common

import android.support.v7.widget.RecyclerView
import android.view.View

interface MyAdapterHolderImpl<E> {
    fun getResourceId(): Int
    fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: E)
}
