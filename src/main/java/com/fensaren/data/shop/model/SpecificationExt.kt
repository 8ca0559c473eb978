/*
 * Default specification of a dish: the SKU whose spec is marked default.
 */
package com.fensaren.data.shop.model

import com.fensaren.export_db.entity.DishModelEntity

fun haveDefaultSpecification(dish: DishModelEntity): Boolean = getDefaultSpecificationIndex(dish) >= 0

/**
 * Index of the default SKU in sku_list, or -1 when none is marked default.
 */
fun getDefaultSpecificationIndex(dish: DishModelEntity): Int =
    dish.sku_list?.indexOfFirst { it.spec.is_default } ?: -1
