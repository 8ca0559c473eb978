/*
 * Click handler that sets the shift view model's queued state to true each time it is invoked.
 */
package com.fensaren.module_home.change_schedule.ui.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftEditClickAction(
    private val viewModel: ShiftViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.setQueued(true)
    }
}
