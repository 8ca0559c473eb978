/*
 * Adapts a per-item key function into an index-based one by passing items[index] to it.
 */
package com.fensaren.module_order.common.view

class DishCategoryHorizontalKey(
    @JvmField val key: Function1<*, *>,
    @JvmField val items: List<*>
)  : Function1<Int, Any?> {

    @Suppress("UNCHECKED_CAST")
    private val typedKey = (key as Function1<Any?, Any?>)

    override fun invoke(index: Int): Any? {


        return typedKey.invoke(items[index])
    }
}
