/*
 * Sets the shared selected address index back to 0, the first item, each time it is invoked.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.runtime.MutableState

/**
 * 重置已选地址索引的动作：将已选地址重置为第一项（index 0）。
 */
internal class ResetSelectIndexAction(
    private val selectedIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        setSelectedIndex(selectedIndex, 0)
    }
}
