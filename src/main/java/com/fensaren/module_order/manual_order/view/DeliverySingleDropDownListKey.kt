/*
 * Produces a key by calling key with the index and the item stored there.
 */
package com.fensaren.module_order.manual_order.view

class DeliverySingleDropDownListKey(
    @JvmField val key: Function2<Int, Any?, Any>,
    @JvmField val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = key.invoke(index, items[index])
}
