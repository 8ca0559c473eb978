/*
 * Calls dismiss on the Boolean state with false first, and only then runs the wrapped action.
 */
package instore.history.ui

import androidx.compose.runtime.MutableState

internal class DismissThenRunAction(
    private val action: () -> Unit,
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dismiss(state, false)
        action()
    }
}
