/*
 * No-argument callback that sets the wrapped Boolean state to false.
 */
package app.payment.terminal

import androidx.compose.runtime.MutableState

internal class DismissDeviceStateAction(private val state: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        state.value = false
    }
}
