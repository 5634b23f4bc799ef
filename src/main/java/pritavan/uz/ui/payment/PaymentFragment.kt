/*
 * Sets up the payment screen's card inputs once the activity is created. The card number field
 * gets a focus listener that prefills a starting prefix. The card number and month fields each get
 * their own text watcher.
 */
package pritavan.uz.ui.payment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import pritavan.uz.R
import pritavan.uz.common.fragment.MoldFragment
import pritavan.uz.common.id
import pritavan.uz.widget.BankCardWatcher
import pritavan.uz.widget.BankMonthYearWatcher

class PaymentFragment : MoldFragment(R.string.payment_title, R.layout.r_payment) {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Prefill happens only on focus while the field is empty, so a field the user has cleared
        // gets "8600" again the next time it gains focus.
        pasteTextInFocus(view!!.id<EditText>(R.id.et_card_number), "8600")
        view!!.id<EditText>(R.id.et_card_number).addTextChangedListener(BankCardWatcher())
        view!!.id<EditText>(R.id.et_card_month).addTextChangedListener(BankMonthYearWatcher())
    }

    private fun pasteTextInFocus(et: EditText, text: String) {
        // Prefills the field with the given text once it gains focus while empty
        et.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus && et.text.isEmpty()) {
                    et.setText(text)
                    // Puts the cursor after the four prefilled characters so that typing continues
                    // the number instead of going in front of the prefix.
                    et.setSelection(text.length)
                }
            }
        })
    }

    override fun reloadContent() { }

    companion object {
        fun newInstance() : PaymentFragment{
            return PaymentFragment()
        }
    }

}
