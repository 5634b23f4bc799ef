/*
 * Hosts the main screen: a navigation drawer whose items swap fragments into the container view,
 * with LineupFragment as the default root. onCreate sets up the toolbar, the drawer and the
 * language picker. setDrawer rebuilds the drawer list and profile header each time the drawer
 * opens, and switches the toolbar icon between menu and back as the fragment back stack changes.
 * Every fragment change here goes through replaceContent, which either clears the back stack or
 * pushes onto it. The companion lists are shared across the process and reset whenever open starts
 * this screen.
 */
package pritavan.uz.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.ProgressDialog

import pritavan.uz.IntroActivity
import pritavan.uz.R
import pritavan.uz.bottomSheet
import pritavan.uz.common.MyActivity
import pritavan.uz.common.MyAdapterImpl
import pritavan.uz.common.getDrawable as resourceDrawable
import pritavan.uz.common.id
import pritavan.uz.common.setMyAdapter
import pritavan.uz.datasource.Api
import pritavan.uz.ui.about.AboutFragment
import pritavan.uz.ui.analytics.AnalyticsFragment
import pritavan.uz.ui.auth.UserProfileFragment
import pritavan.uz.ui.dealers.DealerRegionsFragment
import pritavan.uz.ui.lineup.LineupFragment
import pritavan.uz.ui.maintenance.MaintenanceFragment
import pritavan.uz.ui.news.NewsFragment
import pritavan.uz.ui.orders.MyOrderFragment
import pritavan.uz.ui.spare_parts.SparePartsFragment
import pritavan.uz.util.Util

class HomeActivity : MyActivity(), MyAdapterImpl<HomeIndex> {

    companion object {

        /**
         * Clears all three cached lists before starting the activity, so the new screen never sees
         * lists left over from an earlier visit.
         */
        fun open(activity: Activity) {
            cacheModelList = null
            cacheModelStockQueueList = null
            cacheRegionList = null
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        }

        /**
         * Companion fields live as long as the process and are shared by every HomeActivity
         * instance; null is the state open puts them in.
         */
        var cacheModelList: List<Model>? = null

        var cacheModelStockQueueList: List<ModelStockQuie>? = null

        var cacheRegionList: List<Region>? = null

    }

