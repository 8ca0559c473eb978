/*
 * Callback that passes its Boolean state and false to updateFlag each time it is invoked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.MutableState

class HideStateAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        updateFlag(state, false)
    }
}
