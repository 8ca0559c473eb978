/*
 * Turns a per-category key function into a lookup by list index over a fixed category list.
 */
package com.fensaren.module_order.common.view

import com.fensaren.export_db.entity.NewDishCategoryEntity
import kotlin.jvm.internal.Lambda

/** Maps a list index to the key of the category at that index. */
class DishCategoryItemsKey(
    private val key: (NewDishCategoryEntity) -> Any,
    private val items: List<NewDishCategoryEntity>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * The index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any {
        return this.key(items[index])
    }
}
