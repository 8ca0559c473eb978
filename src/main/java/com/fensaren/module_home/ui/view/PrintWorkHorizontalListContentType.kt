/*
 * Turns an item-based content-type function into an index-based one for the horizontal printer
 * list.
 */
package com.fensaren.module_home.ui.view

class PrintWorkHorizontalListContentType(
    val contentType: (item: Any) -> Any?,
    val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
