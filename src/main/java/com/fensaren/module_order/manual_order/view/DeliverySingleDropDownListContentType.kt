/*
 * Reads the item at an index, so an out-of-range index throws, then returns null.
 */
package com.fensaren.module_order.manual_order.view

class DeliverySingleDropDownListContentType(
    @JvmField val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
