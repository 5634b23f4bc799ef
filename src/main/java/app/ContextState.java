/*
 * Pairs an Android Context with a mutable readiness flag that starts false.
 */
package app;

import android.content.Context;

public final class ContextState {
    public boolean isReady;
    public final Context context;

    public ContextState(Context context) {
        this.context = context;
    }
}
