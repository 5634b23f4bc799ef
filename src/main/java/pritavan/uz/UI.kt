/*
 * Shows alerts, error messages and bottom sheets over an Activity. The alertError overloads turn a
 * Throwable or a string resource into text and end in alert, which shows a dialog with one OK
 * button that does nothing. DialogBuilder records each call as a step and replays them on a fresh
 * AlertDialog.Builder only inside show, so a chain can be built before an Activity is at hand.
 * BottomSheetBuilder likewise only stores a title and options until show builds the rows.
 * AnimationListener gives empty callbacks, so subclasses override only what they need.
 */
package pritavan.uz

import android.app.Activity
import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.TypedValue
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A null message falls back to toString, which for a Throwable without a message is just its class
 * name.
 */
fun alertError(activity: Activity, error: Throwable) = alertError(activity, error.message ?: error.toString())

fun alertError(activity: Activity, @StringRes message: Int) = alertError(activity, activity.getString(message))

fun alertError(activity: Activity, message: String) = alert(activity, activity.getString(R.string.error_message), message)

fun alert(activity: Activity, title: String, message: String) {
    dialog().title(title).message(message).positive(R.string.ok) {}.show(activity)
}

fun dialog() = DialogBuilder()

/**
 * Collects the calls and applies them to an AlertDialog.Builder in show.
 */
class DialogBuilder {
    // Steps run in the order they were added, so a later title or message replaces an earlier one
    // on the builder.
    private val steps = arrayListOf<AlertDialog.Builder.() -> Unit>()

    private fun step(step: AlertDialog.Builder.() -> Unit) = apply { steps.add(step) }

    fun title(@StringRes title: Int) = step { setTitle(title) }
    fun title(title: CharSequence) = step { setTitle(title) }
    fun message(@StringRes message: Int) = step { setMessage(message) }
    fun message(message: CharSequence) = step { setMessage(message) }
    fun positive(@StringRes text: Int, command: () -> Unit) = step { setPositiveButton(text) { _, _ -> command() } }
    fun negative(@StringRes text: Int, command: () -> Unit) = step { setNegativeButton(text) { _, _ -> command() } }
    fun cancelable(cancelable: Boolean) = step { setCancelable(cancelable) }

    // Each call builds a new dialog from the same steps, so one DialogBuilder can be shown more
    // than once.
    fun show(activity: Activity): AlertDialog =
            AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).apply { steps.forEach { it() } }.show()
}

fun bottomSheet() = BottomSheetBuilder()

/**
 * icon is a Drawable or a drawable resource, text a string resource or a CharSequence.
 */
class BottomSheetBuilder {
    // Zero means no title row, because 0 is never a valid resource id.
    @StringRes
    private var title = 0
    // Holds icon, text and command for each row. They are typed Any, so a wrong type only fails
    // with a ClassCastException inside show.
    private val options = arrayListOf<Triple<Any, Any, () -> Unit>>()

    fun title(@StringRes title: Int) = apply { this.title = title }

    fun option(icon: Any, text: Any, command: () -> Unit) = apply { options.add(Triple(icon, text, command)) }

    fun show(activity: Activity): BottomSheetDialog {
        val dialog = BottomSheetDialog(activity)
        // 16 dp in pixels: density 2.0 gives 32 px, used both for the padding and for the gap
        // before the icon.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        val row = { text: Any ->
            TextView(activity).apply {
                // An Int is read as a string resource; any other value must be a CharSequence.
                this.text = if (text is Int) activity.getString(text) else text as CharSequence
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setPadding(padding, padding, padding, padding)
                compoundDrawablePadding = padding
            }
        }
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // The title row gets neither an icon nor a click listener.
        if (title != 0) content.addView(row(title))
        for ((icon, text, command) in options) content.addView(row(text).apply {
            // A null Drawable is accepted and leaves the row without an icon.
            val drawable = if (icon is Int) ContextCompat.getDrawable(activity, icon) else icon as Drawable?
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            setOnClickListener {
                // The sheet is dismissed before the command runs, so the command starts with the
                // sheet already closing.
                dialog.dismiss()
                command()
            }
        })
        dialog.setContentView(content)
        dialog.show()
        return dialog
    }
}

open class AnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
}
