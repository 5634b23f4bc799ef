/*
 * Holds a RecyclerView's items, inflates one layout for every row, and passes each row's view and
 * item to a subclass for binding, with an optional click callback. setItems copies the items in
 * and redraws every row, and reads go through getItem or a copied list.
 */
package pritavan.uz.common

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class MyAdapterHolder<E>(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = arrayListOf<E>()

    /**
     * Null until setCommandClick is called, so until then clicks do nothing.
     */
    private var commandClick: ((Int, E) -> Unit)? = null

    fun setItems(items: Collection<E>): MyAdapterHolder<E> {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
        return this
    }

    /**
     * Returns a new list, so changing it leaves the adapter's list alone.
     */
    fun getItems(): List<E> {
        return ArrayList(items)
    }

    // Same as setItems, returned as the caller's adapter subclass
    fun <A : MyAdapterHolder<E>> setItemsAny(items: Collection<E>): A {
        return setItems(items) as A
    }

    fun setCommandClick(command: (Int, E) -> Unit): MyAdapterHolder<E> {
        this.commandClick = command
        return this
    }

    fun getItem(position: Int) = items[position]

    abstract fun getResourceId(): Int

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type gets the layout from getResourceId, and attachToRoot is false because
        // RecyclerView adds the row itself.
        val view = LayoutInflater.from(context).inflate(getResourceId(), parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    abstract fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: E)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        onBindView(holder, holder.itemView, item)

        // The position is captured at bind time, so a click reports the index the row had when it
        // was last bound.
        holder.itemView.setOnClickListener { commandClick?.invoke(position, item) }
    }
}
