package com.fenvavel.GPBIBLE.ETC;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen measures that the layouts are sized from. */
public class ScreenUtils {

    /** The shorter side of the display, in pixels. */
    public static int getShortSide(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}
