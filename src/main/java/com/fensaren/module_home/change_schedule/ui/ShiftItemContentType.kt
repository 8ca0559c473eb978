/*
 * Maps a list index to a content type by applying contentType to items at that index. An index
 * outside the list throws.
 */
package com.fensaren.module_home.change_schedule.ui

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

class ShiftItemContentType(
    private val contentType: (ShiftInfoItemModel) -> Any?,
    private val items: List<ShiftInfoItemModel>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
