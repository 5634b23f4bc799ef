/*
 * Hosts MainFilialFragment under a toolbar, hides the soft keyboard on creation, and needs a
 * second back press within two seconds to leave. The static open call clears Api.isFirstLaunch and
 * starts this activity as the root of a fresh task.
 */
package pritavan.uz.ui.filial

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Toast
import pritavan.uz.R
import pritavan.uz.common.MyActivity
import pritavan.uz.datasource.Api
import pritavan.uz.util.Util

class FilialActivity : MyActivity() {

    private var lastBackClickTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.r_filial)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        Util.hideSoftKeyboard(this)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container, MainFilialFragment())
        }.commit()
    }

    override fun onBackPressed() {

        // A press within 2000 ms of the last one exits. Presses at t=0 and t=1500 close the
        // screen, while t=0 and t=2500 only show the toast again and restart the timer. The
        // initial 0 sends the first press to the toast.
        if (System.currentTimeMillis() - lastBackClickTime <= 2000) {
            super.onBackPressed()
        } else {
            lastBackClickTime = System.currentTimeMillis()
            Toast.makeText(this, R.string.double_exit, Toast.LENGTH_LONG).show()
        }

    }

    companion object {
        fun open(activity: Activity) {
            Api.isFirstLaunch = false
            val intent = Intent(activity, FilialActivity::class.java)
            // CLEAR_TASK together with NEW_TASK finishes the existing activities in the task, so
            // back from here does not return to the caller.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }
    }

}
