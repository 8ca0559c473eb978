/*
 * Turns an item-based key function into an index-based one by applying it to items[index].
 */
package com.fensaren.module_home.ui.view

class PrintWorkHorizontalListKey(
    val key: (item: Any) -> Any,
    val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
