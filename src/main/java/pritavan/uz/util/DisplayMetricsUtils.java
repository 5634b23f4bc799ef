package pritavan.uz.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

public class DisplayMetricsUtils {

    /**
     * The px parameter holds the dp value. It is scaled by xdpi/160, not by density; e.g. at xdpi
     * 320, 4 becomes 8.
     */
    public static int dpToPx(@NonNull Context context, int px){
        int dp = 0;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        dp = Math.round(px * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Inverse of dpToPx: at xdpi 320, 8 becomes 4. The result is rounded to the nearest int.
     */
    public static int pxToDp(@NonNull Context context, int dp){
        int px = 0;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        px = Math.round(dp / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

        return px;
    }
}
