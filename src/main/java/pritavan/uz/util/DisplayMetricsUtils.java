package pritavan.uz.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

public class DisplayMetricsUtils {

    /**
     * The px parameter holds the dp value. It is scaled by the display density; e.g. at density 2
     * (320 dpi), 4 becomes 8.
     */
    public static int dpToPx(@NonNull Context context, int px){
        int dp = 0;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        dp = Math.round(px * metrics.density);
        return dp;
    }

    /**
     * Inverse of dpToPx: at density 2, 8 becomes 4. The result is rounded to the nearest int.
     */
    public static int pxToDp(@NonNull Context context, int dp){
        int px = 0;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        px = Math.round(dp / metrics.density);

        return px;
    }
}
