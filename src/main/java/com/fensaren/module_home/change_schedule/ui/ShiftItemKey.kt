/*
 * Turns a list index into a key by applying the key function to the item at that index. An index
 * outside items throws.
 */
package com.fensaren.module_home.change_schedule.ui

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

class ShiftItemKey(
    private val key: (ShiftInfoItemModel) -> Any?,
    private val items: List<ShiftInfoItemModel>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
