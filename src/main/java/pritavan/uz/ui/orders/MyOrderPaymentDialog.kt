/*
 * Bottom-sheet dialog where the user enters an amount to pay for an order passed in its arguments.
 * show builds the fragment with the order as its argument. setupDialog inflates the layout, and
 * onActivityCreated then fills in the amount from paymentAmount, or from remainAmount when that is
 * empty. The positive button asks for confirmation in a warning dialog. On yes, it opens the
 * payment screen with the order id and the amount with its spaces removed, then closes the sheet.
 */
package pritavan.uz.ui.orders

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import pritavan.uz.R
import pritavan.uz.common.MyLayoutInflater
import pritavan.uz.common.homeActivity
import pritavan.uz.common.id
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.dialog
import pritavan.uz.ui.MyOrder
import pritavan.uz.ui.orders.watcher.AmountTextWatcher
import pritavan.uz.util.NumberFormatter

class MyOrderPaymentDialog : BottomSheetDialogFragment() {
    var rootView: View? = null
    /**
     * Read once, on first use; the !! throws if no MyOrder argument was stored.
     */
    val order: MyOrder by lazy { parcelableArgument(MyOrder::class.java)!! }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(context!!)
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog?, style: Int) {
        super.setupDialog(dialog, style)
        // onActivityCreated uses rootView!!, so it relies on setupDialog having set it first.
        rootView = MyLayoutInflater.inflate(R.layout.r_order_payment_dialog)
        dialog?.setContentView(rootView!!)

        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (rootView!!.parent as View).setBackgroundColor(Color.TRANSPARENT)

        // The watcher is attached before setText, so the filled-in amount also passes through it.
        rootView?.id<EditText>(R.id.et_amount)?.addTextChangedListener(AmountTextWatcher(rootView!!.id(R.id.et_amount)))
        // An order with no payment amount starts from its remaining amount; both are formatted
        // with ' ' as separator.
        if (TextUtils.isEmpty(order.paymentAmount)) {
            rootView?.id<EditText>(R.id.et_amount)?.setText(NumberFormatter.formatDecimal(' ', order.remainAmount))
        } else {
            rootView?.id<EditText>(R.id.et_amount)?.setText(NumberFormatter.formatDecimal(' ', order.paymentAmount))
        }
        rootView?.id<View>(R.id.tv_negative)?.setOnClickListener {
            dismiss()
        }
        rootView?.id<View>(R.id.tv_positive)?.setOnClickListener {
            dialog()
                    .title(R.string.warning)
                    .message(R.string.payment_amount_warning_message)
                    .positive(R.string.yes) {
                        val amount = rootView?.id<EditText>(R.id.et_amount)!!.text.toString()
                        // The spaces are removed from the field, so a value such as "1 500" is
                        // passed on as "1500".
                        homeActivity().addContent(MyOrderPaymentFragment.newInstance(order.order_id, amount.replace(" ", "")))
                        dismiss()
                    }.negative(R.string.no) {

                    }
                    .show(activity!!)
        }
    }

    companion object {
        fun show(activity: FragmentActivity, order: MyOrder) {
            // The order goes into the fragment's arguments, where the lazy order property reads it
            // back.
            parcelableArgumentNewInstance(MyOrderPaymentDialog::class.java, order, MyOrder::class.java).show(activity.supportFragmentManager, "payment-order-dialog")
        }
    }
}
