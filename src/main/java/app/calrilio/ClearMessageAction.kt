/*
 * Empties the shared toast text when invoked, as a no-argument callback.
 */
package app.calrilio

import app.eventflow.ToastState

object ClearMessageAction : () -> Unit {
    override fun invoke() {
        ToastState.toastText.value = ""
    }
}
