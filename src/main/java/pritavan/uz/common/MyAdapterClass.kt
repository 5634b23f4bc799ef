package pritavan.uz.common

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * MyAdapterHolder for rows that need only the view and the item.
 */
abstract class MyAdapter<E>(context: Context) : MyAdapterHolder<E>(context) {

    abstract fun onBindView(view: View, item: E)

    override fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: E) = onBindView(view, item)
}
