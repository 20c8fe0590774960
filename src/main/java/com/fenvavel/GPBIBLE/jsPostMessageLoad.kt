/*
 * Loads the latest list, then applies font size, text view setup and hash box.
 */
package com.fenvavel.GPBIBLE

suspend fun GT_BaseActivity.jsPostMessageLoad() {

    load_LatestList()

    change_font_size()
    initTextVw_afterLoaded()

    readyHashBox()
}
