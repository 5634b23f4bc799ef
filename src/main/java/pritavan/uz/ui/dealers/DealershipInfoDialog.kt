/*
 * Shows a dealer's name, address and phone numbers in an alert dialog built from a Dealer passed
 * as a parcelable argument. Tapping the address opens a map app when the dealer has a location.
 * Tapping a phone opens the dialer. The phone list comes from a semicolon-separated string, and
 * each entry is trimmed only when it is shown.
 */
package pritavan.uz.ui.dealers

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import pritavan.uz.R
import pritavan.uz.common.MyAdapter
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.textView
import pritavan.uz.common.view
import pritavan.uz.ui.Dealer

class DealershipInfoDialog : DialogFragment() {
    private val dealer: Dealer by lazy { parcelableArgument(Dealer::class.java)!! }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = View.inflate(activity, R.layout.layout_dealership_info, null)

        view.textView(R.id.title_text).text = dealer.name
        view.textView(R.id.address_text).text = dealer.address
        view.view(R.id.address_text).setOnClickListener { openMap() }

        view.findViewById<RecyclerView>(R.id.phones_list).run {
            layoutManager = LinearLayoutManager(this@DealershipInfoDialog.context)
            // Removes the top gap of the first row and the bottom gap of the last row; every other
            // row gets small bottom padding.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = 0
                    }
                    if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
                        outRect.bottom = 0
                    } else {
                        outRect.bottom = this@DealershipInfoDialog.resources.getDimensionPixelSize(R.dimen.padding_common_small)
                    }
                }
            })
            // Example: "111; 222" splits into "111" and " 222". A null number string gives an
            // empty list.
            adapter = PhoneAdapter(activity!!).setItems(ArrayList(dealer.phone_number?.split(";") ?: listOf()))
                .setCommandClick { _, phone ->
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                }

        }
        view.findViewById<View>(R.id.close).setOnClickListener { dismiss() }

        return AlertDialog.Builder(activity!!).setView(view).create()
    }

    private fun openMap() {
        if (dealer.hasLocation()) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Uses a geo URI query of the coordinates with the encoded dealer name in brackets as
            // a label.
            intent.data =
                Uri.parse("geo:0,0?q=" + dealer.lat_lng + "(" + Uri.encode(dealer.name) + ")")
            // Starts the activity only when some app can handle the intent; otherwise the tap does
            // nothing.
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                activity!!.startActivity(intent)
            }
        }
    }


    class PhoneAdapter(context: Context) : MyAdapter<String>(context) {
        override fun getResourceId(): Int = R.layout.dealership_phone_item

        override fun onBindView(view: View, item: String) {
            view.textView(R.id.phone_text, item.trim())
        }
    }

    companion object {
        /**
         * Attaches the dealer as an argument and shows the dialog under the "dealer-info" tag.
         */
        fun show(activity: FragmentActivity, dealer: Dealer) = parcelableArgumentNewInstance(DealershipInfoDialog::class.java, dealer, Dealer::class.java).show(activity.supportFragmentManager, "dealer-info")
    }
}
