/*
 * Cancels one order from a bottom sheet, asking for an SMS code first when the account requires
 * it. After setup the sheet fetches the account model, and confirmCancel picks the path from it.
 * If confirmation is required and the code field is still hidden, checkSmsCode asks the server how
 * many seconds the current code has left. Zero seconds triggers sendSmsCode, which checks again. A
 * positive count starts the countdown and shows the code field, whose button calls confirmCancel
 * again, now sending the cancel request. The timer is the only state kept across these calls, and
 * onStop cancels it.
 */
package pritavan.uz.ui.orders

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.common.MyLayoutInflater
import pritavan.uz.common.gone
import pritavan.uz.common.homeActivity
import pritavan.uz.common.id
import pritavan.uz.common.launchUIWithProgress
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.textView
import pritavan.uz.common.uzavtoApi
import pritavan.uz.common.view
import pritavan.uz.common.visible
import pritavan.uz.datasource.Api
import pritavan.uz.ui.AccountModel
import pritavan.uz.ui.MyOrder
import pritavan.uz.ui.SmsConfirmCode

class MyOrderCancelDialog() : BottomSheetDialogFragment() {

    /**
     * Read lazily from the argument that show stores; the !! throws if the dialog was created
     * without an order.
     */
    val order: MyOrder by lazy { parcelableArgument(MyOrder::class.java)!! }
    var rootView: View? = null
    /**
     * Stays null until loadAccountModel succeeds; confirmCancel treats null as "fetch first, then
     * retry".
     */
    private var accountModel: AccountModel? = null
    /**
     * Holds at most one countdown, because startTimer cancels the previous one before replacing
     * it.
     */
    private var timer: CountDownTimer? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(context!!)
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog?, style: Int) {
        super.setupDialog(dialog, style)
        // rootView is built here, before onActivityCreated dereferences it with !!.
        rootView = MyLayoutInflater.inflate(R.layout.r_cancel_order_dialog)
        dialog?.setContentView(rootView)
        (dialog?.window)?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (rootView!!.parent as View).setBackgroundColor(Color.TRANSPARENT)
        rootView?.id<View>(R.id.tv_negative)?.setOnClickListener { dismiss() }
        rootView?.id<View>(R.id.tv_positive)?.setOnClickListener { confirmCancel() }
        rootView!!.visible(R.id.tv_negative)
        rootView!!.visible(R.id.tv_positive)
        rootView!!.gone(R.id.tv_send_sms_code)
        rootView!!.gone(R.id.tv_resent_sms_code)

        loadAccountModel()
    }

    /**
     * callAnswer is true only when confirmCancel triggered the load, so the cancel attempt resumes
     * once the model arrives; a failed load only shows an error.
     */
    private fun loadAccountModel(callAnswer: Boolean = false) {
        launchUIWithProgress(true, uzavtoApi()
                .accountModel(data = mapOf("filial_id" to Api.filial.filialId)), {
            accountModel = it
            if (callAnswer) {
                confirmCancel()
            }
        }) { alertError(activity!!, it) }
    }

    fun confirmCancel() {

        if (accountModel == null) {
            loadAccountModel(true)
            return
        }

        // Cancellation needs SMS confirmation first when the account requires it
        val call = if (rootView!!.id<View>(R.id.et_sms_code).visibility == View.GONE && "Y" == accountModel!!.order_confirm_avail) {
            checkSmsCode()
            return
        } else {
            val code = rootView!!.textView(R.id.et_sms_code).text.toString()
            val reason = rootView!!.textView(R.id.et_note).text.toString()

            // Only this branch gives call a value, because the SMS branch returns early;
            // confirm_code is the field's current text, which may be empty.
            uzavtoApi().cancelOrder(data = mapOf(
                    "cancelled_note" to reason,
                    "order_id" to order.order_id,
                    "confirm_code" to code))
        }


        launchUIWithProgress(true, call, {
            homeActivity().replaceContent(MyOrderFragment.newInstance(order.order_id))
            dismiss()
        }) { alertError(activity!!, it) }
    }

    private fun checkSmsCode() {
        launchUIWithProgress(true, uzavtoApi()
                .checkConfirmCode(body = SmsConfirmCode(order.order_id, "C")), {
            // An empty reply counts as 0, and non-numeric text makes parseInt throw. For example,
            // "90" starts a 1:30 countdown, while "0" requests a new code and checks again.
            val secondsLeft = if (TextUtils.isEmpty(it)) 0 else Integer.parseInt(it)
            if (secondsLeft <= 0) {
                sendSmsCode()
            } else {
                startTimer(secondsLeft)
                rootView!!.visible(R.id.et_sms_code)
                rootView!!.visible(R.id.tv_send_sms_code)
                rootView!!.gone(R.id.tv_negative)
                rootView!!.gone(R.id.tv_positive)
                // The field is now visible, so this re-entry into confirmCancel skips the SMS
                // branch and sends the cancellation.
                rootView!!.view(R.id.tv_send_sms_code).setOnClickListener { confirmCancel() }
            }
        }) { alertError(activity!!, it) }
    }


    fun sendSmsCode() {
        launchUIWithProgress(true, uzavtoApi()
                .smsSender(body = SmsConfirmCode(order.order_id, "C")), {
            // Checking again after sending lets the server's fresh remaining time start the
            // countdown.
            checkSmsCode()
        }) { alertError(activity!!, it) }
    }

    fun startTimer(seconds: Int) {

        rootView!!.id<View>(R.id.tv_resent_sms_code).gone()
        // onFinish hid the countdown; a resent code counts down again.
        rootView!!.id<View>(R.id.tv_sms_activation_message).visible()

        timer?.cancel()
        // Multiplying by 1000L keeps the total in Long, so large second counts don't overflow Int;
        // onTick fires once per second.
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 125000 ms gives sec 125, minutes 2, secondsPart 5, shown as "2:05".
                val sec = millisUntilFinished / 1000
                val minutes = sec / 60
                val secondsPart = sec % 60

                // m:ss with zero-padded seconds
                val msg = getString(R.string.order_sms_activation_message,
                        "$minutes:" + ("0$secondsPart").substring(("0$secondsPart").length - 2))
                rootView!!.textView(R.id.tv_sms_activation_message).text = msg

            }

            override fun onFinish() {
                // After expiry only the resend button remains; a successful resend checks again,
                // which restarts the countdown through startTimer.
                rootView!!.id<View>(R.id.tv_resent_sms_code).visible()
                rootView!!.id<View>(R.id.tv_send_sms_code).gone()
                rootView!!.id<View>(R.id.tv_sms_activation_message).gone()
                rootView!!.id<View>(R.id.tv_resent_sms_code).setOnClickListener { sendSmsCode() }
            }
        }
        timer?.start()
    }

    /**
     * Stops ticks and onFinish from touching rootView after the sheet has stopped.
     */
    override fun onStop() {
        super.onStop()
        timer?.cancel()
        timer = null
    }

    companion object {
        fun show(activity: FragmentActivity, order: MyOrder) {
            // The order becomes the fragment argument that the lazy order property reads back.
            parcelableArgumentNewInstance(MyOrderCancelDialog::class.java, order, MyOrder::class.java)
                    .show(activity.supportFragmentManager, "cancel-order-dialog")
        }
    }
}
