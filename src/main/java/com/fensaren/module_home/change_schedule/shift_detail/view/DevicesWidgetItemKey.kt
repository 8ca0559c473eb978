/*
 * Turns a per-item key function into an index-based key lookup by applying it to the item at that
 * index in items.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * 设备展示列表的key
 */
class DevicesWidgetItemKey(
    private val  key:(Any?) -> Any?,
    private val items: List<Any?>,
    ): (Int) -> Any?{
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }

}
