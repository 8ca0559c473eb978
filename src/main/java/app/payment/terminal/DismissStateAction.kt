/*
 * Callback object whose every invocation writes false into the held state.
 */
package app.payment.terminal

import androidx.compose.runtime.MutableState

internal class DismissStateAction(private val state: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        state.value = false
    }
}
