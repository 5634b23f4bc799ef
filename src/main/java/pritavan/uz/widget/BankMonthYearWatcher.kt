/*
 * After each edit, rewrites a card expiry field as MM/YY, keeping at most four digits.
 */
package pritavan.uz.widget

import android.text.Editable
import android.text.TextWatcher

/**
 * Shows a card's expiry as MM/YY.
 */
class BankMonthYearWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        val digits = s.filter(Char::isDigit).take(4)
        // The slash appears only once a third digit is typed: "12" stays "12", "123" becomes
        // "12/3", and "12/345" becomes "12/34".
        val formatted = if (digits.length > 2) "${digits.substring(0, 2)}/${digits.substring(2)}" else digits.toString()
        if (formatted != s.toString()) s.replace(0, s.length, formatted)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
