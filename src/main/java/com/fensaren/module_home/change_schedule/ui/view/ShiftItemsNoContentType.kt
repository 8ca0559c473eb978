/*
 * Content-type function that returns null for every shift, so all rows share one type.
 */
package com.fensaren.module_home.change_schedule.ui.view

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

internal class ShiftItemsNoContentType : (ShiftInfoItemModel) -> Any? {
    override fun invoke(shift: ShiftInfoItemModel): Any? = null
}
