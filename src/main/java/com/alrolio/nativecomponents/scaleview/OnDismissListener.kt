/*
 * Passed to the transformer's dismiss; ScaleView answers by emitting dismissEvent.
 */
package com.alrolio.nativecomponents.scaleview

interface OnDismissListener {
    fun onDismiss()
}
