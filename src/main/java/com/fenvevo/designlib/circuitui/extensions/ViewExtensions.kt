/*
 * GONE hides a view and frees its layout space; VISIBLE shows it.
 */
package com.fenvevo.designlib.circuitui.extensions

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}
