/*
 * Sorts dishes by name in ascending order through compareValues, which places null before
 * non-null.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.export_db.entity.DishModelEntity

internal class DishNameComparator : Comparator<DishModelEntity> {
    override fun compare(dish1: DishModelEntity, dish2: DishModelEntity): Int {
        return compareValues(dish1.name, dish2.name)
    }
}
