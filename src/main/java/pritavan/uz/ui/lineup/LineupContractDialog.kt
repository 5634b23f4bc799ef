/*
 * Offers three actions for one order: get a contract with an electronic signature, get a contract
 * through a dealer, or save a draft. Both contract paths run in this order: save the order,
 * request a contract, make sure it is generated, then either open the signing screen or show a
 * success message and go to the order. Saving needs a logged-in user, and some legal-entity users
 * are sent to their profile first. Each network step runs through launchUIWithProgress, and any
 * failure is shown with alertError and stops the chain.
 */
package pritavan.uz.ui.lineup

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.view.View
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
import pritavan.uz.dialog
import pritavan.uz.ui.Order
import pritavan.uz.ui.auth.LoginFragment
import pritavan.uz.ui.auth.UserProfileFragment
import pritavan.uz.ui.eimzo.EIMZOFragment
import pritavan.uz.ui.orders.MyOrderFragment

class LineupContractDialog : DialogFragment() {

    companion object {
        const val TAG = "model-get-contract-dialog"

        /**
         * The order travels as a parcelable argument that `order` reads back later. The dialog is
         * added under TAG so that isVisible can find it.
         */
        fun show(activity: FragmentActivity, order: Order) {
            parcelableArgumentNewInstance(LineupContractDialog::class.java, order, Order::class.java).show(activity.supportFragmentManager, TAG)
        }

        /**
         * True while any fragment with this tag is registered, so callers can avoid stacking a
         * second dialog.
         */
        fun isVisible(activity: FragmentActivity): Boolean = activity.supportFragmentManager.findFragmentByTag(TAG) != null
    }

    // Id of the order already saved from this dialog, if any
    internal var firstOrderId: String? = null

    /**
     * Fails with an exception if the dialog was built without an Order argument, so create it
     * through show.
     */
    internal val order: Order by lazy { parcelableArgument(Order::class.java)!! }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val v = View.inflate(activity!!, R.layout.r_model_contract_dialog, null)
        val dialog = AlertDialog.Builder(activity!!).setView(v).create()
        // A transparent window lets the inflated layout's own background replace the default
        // dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        v.id<View>(R.id.btn_get_contract_esp).setOnClickListener {
            // Requests the contract, then opens the signing screen for the same order id.
            val call: (String) -> Unit = { orderId -> requestContract(orderId) { openEIMZO(orderId) } }

            // The first tap saves the order and keeps its id. Later taps reuse that id, so a retry
            // after a failed contract step does not save the order again.
            if (firstOrderId.isNullOrEmpty()) {
                saveOrder(order) { orderId ->
                    firstOrderId = orderId
                    call(orderId)
                }
            } else {
                call(firstOrderId!!)
            }
        }

        v.id<View>(R.id.btn_get_contract_dealer).setOnClickListener {
            // Same chain as the signature button, but it ends in the success message instead of
            // signing.
            val call: (String) -> Unit = { orderId -> requestContract(orderId) { success(orderId, true) } }

            if (firstOrderId.isNullOrEmpty()) {
                saveOrder(order) { orderId ->
                    firstOrderId = orderId
                    call(orderId)
                }
            } else {
                call(firstOrderId!!)
            }
        }

        v.id<View>(R.id.btn_save_draft).setOnClickListener {
            // Saves and goes straight to the draft confirmation without requesting a contract.
            saveOrder(order) { orderId -> success(orderId, false) }
        }
        return dialog
    }

    internal fun openEIMZO(orderId: String) {
        // Reloads the order list to find the full record for orderId, because EIMZOFragment is
        // built from that record. If no record matches, nothing happens and the dialog stays open.
        launchUIWithProgress(call = uzavtoApi().loadOrders(),
                onSuccess = { items ->
                    val item = items?.firstOrNull { it.order_id == orderId }
                    if (item != null) {
                        homeActivity().addContent(EIMZOFragment.newInstance(item))
                        dismiss()
                    }
                },
                onError = { e ->
                    alertError(activity!!, e)
                })
    }

    fun success(orderId: String, withContract: Boolean) {
        // Both messages confirm the save. withContract only picks which text is shown.
        dialog().message(getString(if (withContract) R.string.lineup_success_get_contract else R.string.lineup_success_draft_order))
                .positive(R.string.ok, {})
                .show(activity!!)
        // Replaces the current screen with the saved order, so the user lands on it after the
        // message.
        homeActivity().replaceContent(MyOrderFragment.newInstance(orderId))
        dismiss()
    }

    /**
     * The callback runs only when the server returns a non-null result. A null result ends the
     * flow silently.
     */
    internal fun saveOrder(order: Order, callback: (String) -> Unit) {
        if (Api.isAuth()) {
            // A legal-entity user for whom legalEmptyCheck returns true is sent to the profile
            // screen, and no order is saved.
            if (Api.user != null && Api.user!!.isLegal() && Api.user!!.legalEmptyCheck()) {
                homeActivity().addContent(UserProfileFragment.newInstance())
                dismiss()
                return
            }

            launchUIWithProgress(call = uzavtoApi().orderSave(order = order),
                    onSuccess = { result ->
                        if (result != null) callback(result.order_id)
                    },
                    onError = { e ->
                        alertError(activity!!, e)
                    })
        } else {
            // When not logged in, a non-cancelable warning offers login or cancel. Either choice
            // closes this dialog, so the callback never runs.
            dialog()
                    .title(R.string.warning)
                    .cancelable(false)
                    .message(R.string.you_not_auth)
                    .positive(R.string.auth, {
                        homeActivity().addContent(LoginFragment.newInstance())
                        dismiss()
                    })
                    .negative(R.string.cancel, {
                        dismiss()
                    })
                    .show(activity!!)
        }
    }

    /**
     * With a contract code, asks the server to generate that contract. Without one, first looks up
     * the order to learn its state.
     */
    private fun generate(orderId: String, contractCode: String? = null, callback: () -> Unit) {
        if (!contractCode.isNullOrEmpty()) {
            launchUIWithProgress(call = uzavtoApi().generate(contract_code = contractCode!!),
                    onSuccess = {
                        callback()
                    },
                    onError = { e ->
                        alertError(activity!!, e)
                    })
        } else {
            launchUIWithProgress(call = uzavtoApi().loadOrders(),
                    onSuccess = { items ->
                        val item = items?.firstOrNull { it.order_id == orderId }
                        if (item != null && item.contractGenerated != "Y" && !item.contractCode.isNullOrEmpty()) {
                            // The code is non-empty here, so the nested call takes the first
                            // branch and recurses no further.
                            generate(orderId, item.contractCode, callback)
                        } else if (item != null) {
                            if (item.contractGenerated == "Y") {
                                callback()
                            } else {
                                Toast.makeText(activity!!, R.string.order_cannot_create_contract, Toast.LENGTH_SHORT).show()
                                homeActivity().replaceContent(MyOrderFragment.newInstance(item.order_id))
                                dismiss()
                            }
                        }
                    },
                    onError = { e ->
                        alertError(activity!!, e)
                    })
        }

    }

    internal fun requestContract(orderId: String, callback: () -> Unit) {
        // On success this always calls generate without a code, so the order's current contract
        // state is read back from the server.
        launchUIWithProgress(call = uzavtoApi().contract(body = mapOf(Pair("order_id", orderId))),
                onSuccess = {
                    generate(orderId, null, callback)
                },
                onError = { e ->
                    alertError(activity!!, e)
                })

    }
}
