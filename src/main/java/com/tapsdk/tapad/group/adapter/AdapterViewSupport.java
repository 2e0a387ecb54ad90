package com.tapsdk.tapad.group.adapter;

import android.content.Context;

public final class AdapterViewSupport {

    private AdapterViewSupport() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Negative values (MATCH_PARENT, WRAP_CONTENT) pass through unchanged.
     */
    public static float pxToDp(Context context, int px) {
        return px < 0 ? px : px / context.getResources().getDisplayMetrics().density;
    }
}
