/*
 * Checks runtime permission groups for a fragment and can optionally request them. Each public
 * check first tests the OS level, then whether every permission in its group is granted. Only on
 * API 23 and newer, with at least one permission denied, does it return false and, if allowed, ask
 * the fragment to request the whole group. Results arrive later through the fragment's
 * permission-result callback, matched by request code. REQUEST_STEP hands out distinct codes
 * starting at 10.
 */
package pritavan.uz.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import java.util.concurrent.atomic.AtomicInteger

object PermissionUtil {

    /**
     * Each getAndIncrement yields the next integer in declaration order, so REQUEST_DEFAULT is 10
     * and REQUEST_FILIAL is 11.
     */
    private var REQUEST_STEP = AtomicInteger(10)

    val REQUEST_DEFAULT = REQUEST_STEP.getAndIncrement()
    val REQUEST_FILIAL = REQUEST_STEP.getAndIncrement()

    /**
     * Returns false at the first permission that is not granted; with no arguments the loop never
     * runs and it returns true.
     */
    private fun checkSelfPermission(ctx: Context, vararg args: String): Boolean {
        for (permission in args)
            if (ActivityCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED)
                return false
        return true
    }

    private fun checkSelfPermission(activity: Activity?, vararg args: String) = checkSelfPermission(activity as Context, *args)
    /**
     * The fragment must be attached to an activity, because its activity is dereferenced with !!.
     */
    private fun checkSelfPermission(fragment: Fragment, vararg args: String) = checkSelfPermission(fragment.activity!! as Context, *args)

    /**
     * The default requestCode is 1, not one of the REQUEST_ constants. Below API 23 it returns
     * true without checking, since permissions are granted at install time there.
     */
    fun checkLocation(fragment: Fragment, requestCode: Int = 1, requestPermission: Boolean = true): Boolean {
        if (SDK_INT >= Build.VERSION_CODES.M
                && !checkSelfPermission(
                        fragment,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
        ) {
            if(requestPermission){
                fragment.requestPermissions(
                        arrayOf(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        ),
                        requestCode
                )
            }
            // Returns false even after issuing a request, so callers must wait for the result
            // callback before going on.
            return false
        }
        return true
    }

    fun checkFilialPermissions(fragment: Fragment, requestCode: Int = 1, requestPermission: Boolean = true): Boolean {
        if (SDK_INT >= Build.VERSION_CODES.M
                && !checkSelfPermission(
                        fragment,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE
                )
        ) {
            if(requestPermission){
                fragment.requestPermissions(
                        arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_NETWORK_STATE
                        ),
                        requestCode
                )
            }
            return false
        }
        return true
    }
}
