/*
 * Declares an empty Activity subclass that adds no members or overrides.
 */
package com.fenvavel.GPBIBLE

import android.app.Activity

class GT_BaseActivity__roomUsing : Activity()
