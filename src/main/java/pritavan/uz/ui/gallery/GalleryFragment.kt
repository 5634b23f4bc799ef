/*
 * Shows image URLs, passed in as a fragment argument, in a two-column staggered grid. Tapping an
 * image opens a full-screen viewer at that position. newInstance stores the list under a Gson
 * TypeToken type, and the same type reads it back lazily. Refresh on start is turned off and the
 * items are set once after the activity is created, so reloading has nothing to do.
 */
package pritavan.uz.ui.gallery

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import pritavan.uz.R
import pritavan.uz.common.imageView
import pritavan.uz.common.imageViewer
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.picasso
import pritavan.uz.common.fragment.MoldListFragment

class GalleryFragment : MoldListFragment<String>(R.layout.gallery_item_interiorimage, contentResId = R.layout.z_mold_recycler_padding_view) {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refreshOnStart = false
        // Two vertical columns of staggered cells, so images of different heights pack without
        // gaps.
        mRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        setItems(items)
    }

    private val items: List<String> by lazy { parcelableArgument<List<String>>(type)!! }
    /**
     * Built on the first click. The viewer requests 600x600 while grid thumbnails request 400x400,
     * and the click index maps to the same position in items.
     */
    private val viewer by lazy { imageViewer(items.map { "$it&width=600&height=600" }) }
    override fun onItemClick(index: Int, item: String) {
        viewer.setStartPosition(index).show()
    }

    companion object {
        /**
         * Keeps the full List<String> element type, so the argument helpers do not fall back to a
         * raw List.
         */
        val type: Type = object : TypeToken<List<String>>() {}.type!!
        fun newInstance(title: String, items: List<String>): GalleryFragment = parcelableArgumentNewInstance(GalleryFragment::class.java, items, type, title)
    }

    override fun onBindView(holder: RecyclerView.ViewHolder, view: View, item: String) {
        view.imageView(R.id.image).picasso(item + "&width=400&height=400", placeholder = R.drawable.placeholder)
    }

    /**
     * Empty because the list comes only from the arguments.
     */
    override fun reloadContent() {
    }
}
