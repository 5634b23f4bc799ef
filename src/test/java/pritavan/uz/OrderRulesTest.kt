/*
 * Checks order rules on top of OrderBase: how an order's kind and state letters map to a status
 * text and colour, and that cancelling with an empty or wrong SMS code is refused and leaves the
 * order in place. Orders are parsed from JSON with Gson or created on the server through the
 * OrderBase helpers.
 */
package pritavan.uz

import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import pritavan.uz.ui.MyOrder
import pritavan.uz.ui.orders.MyOrderCancelDialog

class OrderRulesTest : OrderBase() {

    @Test
    fun statusTextAndColourFollowKindAndStateAndDifferPerState() {
        open()
        val expected = mapOf(
                "CD" to (R.string.order_draft to R.color.order_draft), "CN" to (R.string.order_new to R.color.order_new),
                "CQ" to (R.string.order_queued to R.color.order_queued), "CR" to (R.string.order_reserved to R.color.order_ready),
                "CP" to (R.string.order_planed to R.color.order_planned), "CW" to (R.string.order_waiting to R.color.order_waiting),
                "CT" to (R.string.order_on_way to R.color.order_on_way), "CA" to (R.string.order_Arrived to R.color.order_arrived),
                "CB" to (R.string.order_binding to R.color.order_binding), "CC" to (R.string.order_complete to R.color.order_complete),
                "HC" to (R.string.order_canceled to R.color.order_canceled), "HA" to (R.string.order_archived to R.color.order_archived),
                "HD" to (R.string.unknown to R.color.order_default))
        // Each two-letter key is split into kind and state for the JSON, and the pair comparison
        // reports the key on a mismatch. The set-size check then requires a different colour for
        // every key.
        val colours = expected.map { (key, res) ->
            val o = Gson().fromJson("""{"kind":"${key[0]}","state":"${key[1]}"}""", MyOrder::class.java)
            assertEquals(key, text(res.first) to home.getColor(res.second), o.status() to o.statusColor())
            o.statusColor()
        }
        assertEquals(expected.size, colours.toSet().size)
    }

    @Test
    fun cancellingWithoutTheRightSmsCodeIsRefusedAndTheOrderStays() {
        open("aziz")
        val o = newOrder(1)
        MyOrderCancelDialog.show(home, o)
        val v = cancelDialog()
        v.tap(R.id.tv_positive)
        waitFor("SMS code field") { v.seen(R.id.et_sms_code) }
        val code = server.lastSmsCode("aziz")!!
        // Tries an empty code and a code with every digit shifted by one modulo 10, so 1289 would
        // become 2390 and differ in each position. Both must be refused, keep the order at kind C
        // and state N, and leave the dialog and its send button showing.
        for (typed in listOf("", code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))) {
            v.findViewById<EditText>(R.id.et_sms_code).setText(typed)
            v.tap(R.id.tv_send_sms_code)
            alert().run {
                assertEquals("Неверный или просроченный SMS-код", message)
                tap()
            }
            assertEquals("C" to "N", order(o.order_id)!!.run { kind to state })
            assertTrue(v.isShown && v.findViewById<View>(R.id.tv_send_sms_code).isShown)
        }
    }
}
