/*
 * Pairs a mutable moimName with a chk flag, compared by both fields.
 */
package com.fenvavel.GPBIBLE.ETC

data class OpenItem(var moimName: String, var chk: Boolean)
