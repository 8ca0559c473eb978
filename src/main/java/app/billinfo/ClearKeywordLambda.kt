package app.billinfo

import app.eventflow.ToastState

/**
 * Resets the shared toast text, which every caller reads and writes.
 */
internal object ClearKeywordLambda : () -> Unit {
    override fun invoke() {
        ToastState.toastText.value = ""
    }
}
