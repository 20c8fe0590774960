/*
 * Declares an activity with no behaviour of its own beyond AppCompatActivity.
 */
package com.fenvavel.GPBIBLE.MODAL

import androidx.appcompat.app.AppCompatActivity

class LoginWeb : AppCompatActivity()
