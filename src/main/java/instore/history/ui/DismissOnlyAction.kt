/*
 * Calls dismiss with the given Boolean state and false, and does nothing more.
 */
package instore.history.ui

import androidx.compose.runtime.MutableState

internal class DismissOnlyAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dismiss(state, false)
    }
}
