/*
 * Refreshes MainActivity on its UI thread. Mode 0 posts a mode 1 copy through runOnUiThread, and
 * any other mode calls refreshUi directly on the current thread.
 */
package app;

import com.web2native.MainActivity;

public final class ActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;


    public ActivityRunnable(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }


    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Re-posts itself with mode 1 onto the UI thread
                activity.runOnUiThread(new ActivityRunnable(activity, 1));
                return;
            default:
                activity.refreshUi();
                return;
        }

    }
}
