/*
 * Shows the details of one order and wires its actions to the order's state. The order is read
 * once from the fragment arguments, and onActivityCreated fills the whole layout from it. Most
 * blocks are hidden first and shown only when a condition holds. Taps lead to dialogs, gallery and
 * signing screens, a cached contract PDF, or server calls through launchUI or
 * launchUIWithProgress. Generating, requesting or deleting a contract or order ends by replacing
 * the screen with MyOrderFragment, so the next view is built from fresh data rather than this copy
 * of the order.
 */
package pritavan.uz.ui.orders

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.widget.CardView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.Toast

import java.io.File
import java.math.BigDecimal

import uz.mold.job.JobApi
import uz.mold.job.ShortJob

import pritavan.uz.AvtoApp
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.dialog
import pritavan.uz.common.fragment.MoldFragment
import pritavan.uz.ui.MyOrder
import pritavan.uz.ui.VerifySign
import pritavan.uz.ui.eimzo.EIMZOFragment
import pritavan.uz.ui.gallery.GalleryFragment
import pritavan.uz.util.DateUtil
import pritavan.uz.util.NumberFormatter
import pritavan.uz.util.Util
import pritavan.uz.widget.ColorCircleView
import pritavan.uz.common.uzavtoApi
import pritavan.uz.common.homeActivity
import pritavan.uz.common.gone
import pritavan.uz.common.visible
import pritavan.uz.common.id
import pritavan.uz.common.view
import pritavan.uz.common.textView
import pritavan.uz.common.imageView
import pritavan.uz.common.getColor
import pritavan.uz.common.getDrawable
import pritavan.uz.common.imageViewer
import pritavan.uz.common.launchUI
import pritavan.uz.common.launchUIWithProgress
import pritavan.uz.common.parcelableArgument
import pritavan.uz.common.parcelableArgumentNewInstance
import pritavan.uz.common.picasso

class MyOrderDetailFragment : MoldFragment("", R.layout.r_order_detail) {
	
	/**
	 * Read on first access; the !! makes any use crash if the fragment was not built through
	 * newInstance, because then there is no order argument.
	 */
	private val order by lazy { parcelableArgument(MyOrder::class.java)!! }
	
	companion object {
		/**
		 * Stores the order as the argument and builds the title from its order_id.
		 */
		fun newInstance(
			order: MyOrder
		): MyOrderDetailFragment = parcelableArgumentNewInstance(MyOrderDetailFragment::class.java, order, MyOrder::class.java, AvtoApp.getInstance().getString(R.string.title_order_id, order.order_id))
	}
	
	/**
	 * Left empty, so this screen never refreshes itself; it always shows the order it was created
	 * with.
	 */
	override fun reloadContent() {
	
	}
	
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// The draft check comes first, so a draft order gets the delete menu even when canCancel
		// is also true; the cancel dialog is only for non-drafts, and an order that is neither
		// gets no menu.
		if (order.isDraft()) {
			addMenu(R.drawable.u_delete_white) {
				dialog().title(R.string.warning).message(R.string.order_delete_order_message).positive(R.string.order_yes_delete) { deleteOrder() }.negative(R.string.order_no_cancel) {}.show(activity!!)
			}
		} else if (order.canCancel()) {
			addMenu(R.drawable.u_delete_white) {
				MyOrderCancelDialog.show(activity!!, order)
			}
		}

		view!!.id<View>(R.id.interior_button).setOnClickListener {
			val title = getString(R.string.lineup_interior, order.model_name)
			homeActivity().addContent(GalleryFragment.newInstance(title, order.mapInterior()))
		}

		view!!.id<View>(R.id.exterior_button).setOnClickListener {
			val title = getString(R.string.lineup_exterior, order.model_name)
			homeActivity().addContent(GalleryFragment.newInstance(title, order.mapExterior()))
		}

		if (order.interior.isEmpty()) {
			view!!.gone(R.id.interior_button)
		}

		if (order.exterior.isEmpty()) {
			view!!.gone(R.id.exterior_button)
		}

