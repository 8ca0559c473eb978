/*
 * Adapts a per-shift content-type function into the index-based form that lazy list items expects,
 * by looking up the shift at each index.
 */
package com.fensaren.module_home.change_schedule.ui.view

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

internal class ShiftItemsContentTypeLookup(
    private val contentType: (ShiftInfoItemModel) -> Any?,
    private val items: List<ShiftInfoItemModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
