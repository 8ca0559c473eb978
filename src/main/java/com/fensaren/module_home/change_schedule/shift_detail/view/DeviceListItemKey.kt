package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * Key of each indexed list item: the given key function applied to the index and the item.
 */
private class DeviceListItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An out-of-range index throws IndexOutOfBoundsException before key is called.
        return key.invoke(index, items[index])
    }
}
