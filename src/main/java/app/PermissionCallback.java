/*
 * Result callback for MainActivity whose index picks how to handle an activity or permission
 * result. It can log a result, grant or deny the page's geolocation request, start location
 * tracking, or route purchase outcomes to a ViewUpdateRunnable. Location branches read the current
 * permission state through LoadingOverlay.hasLocationPermission rather than the delivered result.
 * Several branches also depend on the g6.d_2.C check and the static
 * AppSettings.locationTrackingEnabled flag.
 */
package app;

import android.os.SystemClock;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.Toast;

import com.web2native.MainActivity;

import java.util.Map;

public final class PermissionCallback implements androidx.activity.result.c_2 {
    public final int index;
    public final MainActivity target;

    public PermissionCallback(MainActivity mainActivity, int index) {
        this.index = index;
        this.target = mainActivity;
    }

    @Override
    public final void a(Object obj) {
        switch (this.index) {
            case 0: {
                Integer result = (Integer) obj;
                WebView webView = MainActivity.webView;
                MainActivity mainActivity = this.target;
                mainActivity.getClass();
                // The result only goes to standard output; clearing awaitingResult is this
                // branch's one lasting effect.
                System.out.println(result);
                this.target.awaitingResult = false;
                return;
            }
            case 1: {
                // The delivered map is not read; the outcome comes from checking the permission
                // again.
                Map map = (Map) obj;
                WebView webView = MainActivity.webView;
                this.target.getClass();
                MainActivity.loadingOverlay.getClass();
                if (LoadingOverlay.hasLocationPermission(MainActivity.appContext)) {
                    // With permission held, tracking mode starts the tracker through c8.u_2.l when
                    // the g6.d_2.C check passes. Otherwise a pending geolocation callback is
                    // granted with the stored origin, allow true and retain false.
                    if (AppSettings.locationTrackingEnabled) {
                        if (g6.d_2.C(MainActivity.appContext)) {
                            c8.u_2.l(MainActivity.locationTracker, MainActivity.appContext);
                            return;
                        }
                    } else {
                        if (g6.d_2.C(MainActivity.appContext)) {
                            GeolocationPermissions.Callback callback = this.target.geolocationCallback;
                            if (callback != null) {
                                callback.invoke(this.target.geolocationOrigin, true, false);
                                return;
                            }
                        }
                        if (g6.d_2.C(MainActivity.appContext)) {
                            return;
                        }
                    }
                    MainActivity.loadingOverlay.getClass();
                    return;
                } else {
                    // Without permission, the request time is stored from the uptime clock and a
                    // pending geolocation callback may be denied. The toast shows on every path
                    // through this branch.
                    this.target.permissionRequestTime = SystemClock.uptimeMillis();
                    MainActivity.loadingOverlay.getClass();
                    if (g6.d_2.C(MainActivity.appContext)) {
                        MainActivity.loadingOverlay.getClass();
                        if (!LoadingOverlay.hasLocationPermission(MainActivity.appContext) && this.target.geolocationCallback != null) {
                            this.target.geolocationCallback.invoke(this.target.geolocationOrigin, false, false);
                        }
                    }
                    Toast.makeText(MainActivity.appContext, "Please accept location permission for better experience", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            case 2: {
                Integer result = (Integer) obj;
                WebView webView = MainActivity.webView;
                MainActivity mainActivity = this.target;
                mainActivity.getClass();
                // Set before the result is read, so it is TRUE on both paths. Example: a result of
                // 1 posts ViewUpdateRunnable index 1, while 0 or any other value posts index 2.
                MainActivity.returnedFromPurchase = Boolean.TRUE;
                if (result.intValue() == 1) {
                    MainActivity.currentActivity.runOnUiThread(new ViewUpdateRunnable(this.target, 1));
                    return;
                } else {
                    MainActivity.currentActivity.runOnUiThread(new ViewUpdateRunnable(this.target, 2));
                    return;
                }
            }
            case 3: {
                Integer result = (Integer) obj;
                WebView webView = MainActivity.webView;
                this.target.getClass();
                MainActivity.returnedFromPurchase = Boolean.TRUE;
                IapScreenData screenData = MainActivity.iapConfig.screenData;
                // returnedFromPurchase was just set to TRUE, so this compares TRUE with isEnabled.
                // Missing screenData, a null or false isEnabled, or an existing purchase or
                // subscription each post ViewUpdateRunnable index 4.
                if (screenData == null || !MainActivity.returnedFromPurchase.equals(screenData.isEnabled) || this.target.hasPurchased || this.target.hasSubscribed) {
                    MainActivity.currentActivity.runOnUiThread(new ViewUpdateRunnable(this.target, 4));
                    return;
                }
                this.target.purchaseScreen.getClass();
                return;
            }
            default: {
                Integer result = (Integer) obj;
                WebView webView = MainActivity.webView;
                this.target.getClass();
                // The integer result is ignored. If the g6.d_2.C check fails, nothing happens. If
                // it passes but permission is missing, fine and coarse location are both
                // requested.
                if (!g6.d_2.C(MainActivity.appContext)) {
                    MainActivity.loadingOverlay.getClass();
                    return;
                }
                MainActivity.loadingOverlay.getClass();
                if (!LoadingOverlay.hasLocationPermission(MainActivity.appContext)) {
                    this.target.locationPermissionLauncher.b(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                    return;
                }
                MainActivity mainActivity = this.target;
                // With permission held, a pending geolocation callback is granted first. Tracking
                // then starts only when locationTrackingEnabled is set and the check still passes.
                if (g6.d_2.C(MainActivity.appContext)) {
                    GeolocationPermissions.Callback callback = mainActivity.geolocationCallback;
                    if (callback != null) {
                        callback.invoke(mainActivity.geolocationOrigin, true, false);
                    }
                    if (!AppSettings.locationTrackingEnabled) {
                        return;
                    }
                    if (g6.d_2.C(MainActivity.appContext)) {
                        c8.u_2.l(MainActivity.locationTracker, MainActivity.appContext);
                        return;
                    }
                    MainActivity.loadingOverlay.getClass();
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
