package app;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

import com.web2native.MainActivity;

/**
 * One of four actions picked by index; value feeds every branch.
 */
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
            case 0:
                ((MainActivity) WebViewState.activity).applyToggle(this.value);
                return;
            case 1:
                MainActivity.webView.clearCache(true);
                MainActivity.webView.clearHistory();
                MainActivity.webView.clearFormData();
                // Cache mode 2 is LOAD_NO_CACHE, so later loads bypass the cache until the mode is
                // changed.
                MainActivity.webView.getSettings().setCacheMode(2);
                // Reload happens only when value is true; otherwise the cleared state applies on
                // the next load.
                if (this.value) {
                    MainActivity.webView.reload();
                    return;
                }
                return;
            case 2:
                try {
                    MainActivity.refreshLayout.setEnabled(this.value);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                Window window = MainActivity.currentActivity.getWindow();
                View decorView = window.getDecorView();
                int systemUiVisibility = decorView.getSystemUiVisibility();
                // toggle the light status bar flag
                decorView.setSystemUiVisibility(this.value ? systemUiVisibility | 8192 : systemUiVisibility & -8193);
                // These colors are fixed and set the same whether value is true or false.
                window.setStatusBarColor(Color.parseColor("#ffffff"));
                window.setNavigationBarColor(Color.parseColor("#000000"));
                return;
        }
    }
}
