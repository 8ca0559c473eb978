package com.fensaren.module_order.common.view

class DishCategoryHorizontalKey(
    @JvmField val key: Function1<*, *>,
    @JvmField val items: List<*>
)  : Function1<Int, Any?> {

    /**
     * Unchecked cast: key must accept every element stored in items.
     */
    @Suppress("UNCHECKED_CAST")
    private val key2 = (key as Function1<Any?, Any?>)

    override fun invoke(index: Int): Any? {


        return key2.invoke(items[index])
    }
}
