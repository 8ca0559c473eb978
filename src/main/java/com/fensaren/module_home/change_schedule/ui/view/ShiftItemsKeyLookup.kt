/*
 * Adapts a per-shift key function into an index-based key lookup over the given list.
 */
package com.fensaren.module_home.change_schedule.ui.view

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

internal class ShiftItemsKeyLookup(
    private val key: (ShiftInfoItemModel) -> Any,
    private val items: List<ShiftInfoItemModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
