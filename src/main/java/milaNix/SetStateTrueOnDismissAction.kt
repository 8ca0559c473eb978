/*
 * Sets the given Boolean state to true when called, like SetStateTrueAction.
 */
package milaNix

import androidx.compose.runtime.MutableState

class SetStateTrueOnDismissAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}
