/*
 * Callback whose index picks one of two MainActivity actions: showing a banner view, or routing a
 * JSON result either to a UI update or to the purchase launcher.
 */
package app;

import android.view.View;
import android.webkit.WebView;

import c8.c6_2;

import com.web2native.MainActivity;
import com.web2native.iap.PurchaseAndSubscriptionActivity;

import org.json.JSONObject;

public final class MainActivityCallback implements eb.c_2 {
    public final int index;
    public final MainActivity target;

    public MainActivityCallback(MainActivity mainActivity, int index) {
        this.index = index;
        this.target = mainActivity;
    }

    @Override
    public final Object I(Object obj) {
        switch (this.index) {
            case 0: {
                // The view is kept in bannerView and then added to bannerContainer, which is made
                // visible (0 is View.VISIBLE). addView throws if the view already has a parent.
                View view = this.target.bannerView = (View) obj;
                Boolean flag = AppSettings.initialized;
                this.target.bannerContainer.addView(view);
                this.target.bannerContainer.setVisibility(0);
                return null;
            }
            default: {
                JSONObject json = (JSONObject) obj;
                WebView webView = MainActivity.webView;
                this.target.getClass();
                int requestCode = PurchaseAndSubscriptionActivity.requestCode;
                // When the c6_2.p check passes, or the user has already bought or subscribed,
                // ViewUpdateRunnable index 3 runs on the UI thread. Only otherwise does
                // purchaseLauncher fire.
                if (c6_2.p(json) || this.target.hasPurchased || this.target.hasSubscribed) {
                    MainActivity.currentActivity.runOnUiThread(new ViewUpdateRunnable(this.target, 3));
                    return sa.u_2.a;
                }
                this.target.purchaseLauncher.b(sa.u_2.a);
                return sa.u_2.a;
            }
        }
    }
}
