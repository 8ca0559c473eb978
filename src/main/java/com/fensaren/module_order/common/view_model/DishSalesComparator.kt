/*
 * Sorts dishes by sales quantity descending; swapped arguments put a dish with 10 sales before one
 * with 3.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.export_db.entity.DishModelEntity

internal class DishSalesComparator : Comparator<DishModelEntity> {
    override fun compare(left: DishModelEntity, right: DishModelEntity): Int {
        return compareValues(right.sales_quantity, left.sales_quantity)
    }
}
