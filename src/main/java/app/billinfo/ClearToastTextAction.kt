/*
 * Resets the shared toast text state to an empty string.
 */
package app.billinfo

import app.eventflow.ToastState

internal object ClearToastTextAction : () -> Unit {
    override fun invoke() {
        ToastState.toastText.value = ""
    }
}
