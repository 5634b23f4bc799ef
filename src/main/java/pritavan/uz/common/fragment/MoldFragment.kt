/*
 * Base fragment that inflates an optional layout, sets the activity title, and builds action bar
 * items from registered entries. addMenu and addSubMenu append (key, command) pairs to one list.
 * onPrepareOptionsMenu turns each pair into a menu item whose id is its list index, and
 * onOptionsItemSelected uses that id to run the command. noInternet shows a placeholder whose
 * clicks retry through the subclass's reloadContent.
 */
package pritavan.uz.common.fragment

import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import pritavan.uz.R
import pritavan.uz.common.getTitle
import pritavan.uz.common.gone
import pritavan.uz.common.visible
import pritavan.uz.util.Util

/**
 * утилиты для всех фрагментов
 */

abstract class MoldFragment(
        @StringRes
        open val title: Any = R.string.app_name,
        @LayoutRes
        open val contentResId: Int = 0
) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A zero layout id means no view is created, so a subclass without contentResId gets a
        // null view.
        if (contentResId == 0)
            return null
        return inflater.inflate(contentResId, container, false)
    }

    fun noInternet() {
        // The placeholder is looked up in the host activity, not the fragment's view; if it is
        // absent, the later safe calls do nothing.
        val noInternetView = activity!!.findViewById(R.id.no_internet) as ViewGroup?
        noInternetView?.visible()
        val toast = Toast.makeText(activity!!, R.string.no_internet_short, Toast.LENGTH_SHORT)
        // the reload label forwards its clicks to the placeholder container
        (activity?.findViewById(R.id.tv_reload_content) as View?)
            ?.setOnClickListener {
                noInternetView?.performClick()
            }
        noInternetView?.setOnClickListener {
            // Clicks that arrive after the fragment is detached are ignored, since activity!!
            // would throw.
            if (!isAdded) return@setOnClickListener
            if (Util.isNetworkAvailable(activity!!)) {
                reloadContent()
                noInternetView.gone()
            } else {
                // Cancelling first reuses the one toast created above instead of stacking a new
                // one on each click.
                toast.cancel()
                toast.show()
            }
        }
    }

    abstract fun reloadContent()

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val title = getTitle()
        if (TextUtils.isEmpty(title))
            // The title must be an Int string resource or a CharSequence; other types fail the
            // cast.
            activity!!.setTitle(if (this.title is Int) getString(this.title as Int) else this.title as CharSequence)
        else
            activity!!.title = title
        // Entries registered before this point are dropped, so subclasses must add menu entries
        // after calling super here.
        items.clear()
    }


    /**
     * Each key is an Int icon resource, a View or a CharSequence submenu title; its index becomes
     * the menu item id.
     */
    private val items = arrayListOf<Pair<Any, (MenuItem) -> Unit>>()

    /**
     * добавляет item в actionbar
     */
    fun addMenu(resId: Int, command: (MenuItem) -> Unit) {
        // The options menu is enabled only on the first registration; later calls just append.
        if (items.isEmpty()) setHasOptionsMenu(true)
        items.add(resId to command)
    }

    /**
     * добавляет кастом вью в actionbar
     */
    fun addMenu(actionView: View, command: (MenuItem) -> Unit) {
        if (items.isEmpty()) setHasOptionsMenu(true)
        items.add(actionView to command)
    }

    fun addSubMenu(title: CharSequence, command: (MenuItem) -> Unit) {
        if (items.isEmpty()) setHasOptionsMenu(true)
        items.add(title to command)
    }


    override fun onPrepareOptionsMenu(menu: Menu?) {
        // The menu is cleared and rebuilt from items each time, so entries are not duplicated.
        menu!!.clear()
        items.forEachIndexed { i, e ->
            if (e.first is CharSequence) {
                menu.addSubMenu(0, i, 0, e.first as CharSequence)
            } else {
                menu.add(0, i, 0, "").apply {
                    if (e.first is View) {
                        actionView = e.first as View
                        (e.first as View).setOnClickListener {
                            // The custom view handles its own clicks, so the command is invoked
                            // here with this menu item.
                            e.second.invoke(this)
                        }
                    } else if (e.first is Int) {
                        icon = resources.getDrawable(e.first as Int)
                    }
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The id is the index from onPrepareOptionsMenu: with three entries, itemId 2 runs the
        // third command, and larger ids go to the default handling.
        if (items.size > item!!.itemId) {
            items[item.itemId].second?.invoke(item)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        // ключ bundle-кастомных данных для того чтоб не было пересечения ключей
        private const val K_ARG_KEY = "mold:fragment:"
    }

    /**
     * реализация сохранение различных данных
     */

    fun putString(key: String, value: String) {
        (arguments ?: Bundle().apply { arguments = this })
                .putString(K_ARG_KEY + key, value)
    }

    /**
     * Creates and attaches an arguments Bundle when none exists; key "id" is stored as
     * "mold:fragment:id".
     */
    fun putInt(key: String, value: Int) {
        (arguments ?: Bundle().apply { arguments = this })
                .putInt(K_ARG_KEY + key, value)
    }

    fun getString(key: String, defaultValue: String? = null): String? {
        return arguments?.getString(K_ARG_KEY + key, defaultValue) ?: null
    }

    fun getInt(key: String, defaultValue: Int = -1): Int {
        // Without an arguments bundle the default is returned, which is -1 unless given.
        return arguments?.getInt(K_ARG_KEY + key, defaultValue) ?: defaultValue
    }

}
