package pritavan.uz.ui.news

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.TextView

import pritavan.uz.R
import pritavan.uz.common.fragment.MoldListFragment
import pritavan.uz.common.launchUI
import pritavan.uz.common.uzavtoApi
import pritavan.uz.datasource.Api
import pritavan.uz.ui.News

class NewsFragment : MoldListFragment<News>(R.layout.r_news_item, R.string.news_title, R.layout.z_models_recycler_view) {

    private val news = ArrayList<News>()

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        setEmptyIcon(R.drawable.u_car_information_4_empty)
        setEmptyText(R.string.news_empty)
    }

    // Loads the page at pageNo; a failed request is passed to setItems as an empty page, so news
    // already loaded stays on screen.
    override fun reloadContent() {
        super.onRefresh()
        launchUI(
                call = uzavtoApi().getNews(data = mapOf("page_no" to pageNo.toString(), "filial_id" to Api.filial.filialId)),
                onSuccess = ::setItems,
                onFinally = { stopRefresh() }
        ) { setItems(emptyList()) }
    }

    // A pull to refresh or a new start loads from page 1 again, in place of the pages shown.
    override fun onRefresh() {
        pageNo = 1
        requestedPositions.clear()
        reloadContent()
    }

    /**
     * Each page is added to the news already shown, and page 1 replaces them. An empty or null page
     * is ignored, and the empty state appears only while nothing has loaded yet.
     */
    override fun setItems(news: List<News>?) {
        if(news != null && news.isNotEmpty()){
            if (pageNo == 1) this.news.clear()
            this.news.addAll(news)
            super.setItems(this.news)
        }else if(this.news.isEmpty() && (news == null || news.isEmpty())){
            super.setItems(listOf())
        }
    }

    override fun onBindView(viewHolder: RecyclerView.ViewHolder, view: View, item: News) {
        view.findViewById<TextView>(R.id.tv_title).text = item.title
        view.findViewById<TextView>(R.id.tv_description).text = Html.fromHtml(item.text)
        view.findViewById<TextView>(R.id.tv_date).text = item.created_on

        // Loading news items
        // While scrolling trying to fill up News items.
        if (news.last() == item && !requestedPositions.contains(viewHolder.adapterPosition)) {
            // Recording the position stops the last row, when it is bound again, from requesting
            // the same page twice.
            requestedPositions.add(viewHolder.adapterPosition)
            pageNo++
            reloadContent()
        }
    }

    private val requestedPositions = hashSetOf<Int>()
    /**
     * Sent as page_no, starting from page 1.
     */
    private var pageNo: Int = 1

    companion object {
        fun newInstance() = NewsFragment()
    }
}
