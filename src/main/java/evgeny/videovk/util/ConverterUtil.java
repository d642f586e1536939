package evgeny.videovk.util;

import android.content.Context;

/**
 * Unit conversions.
 */
public class ConverterUtil {

    /**
     * Density-independent pixels to pixels of this screen: 20dp at density 3 is 60px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        // The result is not rounded. Callers needing whole pixels must round it themselves.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
