/*
 * Builds the per-digit handler that adds each digit to the model and raises a flag once four are
 * held.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.runtime.MutableState
import com.fensaren.module_login.LoginViewModel

fun PinDigitInputHandler(
    model: LoginViewModel,
    state: MutableState<Boolean>
): (String) -> Unit = {
    model.addPinCode(it)
    // a full PIN has four digits
    if (model.pinCodes.size == 4) {
        // Only an exact size of four raises it, so three or five leave the flag unchanged, and
        // nothing here resets it.
        state.value = true
    }
}
