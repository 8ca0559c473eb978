/*
 * Reads the selected index at call time, not at construction, and passes it to onSelected.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.runtime.MutableState

/**
 * 将已选地址的索引回调给 [onSelected] 的动作。
 */
internal class SelectedIndexCallbackAction(
    private val onSelected: (Int) -> Unit,
    private val selectedIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        onSelected(getSelectedIndex(selectedIndex))
    }
}
