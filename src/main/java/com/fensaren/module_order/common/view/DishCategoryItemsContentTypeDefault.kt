/*
 * Returns null as the content type for any item, ignoring its argument.
 */
package com.fensaren.module_order.common.view

import kotlin.jvm.internal.Lambda

/** Default content type of the category list: every item gets `null`. */
class DishCategoryItemsContentTypeDefault : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
