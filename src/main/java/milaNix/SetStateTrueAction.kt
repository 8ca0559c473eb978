/*
 * Callback that sets the given Boolean state to true, where it stays.
 */
package milaNix

import androidx.compose.runtime.MutableState

class SetStateTrueAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}