		// The whole gallery row is hidden only when both lists are empty; otherwise just the empty
		// side's button is hidden.
		if (order.interior.isEmpty() && order.exterior.isEmpty()) {
			view!!.gone(R.id.ll_gallery)
		}

		// The viewer gets the plain image URL, while the thumbnail adds size parameters.
		val imageViewer = imageViewer(arrayListOf(order.image()))
		val imageUrl = order.image() + "&width=600&height=600"
		// If the URL does not start with "http", Picasso is given an empty string; for example,
		// "abc" becomes "abc&width=600&height=600" and is replaced by "".
		view!!.id<ImageView>(R.id.image).picasso(if (!imageUrl.startsWith("http")) "" else imageUrl)
		view!!.id<ImageView>(R.id.image).setOnClickListener {
			imageViewer.show()
		}

		var orderNo = "№" + order.queueNo
		// A null or empty queueNo is replaced by the placeholder text, so the "№null" built above
		// is never shown.
		if (TextUtils.isEmpty(order.queueNo)) {
			orderNo = getString(R.string.order_queue_no_empty)
		}

		val orderPrice = getString(R.string.order_price_format, NumberFormatter.formatDecimal(' ', order.price))
		view!!.textView(R.id.tv_dealer).text = order.dealerName
		view!!.textView(R.id.tv_order_date).text = order.orderDate
		view!!.textView(R.id.tv_order_no).text = orderNo
		view!!.textView(R.id.tv_vin_code).text = if (TextUtils.isEmpty(order.vin)) getString(R.string.unknown) else order.vin
		view!!.textView(R.id.tv_order_price).text = if (TextUtils.isEmpty(order.price)) getString(R.string.unknown) else orderPrice
		view!!.textView(R.id.tv_order_code).text = if (TextUtils.isEmpty(order.code)) getString(R.string.unknown) else order.code
		view!!.textView(R.id.tv_order_contract_code).text = if (TextUtils.isEmpty(order.contractCode)) getString(R.string.unknown) else order.contractCode
		view!!.textView(R.id.tv_order_no).text = orderNo
		view!!.textView(R.id.tv_model).text = order.model_name
		view!!.textView(R.id.tv_modification).text = order.modification.name
		view!!.textView(R.id.tv_color_name).text = order.color.name
		view!!.id<ColorCircleView>(R.id.ccv_color).setFill(order.color.hexToColor())
		// These three start hidden; the blocks below show them only when a rating or expected date
		// exists.
		view!!.gone(R.id.cv_plan)
		view!!.gone(R.id.tv_rate_dealer)
		view!!.gone(R.id.fl_rating_bar)

		if (!TextUtils.isEmpty(order.feedbackRate)) {
			view!!.visible(R.id.tv_rate_dealer)
			view!!.visible(R.id.fl_rating_bar)
			view!!.id<RatingBar>(R.id.rb_rate_dealer).rating = order.feedbackRate!!.toFloat()

			// Tapping an existing rating opens the rate dialog again.
			view!!.view(R.id.fl_rating_bar).setOnClickListener {
				MyOrderRateDialog.show(activity!!, order)
			}
		}
		
		// The expected date is parsed and shown as its month name and year.
		if (order.expectDate != null && !TextUtils.isEmpty(order.expectDate)) {
			val expectDate = DateUtil.parse(order.expectDate)
			view!!.textView(R.id.tv_message_plan).text = getString(R.string.order_message_plan, DateUtil.getMonthName(expectDate), DateUtil.getYear(expectDate))
			view!!.visible(R.id.cv_plan)
		}
		
		order.modification.let {
			view!!.textView(R.id.fuel_consumption_text).text = it.fuel_consumption
			view!!.textView(R.id.fuel_consumption_text).text = it.fuel_consumption
			view!!.textView(R.id.acceleration_text).text = it.acceleration
			view!!.textView(R.id.transmission_text).text = it.transmission
			view!!.textView(R.id.power_text).text = it.horsepower
		}

