/*
 * Adapts a per-item content-type function to index-based lookup: the index selects an entry in the
 * captured list, whose result is returned unchanged.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.data.checkout.model.PayDeviceListItemModel
import kotlin.jvm.internal.Lambda

internal class PayDeviceItemContentType(
    private val contentType: Function1<PayDeviceListItemModel, Any?>,
    private val items: List<PayDeviceListItemModel>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
