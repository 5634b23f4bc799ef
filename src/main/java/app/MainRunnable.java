/*
 * Runnable for several WebView-related actions, chosen by index: asking for notification
 * permission, turning keep-screen-on on or off for the main window, and printing the current page.
 * Two indexes only check that values exist.
 */
package app;

import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.web2native.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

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
                // Throws if the page has no URL yet or the whitelist has no domain list; nothing
                // else is done with them.
                String url = MainActivity.webView.getUrl();
                List domains = this.state.whitelist.domains;
                Intrinsics.checkNotNullParameter(url, "url");
                Intrinsics.checkNotNullParameter(domains, "domainsList");
                return;
            }
            case 1: {
                // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so
                // older devices skip the request entirely.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Intrinsics.checkNotNullParameter(MainActivity.currentActivity, "context");
                    MainActivity.notificationPermissionLauncher.b("android.permission.POST_NOTIFICATIONS");
                }
                return;
            }
            case 2:
                // Only a null check on eventHandler; index 2 has no other effect.
                this.state.eventHandler.getClass();
                return;
            case 3: {
                ActivityHolder activityHolder = this.state.activityHolder;
                // getClass() throws on a null holder before the window is touched. Any exception
                // from the window call is printed and dropped.
                activityHolder.getClass();
                try {
                    activityHolder.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
                    // Clears the same keep-screen-on flag that index 3 sets.
                    activityHolder.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            default: {
                // Sends the whole WebView to the print service on A4 paper under the job name
                // "W2N_DOC Document".
                PrintManager printManager = (PrintManager) WebViewState.context.getSystemService("print");
                PrintDocumentAdapter printAdapter = MainActivity.webView.createPrintDocumentAdapter();
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                Boolean flag = AppSettings.initialized;
                PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.ISO_A4;
                Intrinsics.checkNotNull(mediaSize);
                builder.setMediaSize(mediaSize);
                PrintJob printJob = printManager.print("W2N_DOC Document", printAdapter, builder.build());
                // The job state is read once, right after print returns. A toast appears only if
                // the job is already completed or failed; a job still queued or running gets no
                // message.
                if (printJob.isCompleted()) {
                    Toast.makeText(WebViewState.context, "Printing Success", Toast.LENGTH_LONG).show();
                    return;
                } else if (printJob.isFailed()) {
                    Toast.makeText(WebViewState.context, "Printing Failed", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
