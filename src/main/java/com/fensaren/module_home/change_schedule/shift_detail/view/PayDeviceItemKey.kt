/*
 * Adapts a per-item key function to index-based lookup; an index outside the captured list throws,
 * as List indexing does.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.data.checkout.model.PayDeviceListItemModel
import kotlin.jvm.internal.Lambda

internal class PayDeviceItemKey(
    private val key: Function1<PayDeviceListItemModel, Any>,
    private val items: List<PayDeviceListItemModel>
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
