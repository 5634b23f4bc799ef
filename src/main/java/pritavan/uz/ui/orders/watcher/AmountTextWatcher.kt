/*
 * After every edit, rewrites an amount field into digit groups separated by spaces, using
 * NumberFormatter.
 */
package pritavan.uz.ui.orders.watcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import pritavan.uz.util.NumberFormatter

/**
 * Groups the typed amount by three digits with spaces and keeps the cursor at the end.
 */
class AmountTextWatcher(private val editText: EditText) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        // Everything except digits and points is dropped first, including the spaces added before.
        // For example, "12 3456" becomes "123456" and then "123 456".
        val formatted = NumberFormatter.formatDecimal(' ', s.filter { it.isDigit() || it == '.' }.toString())
        if (formatted == s.toString()) return
        // The watcher is detached while the text is set, so setText does not call this method
        // again.
        editText.removeTextChangedListener(this)
        editText.setText(formatted)
        editText.setSelection(formatted.length)
        editText.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
