/*
 * Turns a per-category content-type function into a lookup by list index over a fixed category
 * list.
 */
package com.fensaren.module_order.common.view

import com.fensaren.export_db.entity.NewDishCategoryEntity
import kotlin.jvm.internal.Lambda

/** Maps a list index to the content type of the category at that index. */
class DishCategoryItemsContentType(
    private val contentType: (NewDishCategoryEntity) -> Any?,
    private val items: List<NewDishCategoryEntity>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * The result may be null, as with the null default used for every item.
     */
    override fun invoke(index: Int): Any? {
        return this.contentType(items[index])
    }
}
