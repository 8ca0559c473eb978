/*
 * Describes one product inside a combo group, with its name, count, option lists and optional
 * pizza-building details.
 */
package com.fensaren.module_delivery.common.model

import com.fensaren.data.order.model.detail_v2.PizzaBuildingInfo
import com.fensaren.module_order_list.common.model.ExtraOptionVO

data class DishComboProductVO(
    val name : String? = null,
    val quantity : Int = 0,
    val extraNeeding : List<ExtraOptionVO>? = null,
    val extraOptions : List<ExtraOptionVO>? = null,
    val toppingList : List<ExtraOptionVO>? = null,
    val pizzaBuildingInfo: PizzaBuildingInfo? = null,
)
