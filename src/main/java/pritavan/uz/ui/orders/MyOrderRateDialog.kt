/*
 * Shows a dialog for rating an order and adding a note, prefilled when the order already has
 * feedback. show() passes the MyOrder in as the fragment argument, and onCreateDialog builds the
 * view and wires its two buttons. saveFeedback sends the rating to the API and, on success,
 * replaces the home content with that order's screen and closes the dialog.
 */
package pritavan.uz.ui.orders

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.common.homeActivity
import pritavan.uz.common.id
import pritavan.uz.common.launchUIWithProgress
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.uzavtoApi
import pritavan.uz.datasource.Api
import pritavan.uz.ui.MyOrder

class MyOrderRateDialog : DialogFragment() {
    private val order by lazy { parcelableArgument(MyOrder::class.java)!! }

    companion object {
        fun show(activity: FragmentActivity, order: MyOrder) {
            parcelableArgumentNewInstance(MyOrderRateDialog::class.java, order, MyOrder::class.java)
                    .show(activity.supportFragmentManager, "rate-order")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val v = View.inflate(activity!!, R.layout.r_order_rate, null)
        val dialog = AlertDialog.Builder(activity!!).setView(v).create()

        // The button reads send when the order has no rating yet and change when one exists; a
        // null rating counts as empty.
        v.id<TextView>(R.id.tv_send).setText(if (TextUtils.isEmpty(order.feedbackRate ?: "")) R.string.send else R.string.change)

        if (!order.feedbackRate.isNullOrEmpty()) {
            v.findViewById<EditText>(R.id.et_note).setText(order.feedbackNote ?: "")
            // The stored rating is parsed as a number, so "4" sets four stars.
            v.findViewById<RatingBar>(R.id.rate_bar).rating = order.feedbackRate!!.toFloat()
        }

        // Makes the window background transparent so only the inflated layout's own background
        // shows.
        dialog.window.setBackgroundDrawableResource(android.R.color.transparent)
        v.id<View>(R.id.tv_send).setOnClickListener { saveFeedback(v) }
        v.id<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        return dialog
    }

    private fun saveFeedback(v: View) {
        val note = v.findViewById<EditText>(R.id.et_note).text.toString()
        // The rating is truncated to a whole number before sending, e.g. 3.5 becomes "3".
        val rate = v.findViewById<RatingBar>(R.id.rate_bar).rating.toInt().toString()

        val params = mapOf("filial_id" to Api.filial.filialId,
                "order_id" to order.order_id, "feedback_note" to note, "feedback_rate" to rate)
        // The request runs with a progress indicator, and after thanking the user the order screen
        // is reopened by its id.
        launchUIWithProgress(call = uzavtoApi().saveFeedback(data = params),
                onSuccess = {
                    Toast.makeText(activity, R.string.order_thank_feedback,
                            Toast.LENGTH_SHORT).show()
                    homeActivity().replaceContent(
                            MyOrderFragment.newInstance(order.order_id))
                    dismiss()
                },
                onError = { alertError(activity!!, it) }
        )
    }
}