    var resultFromFragment : Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.r_home)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // On recreation the fragment manager restores the container's fragment itself, so the
        // lineup is only inserted on a fresh start.
        if (savedInstanceState == null) {
            showDefaultContent()
        }
        toolbarWithDrawer()
        setDrawer()

        findViewById<View>(R.id.iv_logo_text).setOnClickListener { finish() }

        findViewById<View>(R.id.user_profile).setOnClickListener {
            addContent(UserProfileFragment.newInstance())
        }
        findViewById<TextView>(R.id.tv_language).text = Api.languageText
        findViewById<View>(R.id.ll_language).setOnClickListener {
            // Switches the language and restarts the app from the intro screen
            val setLang = { langCode: String ->
                Api.language = langCode
                ProgressDialog(this).apply {
                    // The dialog cannot be dismissed and is never closed here. It stays up while
                    // an alarm, set on the wall clock (RTC, no wakeup) about 100 ms ahead, starts
                    // IntroActivity with NEW_TASK, CLEAR_TOP and CLEAR_TASK. The intro screen
                    // therefore becomes the root of a fresh task under the language just stored in
                    // Api.
                    setMessage(getString(R.string.please_wait))
                    setIndeterminateDrawable(resourceDrawable(R.drawable.ravon_loader_blue))
                    setCancelable(false)
                    show()
                }

                val startApp = Intent(this, IntroActivity::class.java)
                startApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK

                val restartIntent: PendingIntent = PendingIntent.getActivity(this,
                        123456,
                        startApp,
                        PendingIntent.FLAG_CANCEL_CURRENT)

                val alarmManager: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.set(AlarmManager.RTC,
                        System.currentTimeMillis() + 100, restartIntent)

            }
            // Each option passes its language code to setLang, which stores it and schedules the
            // restart.
            bottomSheet().title(R.string.lang_select_language)
                    .option(getDrawable(R.drawable.z_flag_uz), R.string.lang_uz) { setLang("uz") }
                    .option(getDrawable(R.drawable.z_flag_ru), R.string.lang_ru) { setLang("ru") }
                    .show(this)
        }
    }

    private fun showDefaultContent() {
        replaceContent(LineupFragment.newInstance())
    }

    /**
     * Pushes onto the back stack, so Back returns to the previous fragment and the toolbar shows
     * the back arrow.
     */
    fun addContent(fragment: Fragment) {
        replaceContent(fragment, true)
    }

    /**
     * With addToBackStack false, every back stack entry is popped inclusively before the replace.
     * Example: with two entries stacked, replaceContent(NewsFragment) leaves a count of 0, the new
     * fragment becomes the root, and the toolbar shows the menu icon.
     */
    fun replaceContent(fragment: Fragment, addToBackStack: Boolean = false) {
        Util.hideSoftKeyboard(this)
        val fragmentManager: FragmentManager = supportFragmentManager
        if (!addToBackStack) {
            if (fragmentManager.backStackEntryCount > 0) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
        // The drawer is closed after each switch because drawer item clicks land here.
        findViewById<DrawerLayout>(R.id.drawer).closeDrawers()
    }


    /**
     * Ties the drawer's open and closed state to the toolbar's navigation icon. The zero arguments
     * pass no accessibility description strings.
     */
    private fun toolbarWithDrawer() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer)
        val toggle = ActionBarDrawerToggle(
                this,
                drawer,
                findViewById<Toolbar>(R.id.toolbar),
                0,
                0
        )
        toggle.syncState()
        drawer.addDrawerListener(toggle)
    }

    /**
     * The list is rebuilt on each call, so the orders item appears or disappears as Api.isAuth()
     * changes. The click handler indexes the same list it was given, so positions stay aligned
     * even when that item is absent.
     */
    private fun reloadIndexForms() {
        val list: MutableList<HomeIndex> = ArrayList()
        list.add(HomeIndex(getString(R.string.index_filials), R.drawable.u_filials) {
            // This item closes the activity instead of swapping a fragment, the same as tapping
            // the logo.
            finish()
        })
        list.add(HomeIndex(getString(R.string.news_title), R.drawable.u_car_information) {
            replaceContent(NewsFragment.newInstance())
        })
        list.add(HomeIndex(getString(R.string.lineup_title), R.drawable.u_car) {
            showDefaultContent()
        })

        if(Api.isAuth()) {
            list.add(HomeIndex(getString(R.string.index_order), R.drawable.u_orders) {
                replaceContent(MyOrderFragment.newInstance())
            })
        }

        list.add(HomeIndex(getString(R.string.index_dealers), R.drawable.u_dealer) {
            replaceContent(DealerRegionsFragment.newInstance(Api.filial))
        })
        list.add(HomeIndex(getString(R.string.index_analitycs), R.drawable.u_car_information) {
            replaceContent(AnalyticsFragment.newInstance())
        })
        list.add(HomeIndex(getString(R.string.index_spare_parts), R.drawable.u_spare_parts) {
            replaceContent(SparePartsFragment.newInstance())
        })

        list.add(HomeIndex(getString(R.string.index_maintenance), R.drawable.u_service) {
            replaceContent(MaintenanceFragment.newInstance())
        })
        list.add(HomeIndex(getString(R.string.about_title), R.drawable.u_about) {
            replaceContent(AboutFragment.newInstance())
        })

        // This activity is the MyAdapterImpl here: getResourceId and onBindView below give the row
        // layout and binding.
        findViewById<RecyclerView>(R.id.drawer_list).setMyAdapter(this)
                .setItems(list)
                .setCommandClick { pos, _ ->
                    list[pos].command()
                }
    }

    override fun onSaveInstanceState(outState: Bundle?) {

        outState?.putString("UZAVTO_ANDROID_BUG_KEY", "UZAVTO_ANDROID_BUG_VALUE")

        // The marker entry is written first, and super runs only when the bundle is non-null.
        outState?.let {
            super.onSaveInstanceState(outState)
        }
    }

    private fun reloadUserProfile() {
        val user = Api.user
        // "Sign in" shows only when there is no user and Api reports not authenticated. If
        // authenticated with no user object, the welcome text gets an empty name.
        if (user == null && Api.isAuth() == false) {
            findViewById<TextView>(R.id.tv_profile).text = getString(R.string.login_sign_in)
        } else {
            findViewById<TextView>(R.id.tv_profile).text = getString(R.string.home_welcome, user?.name ?: "")
        }
        // Rebuilding the drawer items here keeps them in step with the auth state shown in the
        // header.
        reloadIndexForms()
    }

    /**
     * Order matters: the layout manager is set before reloadIndexForms attaches an adapter, and
     * the icon is set once before the back stack listener keeps it updated.
     */
    private fun setDrawer() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer)
        findViewById<RecyclerView>(R.id.drawer_list).layoutManager = LinearLayoutManager(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, 0, 0)
        toggle.syncState()
        drawer.addDrawerListener(toggle)
        drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}

            // Any drag of the drawer hides the keyboard, so it does not cover the drawer.
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                Util.hideSoftKeyboard(this@HomeActivity)
            }

            // Refreshes the header and item list on each opening, so a login or logout made in a
            // fragment shows up.
            override fun onDrawerOpened(drawerView: View) {
                reloadUserProfile()
            }

            override fun onDrawerClosed(drawerView: View) {}
        })

        // Shows a back arrow while fragments are on the back stack, the menu icon otherwise
        fun navigationIconListener() {
            val count = supportFragmentManager.backStackEntryCount
            if (count > 0) {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                toolbar.setNavigationOnClickListener { onBackPressed() }
                toolbar.setNavigationIcon(R.drawable.u_back)
            } else {
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
                toggle.syncState()
                toolbar.setNavigationIcon(R.drawable.u_menu)
                toolbar.setNavigationOnClickListener { drawer.openDrawer(GravityCompat.START) }
            }
        }

        navigationIconListener()
        // Runs after every push or pop, including the inclusive pops in replaceContent.
        supportFragmentManager.addOnBackStackChangedListener {
            navigationIconListener()
        }
        reloadIndexForms()
        reloadUserProfile()
    }

    override fun onBackPressed() {
        val current = supportFragmentManager.findFragmentById(R.id.container)

        // Only when the back stack is empty and a non-lineup fragment is shown does Back return to
        // the lineup instead of closing. Example: News chosen from the drawer, then Back shows
        // Lineup, and Back again reaches super and closes the activity.
        if (supportFragmentManager.backStackEntryCount == 0 && current != null && current !is LineupFragment) {
            showDefaultContent()
            return
        }
        super.onBackPressed()
    }

    override fun getResourceId(): Int = R.layout.drawer_item_primary
    override fun onBindView(view: View, item: HomeIndex) {
        view.id<TextView>(R.id.title).run {
            text = item.title
            // The relative variant places the icon at the start edge, which follows right-to-left
            // layouts.
            setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
        }
    }

}
