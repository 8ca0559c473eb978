/*
 * Callable object that closes a menu by writing false into the shared Boolean state.
 */
package app.scale.dropdown

import androidx.compose.runtime.MutableState

class DismissMenuAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = false
    }
}
