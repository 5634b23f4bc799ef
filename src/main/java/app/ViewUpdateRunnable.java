/*
 * Applies one UI change to the main activity, chosen by mode. Mode 0 hides
 * MainActivity.overlayView, but only when overlayAnchor, overlayTarget and overlayView are all set
 * and the view is visible. Modes 1, 3 and 4 call restoreUi and hide progressView. Mode 2 shows a
 * short "Payment Failed" toast, and any other mode calls resumeUi.
 */
package app;

import android.view.View;
import android.widget.Toast;

import com.web2native.MainActivity;

public final class ViewUpdateRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public ViewUpdateRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                if (!(MainActivity.overlayAnchor == null || MainActivity.overlayTarget == null || MainActivity.overlayView == null || MainActivity.overlayView.getVisibility() != View.VISIBLE)) {
                    MainActivity.overlayView.setVisibility(View.GONE);
                }
                return;
            case 1:
                activity.restoreUi();
                activity.progressView.setVisibility(View.GONE);
                return;
            case 2:
                Toast.makeText(MainActivity.appContext, "Payment Failed", Toast.LENGTH_SHORT).show();
                return;
            case 3:
                activity.restoreUi();
                activity.progressView.setVisibility(View.GONE);
                return;
            case 4:
                activity.restoreUi();
                activity.progressView.setVisibility(View.GONE);
                return;
            default:
                activity.resumeUi();
        }
    }
}
