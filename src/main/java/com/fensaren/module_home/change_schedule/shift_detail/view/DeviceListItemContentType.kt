package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * Default content type per list item: reads the item at the index and returns null.
 */
internal class DeviceListItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This read still throws on an out-of-range index, and every item shares null.
        items[index]
        return null
    }
}
