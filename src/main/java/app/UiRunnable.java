/*
 * Runnable that applies one boolean setting, chosen by index, to the app's UI: a toggle on
 * MainActivity, clearing WebView data, enabling refreshLayout, or the status bar style.
 */
package app;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;

import com.web2native.MainActivity;

public final class UiRunnable implements Runnable {
    public final int index;
    public final Object target;
    public final boolean value;

    public UiRunnable(Object target, boolean value, int index) {
        this.index = index;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.index) {
            // WebViewState.activity must be a MainActivity, or the cast throws ClassCastException.
            case 0:
                ((MainActivity) WebViewState.activity).applyToggle(this.value);
                return;
            case 1:
                // Cache, history and form data are cleared; value then decides whether the page
                // reloads at once.
                MainActivity.webView.clearCache(true);
                MainActivity.webView.clearHistory();
                MainActivity.webView.clearFormData();
                // Later loads bypass the cache until the mode is changed.
                MainActivity.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                if (this.value) {
                    MainActivity.webView.reload();
                    return;
                }
                return;
            case 2:
                try {
                    // Errors from setEnabled, including a null refreshLayout, are printed and
                    // swallowed.
                    MainActivity.refreshLayout.setEnabled(this.value);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                Window window = MainActivity.currentActivity.getWindow();
                View decorView = window.getDecorView();
                // Example: value true ORs SYSTEM_UI_FLAG_LIGHT_STATUS_BAR into the current flags,
                // asking for dark status bar icons, and false masks it out. Other visibility bits
                // are kept, and the bar colors are set to the same values either way.
                int systemUiVisibility = decorView.getSystemUiVisibility();
                // toggle the light status bar flag
                decorView.setSystemUiVisibility(this.value ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
                return;
        }
    }
}
