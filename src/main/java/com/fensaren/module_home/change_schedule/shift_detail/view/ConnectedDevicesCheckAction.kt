/*
 * Checkbox callback that stores the inverse of the state captured at creation in the view model,
 * then has it recompute the selected total.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import kotlin.jvm.internal.Lambda

internal class ConnectedDevicesCheckAction(
    private val model: ShiftViewModel,
    private val checked: Boolean
) : Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(newValue: Boolean) {
        model.setConnectedPayDevicesChecked(!checked)
        model.recalculateSelectedTotal()
    }
}
