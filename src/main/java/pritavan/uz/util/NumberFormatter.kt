package pritavan.uz.util

object NumberFormatter {

    /**
     * Groups the digits before the decimal point by three, e.g. ' ' and "1234567.5" give
     * "1 234 567.5". Null gives "".
     */
    fun formatDecimal(separator: Char, text: String?): String {
        if (text == null) return ""
        val point = text.indexOf('.').let { if (it < 0) text.length else it }
        val whole = text.substring(0, point)
        val result = StringBuilder()
        whole.forEachIndexed { i, c ->
            if (i > 0 && (whole.length - i) % 3 == 0) result.append(separator)
            result.append(c)
        }
        return result.append(text.substring(point)).toString()
    }
}
