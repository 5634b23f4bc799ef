/*
 * Checks the text formats the app shows, with plain JUnit tests of NumberFormatter and DateUtil
 * and Robolectric tests of three TextWatchers attached to a real EditText. The watcher tests type
 * keys, delete and paste through small EditText extensions. They then assert the text and also
 * that the cursor ends up after the last character, so each watcher has to rewrite the Editable in
 * place without leaving the selection behind.
 */
package pritavan.uz

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pritavan.uz.ui.orders.watcher.AmountTextWatcher
import pritavan.uz.util.DateUtil
import pritavan.uz.util.NumberFormatter
import pritavan.uz.widget.BankCardWatcher
import pritavan.uz.widget.BankMonthYearWatcher
import java.util.Locale

class FormatTest {

    @Test
    fun formatDecimalGroupsTheWholePartOnly() {
        // Null and empty input both give an empty string. Grouping runs right to left over the
        // whole part only, so 1234567.5 becomes 1 234 567.5, the fraction .0001 stays ungrouped
        // and the trailing zero of 0.50 is kept.
        assertEquals("", NumberFormatter.formatDecimal(' ', null))
        assertEquals("", NumberFormatter.formatDecimal(' ', ""))
        assertEquals("123", NumberFormatter.formatDecimal(' ', "123"))
        assertEquals("1 234", NumberFormatter.formatDecimal(' ', "1234"))
        assertEquals("123 456 789", NumberFormatter.formatDecimal(' ', "123456789"))
        assertEquals("12,500,000", NumberFormatter.formatDecimal(',', "12500000"))
        assertEquals("1 234 567.5", NumberFormatter.formatDecimal(' ', "1234567.5"))
        assertEquals("1 000.0001", NumberFormatter.formatDecimal(' ', "1000.0001"))
        assertEquals("0.50", NumberFormatter.formatDecimal(' ', "0.50"))
    }

    @Test
    fun dateUtilParsesFormatsAndNamesMonthAndYear() {
        val date = DateUtil.parse("14.03.2015")!!
        assertEquals("14.03.2015", DateUtil.format(date, DateUtil.FORMAT_AS_DATE))
        assertEquals(2015, DateUtil.getYear(date))
        // Every other shape is rejected with null, including other separators and a month-name
        // form; each input doubles as the assertion message, so a failure names the string that
        // parsed.
        listOf(null, "", "2015-03-14", "март 2015", "14/03/2015").forEach { assertNull(it, DateUtil.parse(it)) }
        // The default locale is swapped to show that the month name follows it while the numeric
        // date format does not; finally restores it so later tests in the same JVM see the usual
        // locale.
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale("ru"))
            assertEquals("март", DateUtil.getMonthName(date))
            Locale.setDefault(Locale.US)
            assertEquals("March", DateUtil.getMonthName(date))
            assertEquals("14.03.2015", DateUtil.format(date, DateUtil.FORMAT_AS_DATE))
        } finally {
            Locale.setDefault(saved)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class FormatWatcherTest {

    private fun field() = EditText(RuntimeEnvironment.getApplication())

    /**
     * Inserts one character at a time at the cursor, so the watcher runs once per keystroke as it
     * does for real typing.
     */
    private fun EditText.type(chars: String) = chars.forEach { text.insert(selectionEnd, it.toString()) }

    /**
     * Selecting everything and replacing it models a paste that swaps out all existing text in a
     * single change.
     */
    private fun EditText.paste(clip: String) {
        selectAll()
        text.replace(selectionStart, selectionEnd, clip)
    }

    private fun EditText.backspace() = text.delete(selectionEnd - 1, selectionEnd)

    private fun EditText.shows(expected: String) {
        assertEquals(expected, text.toString())
        assertEquals(expected.length, selectionEnd)
    }

    @Test
    fun bankCardWatcherGroupsDigitsByFour() {
        val et = field().apply { addTextChangedListener(BankCardWatcher()) }
        et.type("86001234")
        et.shows("8600 1234")
        et.type("5")
        et.shows("8600 1234 5")
        et.backspace()
        et.shows("8600 1234")
        // Dashes in a paste are dropped and the digits regrouped; the paste with a letter shows
        // that the letter is removed rather than the whole paste being refused.
        et.paste("8600-1234-5678-9012")
        et.shows("8600 1234 5678 9012")
        et.paste("8600 12a34")
        et.shows("8600 1234")
    }

    @Test
    fun bankMonthYearWatcherShowsMonthSlashYear() {
        val et = field().apply { addTextChangedListener(BankMonthYearWatcher()) }
        et.type("12")
        et.shows("12")
        et.type("2")
        et.shows("12/2")
        // Only four digits fit, so typing 5 gives 12/25 and the 6 is dropped; two backspaces then
        // take out the 5 and the slash along with the 2.
        et.type("56")
        et.shows("12/25")
        et.backspace()
        et.backspace()
        et.shows("12")
        et.paste("07/27")
        et.shows("07/27")
        // Spaces are stripped and the fifth digit is dropped, so the result matches the clean
        // paste above.
        et.paste("0 7 2 7 9")
        et.shows("07/27")
    }

    @Test
    fun amountWatcherGroupsByThreeAndKeepsCursorAtEnd() {
        val et = field()
        et.addTextChangedListener(AmountTextWatcher(et))
        et.type("1234567")
        et.shows("1 234 567")
        et.backspace()
        et.shows("123 456")
        // The comma and the trailing letters are removed and the whole part is regrouped, while
        // the fraction .50 is kept as typed.
        et.paste("12,345.50 sum")
        et.shows("12 345.50")
        et.setText("")
        et.shows("")
    }
}