		// Offered only while the order can be cancelled, has a contract code and is not yet
		// generated. On success, the screen is replaced so the new contract state is read from the
		// server.
		if (order.canCancel() && !TextUtils.isEmpty(order.contractCode) && "Y" != order.contractGenerated) {
			view!!.visible(R.id.v_generate_contract)
			view!!.visible(R.id.tv_generate_contract)
			view!!.view(R.id.tv_generate_contract).setOnClickListener {
				generate(order.contractCode) {
					dialog().message(R.string.lineup_success_get_contract).positive(R.string.ok) {}.show(activity!!)
					homeActivity().replaceContent(MyOrderFragment.newInstance(order.order_id))
				}
			}
		}

		// Shown only for a cancellable order that is not in history and has at least one of the
		// two amounts.
		if (order.canCancel() && (!TextUtils.isEmpty(order.paidAmount) || !TextUtils.isEmpty(order.remainAmount)) && !order.isHistory()) {
			view!!.visible(R.id.ll_order_paid)
			val formatPaid = NumberFormatter.formatDecimal(' ', order.paidAmount) + " " + getString(R.string.sum)
			val formatRemaining = NumberFormatter.formatDecimal(' ', order.remainAmount) + " " + getString(R.string.sum)

			view!!.textView(R.id.tv_paid).text = formatPaid
			view!!.textView(R.id.tv_remains).text = formatRemaining

			if (!TextUtils.isEmpty(order.remainAmount)) {
				try {
					// compareTo is used instead of equals so that "0.00" also counts as zero. For
					// example, "1500" shows the payment and delivery steps, while "0.00" keeps
					// them hidden. An amount that cannot be parsed only prints the stack trace.
					if (BigDecimal(order.remainAmount).compareTo(BigDecimal.ZERO) != 0) {
						view!!.visible(R.id.v_payment)
						view!!.visible(R.id.v_deliver)
						view!!.visible(R.id.tv_payment)
						view!!.visible(R.id.tv_deliver_to_you)

						view!!.id<View>(R.id.tv_payment).setOnClickListener {
							MyOrderPaymentDialog.show(activity!!, order)
						}
					}
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		}

		// The sign and request steps start hidden, and each is shown only by its own condition
		// below.
		view!!.view(R.id.v_sign_contract).gone()
		view!!.view(R.id.tv_sign_contract).gone()
		view!!.view(R.id.v_request_contract).gone()
		view!!.view(R.id.tv_request_contract).gone()

		// A generated contract can be opened from both the button and the contract code row.
		if (order.canCancel() && !TextUtils.isEmpty(order.contractCode) && "Y" == order.contractGenerated) {
			view!!.id<View>(R.id.tv_open_contract).visible()
			view!!.id<View>(R.id.iv_contract_icon).visible()
			view!!.id<View>(R.id.tv_open_contract).setOnClickListener {
				showContract()
			}
			view!!.id<View>(R.id.ll_contract_code).setOnClickListener {
				showContract()
			}
		} else {
			view!!.id<View>(R.id.iv_contract_icon).gone()
		}

		// Signing is offered when the contract is generated but not yet approved, and it opens the
		// signing screen for this order.
		if (order.canCancel() && "Y" != order.contractApproved && !TextUtils.isEmpty(order.contractCode) && "Y" == order.contractGenerated) {
			view!!.view(R.id.v_sign_contract).visible()
			view!!.view(R.id.tv_sign_contract).visible()
			view!!.view(R.id.tv_sign_contract).setOnClickListener {
				homeActivity().addContent(EIMZOFragment.newInstance(order))
			}
		}

		// Only a cancellable draft can ask for a contract; afterwards, generate reloads the order
		// to finish the contract.
		if (order.canCancel() && order.isDraft()) {
			view!!.view(R.id.v_request_contract).visible()
			view!!.view(R.id.tv_request_contract).visible()
			view!!.view(R.id.tv_request_contract).setOnClickListener {
				requestContract(order.order_id) {
					dialog().message(R.string.lineup_success_get_contract).positive(R.string.ok) {}.show(activity!!)
					homeActivity().replaceContent(MyOrderFragment.newInstance(order.order_id))
				}
			}
		}

		view!!.view(R.id.ll_hint).gone()

		// If there is no hint to show, a cancel note is shown instead, in the primary color. The
		// hint is red for "alert-warning" and green for any other class.
		if (order.canCancel() and !TextUtils.isEmpty(order.hint)) {
			view!!.view(R.id.ll_hint).visible()
			view!!.view(R.id.v_bottom_padding).visible()
			view!!.textView(R.id.tv_message_hint, order.hint!!)
			view!!.id<CardView>(R.id.cv_hint).setCardBackgroundColor(getColor(if ("alert-warning" == order.hint_class) R.color.colorRed else R.color.colorGreen))
		} else if (!TextUtils.isEmpty(order.cancelNote)) {
			view!!.view(R.id.ll_hint).visible()
			view!!.view(R.id.v_bottom_padding).visible()
			view!!.textView(R.id.tv_message_hint, order.cancelNote!!)
			view!!.id<CardView>(R.id.cv_hint).setCardBackgroundColor(getColor(R.color.colorPrimary))
		}

		// Each call starts hidden and fills its block only after the signature is loaded.
		showSignVerify(signType = "S", view = view!!.view(R.id.ll_verify_sign_s))
		showSignVerify(signType = "B", view = view!!.view(R.id.ll_verify_sign_b))

		// An archived order without a rating opens the rate dialog every time this screen is
		// created.
		if (order.isArchived() && TextUtils.isEmpty(order.feedbackRate?: "")) {
			MyOrderRateDialog.show(activity!!, order)
		}
	}

	/**
	 * The PDF is cached at filesDir/contracts/<contractCode>.pdf. If it is missing, it is
	 * downloaded in a background job, and then this method is called again, finds the file and
	 * opens it.
	 */
	private fun showContract() {
		val dir = File(AvtoApp.getInstance().filesDir, "/contracts")
		if (!dir.exists()) {
			dir.mkdirs()
		}

		val file = File(dir, order.contractCode + ".pdf")

		if (file.exists()) {
			// After a download, the fragment may already be detached, so the viewer is opened only
			// while it is added.
			if (isAdded) {
				val uri: Uri = FileProvider.getUriForFile(activity!!, activity!!.applicationContext.packageName + ".file_provider", file)
				val intent = Intent(Intent.ACTION_VIEW)
				intent.setDataAndType(uri, "application/pdf")
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
				// If no installed app can show a PDF, the tap does nothing.
				if (intent.resolveActivity(activity!!.packageManager) != null) {
					activity!!.startActivity(intent)
				}
			}
		} else {
			ProgressDialog(activity!!).also {
				it.setMessage(getString(R.string.please_wait))
				it.setIndeterminateDrawable(getDrawable(R.drawable.ravon_loader_blue))
				it.setCancelable(true)
			}.also { progressDialog ->

				progressDialog.show()

				// Download the contract file, then open it
				JobApi.execute(object : ShortJob<Void> {

					override fun execute(): Void? {
						Util.downloadContract(order.contractCode, file)
						return null
					}

				}).done {
					showContract()
				}.fail { exception ->
					if (isAdded) {
						alertError(activity!!, exception)
					}
				}.always { _, _, _ ->
					progressDialog.dismiss()
				}
			}
		}
	}

	/**
	 * "S" needs dealerApproved and "B" needs contractApproved to be "Y", and both need a contract
	 * code. The first call, without verify, starts the request; the success callback calls back
	 * with the result, which fills the block.
	 */
	private fun showSignVerify(verify: VerifySign? = null, signType: String, view: View) {
		if (!TextUtils.isEmpty(order.contractCode) && ("S" != signType || "Y" == order.dealerApproved) && ("B" != signType || "Y" == order.contractApproved)) {
			// Loads the signature and calls back into this method with the result
			launchUI(verify == null, uzavtoApi().verifySign(contract_code = order.contractCode!!, sign_type = signType), onSuccess = { verify ->
				showSignVerify(verify, signType, view)
			})

			view.visibility = View.GONE
			if (verify == null) return
			view.visibility = View.VISIBLE
			// Only the first signer is shown. Its certificate is matched by serial number, and if
			// there is no match, every field falls back to the unknown text through findInfo.
			val signer = verify.pkcs7Info.signers[0]
			val certificate = signer.certificate.find { it.serialNumber == (signer.signerId?.subjectSerialNumber?: "") }
			view.textView(R.id.tv_sign_title).text = getString(if ( "S" == signType )R.string.order_sign_dealer else R.string.order_sign_seller)
			// The name comes from the subject's CN, while the organization, location and email
			// come from the issuer's O, L and E.
			view.textView(R.id.tv_name_sign).text = findInfo(certificate?.subjectName?: "", "CN")
			view.textView(R.id.tv_date_sign).text = signer.signingTime
			view.textView(R.id.tv_name_organization).text = findInfo(certificate?.issuerName?: "", "O")
			view.textView(R.id.tv_location_organization).text = findInfo(certificate?.issuerName?: "", "L")
			view.textView(R.id.tv_email_organization).text = findInfo(certificate?.issuerName?: "", "E")
			// The server's hash of the contract is compared with the document in the signature:
			// equal values show the confirmed icon, and anything else shows the error icon.
			launchUI(call = uzavtoApi().contractHash(contract_code = order.contractCode!!), onError = { alertError(activity!!, it) }, onSuccess = {
				view.imageView(R.id.iv_status).setImageResource(if (it!!.digestHexB64 == verify.pkcs7Info.documentBase64) R.drawable.u_done_confirm else R.drawable.u_done_error)
			})
		}
	}

	private fun findInfo(distinguishedName: String, key: String): String {
		// Takes the first comma-separated part starting with the key and "=" and drops both, e.g.
		// "CN=A B, OU=Y, O=X" with "O" gives "X". An empty input finds nothing and gives the
		// unknown text.
		return distinguishedName.split(",").map(String::trim).find { it.startsWith("$key=") }?.substring(key.length + 1)?: getString(R.string.unknown)
	}

	fun generate(contractCode: String? = null, callback: () -> Unit) {
		if (!TextUtils.isEmpty(contractCode)) {
			// With a code, the server generates the contract and the callback runs on success.
			launchUIWithProgress(call = uzavtoApi().generate(contract_code = contractCode!!), onSuccess = { callback() }, onError = { alertError(activity!!, it) })
		} else {
			// Without a code, the orders are reloaded to read this order's current contract code
			// and state. If it is not yet generated, this method is called again with that code;
			// if it is, the callback runs directly; with no code yet, it cannot be created.
			val orderId = order.order_id

			// If this order is missing from the reloaded list, neither branch runs, so there is no
			// callback, message or navigation.
			launchUIWithProgress(call = uzavtoApi().loadOrders(), onSuccess = { orders ->
				val order = orders?.find { it.order_id == orderId }
				if (order != null && "Y" != order.contractGenerated && !TextUtils.isEmpty(order.contractCode)) generate(order.contractCode, callback)
				else if (order != null) {
					if ("Y" == order.contractGenerated) callback()
					else {
						Toast.makeText(activity!!, R.string.order_cannot_create_contract, Toast.LENGTH_SHORT).show()
						homeActivity().replaceContent(MyOrderFragment.newInstance(orderId))
					}
				}
			}, onError = { alertError(activity!!, it) })
		}
	}

	/**
	 * Posts the order_id, then calls generate without a code, so the reloaded order decides
	 * whether to generate, finish or report that no contract can be made.
	 */
	fun requestContract(orderId: String, callback: () -> Unit) {
		launchUIWithProgress(call = uzavtoApi().contract(body = mapOf("order_id" to orderId)), onSuccess = {
			generate(null, callback)
		}, onError = { alertError(activity!!, it) })
	}

	fun deleteOrder() {
		// On success, it shows a message and replaces the screen with the order list built without
		// an id.
		launchUIWithProgress(call = uzavtoApi().deleteOrder(data = mapOf("order_id" to order.order_id)), onSuccess = {
			dialog().message(R.string.order_success_deleted).positive(R.string.ok) {}.show(activity!!)
			homeActivity().replaceContent(MyOrderFragment.newInstance())
		}, onError = { alertError(activity!!, it) })
	}

}
