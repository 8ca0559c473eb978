/*
 * Callable that hides the toast by setting its shared visibility flag to false.
 */
package com.fensaren.calrilio.main.ui

import app.eventflow.ToastState

object ClearFlagAction : () -> Unit {
    override fun invoke() {
        ToastState.visibleState.value = false
    }
}
