/*
 * Turns a per-item content-type function into an index-based one by passing items[index] to it.
 */
package com.fensaren.module_order.common.view

class DishCategoryHorizontalContentType(
    @JvmField val contentType: Function1<*, *>,
    @JvmField val items: List<*>
)  : Function1<Int, Any?> {

    @Suppress("UNCHECKED_CAST")
    private val typedContentType = (contentType as Function1<Any?, Any?>)

    override fun invoke(index: Int): Any? {

        // An index outside items throws.
        return typedContentType.invoke(items[index])
    }
}
