package com.fensaren.module_crm.dialog

import androidx.compose.runtime.MutableState

/** The chosen address's index, as the address list's actions read it. */
internal fun getSelectedIndex(selectedIndex: MutableState<Int>): Int = selectedIndex.value

/** Chooses the address at [index]; one index is shared, so this replaces the earlier choice. */
internal fun setSelectedIndex(selectedIndex: MutableState<Int>, index: Int) {
    selectedIndex.value = index
}
