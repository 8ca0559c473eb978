/*
 * Tap action for one address row: it writes that row's fixed index into the shared selectedIndex
 * state.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.runtime.MutableState

/**
 * 选中地址的动作：把已选地址索引设为该项的索引。
 */
internal class SelectAddressAction(
    private val index: Int,
    private val selectedIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        setSelectedIndex(selectedIndex, index)
    }
}
