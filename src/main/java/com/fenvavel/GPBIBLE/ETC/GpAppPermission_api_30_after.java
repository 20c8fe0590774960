/*
 * Declares an empty Activity subclass with no behavior of its own.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.app.Activity;

public class GpAppPermission_api_30_after extends Activity {
}
