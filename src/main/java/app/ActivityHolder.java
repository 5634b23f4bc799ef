/*
 * Keeps a single final reference to the MainActivity supplied at construction.
 */
package app;

import com.web2native.MainActivity;

public final class ActivityHolder {
    public final MainActivity mainActivity;

    public ActivityHolder(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
