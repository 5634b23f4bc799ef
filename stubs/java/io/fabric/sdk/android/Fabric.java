// Stand-in for Fabric (crash reporting service, not reachable here): with() takes the kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
