/*
 * Installs an anonymous MyAdapterHolder on a RecyclerView that hands layout lookup and row binding
 * to a small interface object, then reads the attached adapter back by casting. Set the adapter
 * with one of these first, because getMyAdapter and setMyItems cast whatever adapter is attached
 * to MyAdapterHolder.
 */
package pritavan.uz.common

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * The ViewHolder is not passed on, because MyAdapterImpl binds from the row view and item alone.
 */
fun <E> RecyclerView.setMyAdapter(adapter: MyAdapterImpl<E>): MyAdapterHolder<E> {
    setAdapter(object : MyAdapterHolder<E>(context) {
        override fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: E) {
            return adapter.onBindView(view, item)
        }

        override fun getResourceId() = adapter.getResourceId()
    })
    return getMyAdapter<E>()
}

fun <E> RecyclerView.setMyAdapterHolder(adapter: MyAdapterHolderImpl<E>): MyAdapterHolder<E> {
    setAdapter(object : MyAdapterHolder<E>(context) {
        override fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: E) {
            return adapter.onBindView(holder, view, item)
        }

        override fun getResourceId() = adapter.getResourceId()
    })
    return getMyAdapter<E>()
}

fun <E> RecyclerView.getMyAdapter(): MyAdapterHolder<E> {
    return adapter as MyAdapterHolder<E>
}

fun <E> RecyclerView.setMyItems(items: List<E>?) {
    // A null list clears the rows.
    getMyAdapter<E>().setItems(items ?: emptyList())
}
