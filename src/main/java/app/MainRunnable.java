package app;

import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.web2native.MainActivity;

import java.util.List;

/**
 * One of six actions picked by index; any index above 4 prints the page.
 */
public final class MainRunnable implements Runnable {
    public final int index;
    public final WebViewState state;

    public MainRunnable(WebViewState state, int index) {
        this.index = index;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0: {
                String url = MainActivity.webView.getUrl();
                List domains = this.state.whitelist.domains;
                p6.h_2.k(url, "url");
                p6.h_2.k(domains, "domainsList");
                return;
            }
            case 1: {
                WebView webView = MainActivity.webView;
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices
                // skip the request.
                if (Build.VERSION.SDK_INT >= 33) {
                    p6.h_2.k(MainActivity.currentActivity, "context");
                    MainActivity.notificationPermissionLauncher.b("android.permission.POST_NOTIFICATIONS");
                }
                return;
            }
            case 2:
                this.state.eventHandler.getClass();
                return;
            case 3: {
                ActivityHolder activityHolder = this.state.activityHolder;
                activityHolder.getClass();
                // Window failures are printed and swallowed, so the runnable never throws from
                // here.
                try {
                    // keep the screen on
                    activityHolder.mainActivity.getWindow().addFlags(128);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 4: {
                ActivityHolder activityHolder = this.state.activityHolder;
                activityHolder.getClass();
                try {
                    // Clears the same keep-screen-on flag, 128, that index 3 sets.
                    activityHolder.mainActivity.getWindow().clearFlags(128);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            default: {
                PrintManager printManager = (PrintManager) WebViewState.context.getSystemService("print");
                PrintDocumentAdapter printAdapter = MainActivity.webView.createPrintDocumentAdapter();
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                Boolean flag = AppSettings.initialized;
                // Pages are always A4, whatever the content.
                PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.ISO_A4;
                p6.h_2.h(mediaSize);
                builder.setMediaSize(mediaSize);
                PrintJob print = printManager.print("W2N_DOC Document", printAdapter, builder.build());
                // The status is read once, right after print() returns; a job still queued or
                // running shows no toast.
                if (print.isCompleted()) {
                    // Toast duration 1 is the long duration.
                    Toast.makeText(WebViewState.context, "Printing Success", 1).show();
                    return;
                } else if (print.isFailed()) {
                    Toast.makeText(WebViewState.context, "Printing Failed", 1).show();
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
