/*
 * Binding contract for setMyAdapter, given only the row view and its item.
 */
package pritavan.uz.common

import android.view.View

interface MyAdapterImpl<E> {
    fun getResourceId(): Int
    fun onBindView(view: View, item: E)
}
