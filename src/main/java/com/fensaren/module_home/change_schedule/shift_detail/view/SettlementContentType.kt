/*
 * Turns a per-item content-type function into an index lookup by applying it to the item at that
 * index.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * 设备展示列表的ContentType
 */
class SettlementContentType(
    private val  contentType:(Any?) -> Any?,
    private val items: List<Any?>,
): (Int) -> Any?{
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
