/*
 * Defers one of several MainActivity start-up actions into a Function0, chosen by the index given
 * at construction. invoke() switches on that index; cases 0, 1 and 3 cast the target to
 * MainActivity, so a target of any other class fails there with ClassCastException.
 */
package app;

import android.app.Activity;

import com.web2native.MainActivity;

import kotlin.jvm.functions.Function0;

public final class ActivityTask implements Function0 {
    public final int index;
    public final androidx.activity.k_2 target;

    public ActivityTask(androidx.activity.k_2 mainActivity, int index) {
        this.index = index;
        this.target = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                activity.startMainFlow();
                return null;
            }
            // Indexes 1 and 3 run the same steps. Launch data is built from launchSource only when
            // it is still null, so a repeat call keeps what an earlier one built. The static
            // alternateFlowEnabled flag then picks which flow starts.
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                if (activity.launchData == null) {
                    activity.prepareLaunchData(activity.launchSource);
                }
                if (!MainActivity.alternateFlowEnabled) {
                    activity.startMainFlow();
                } else {
                    activity.startAlternateFlow();
                }
                return null;
            }
            case 2: {
                Activity activity = this.target;
                // getClass() throws NullPointerException on a null target before anything is
                // posted to the UI thread.
                activity.getClass();
                activity.runOnUiThread(new p.h_2(4));
                return null;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.target;
                if (activity.launchData == null) {
                    activity.prepareLaunchData(activity.launchSource);
                }
                if (!MainActivity.alternateFlowEnabled) {
                    activity.startMainFlow();
                } else {
                    activity.startAlternateFlow();
                }
                return null;
            }
            // Any index above 3, or below 0, lands here.
            default:
                this.target.reportFullyDrawn();
                return null;
        }
    }
}
