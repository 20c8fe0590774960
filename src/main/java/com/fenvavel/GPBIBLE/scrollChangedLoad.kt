/*
 * Delegates entirely to load_ContinueList with no other steps.
 */
package com.fenvavel.GPBIBLE

suspend fun GT_BaseActivity.scrollChangedLoad() {

        load_ContinueList()

}
