/*
 * After each edit, regroups a card number field into blocks of four digits.
 */
package pritavan.uz.widget

import android.text.Editable
import android.text.TextWatcher

/**
 * Shows a card number in groups of four digits: "8600 1234 5678 9012".
 */
class BankCardWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        val formatted = s.filter(Char::isDigit).chunked(4).joinToString(" ")
        // Replacing s calls this watcher again; that second pass finds the text already formatted
        // and stops.
        if (formatted != s.toString()) s.replace(0, s.length, formatted)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
