package pritavan.uz.util;

import android.content.Context;
import android.support.annotation.NonNull;

public class DisplayMetricsUtils {

    /**
     * dp is scaled by the display density; e.g. at density 2 (320 dpi), 4 becomes 8.
     */
    public static int dpToPx(@NonNull Context context, int dp){
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Inverse of dpToPx: at density 2, 8 becomes 4. The result is rounded to the nearest int.
     */
    public static int pxToDp(@NonNull Context context, int px){
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
