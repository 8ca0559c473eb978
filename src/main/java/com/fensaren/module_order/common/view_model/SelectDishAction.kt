/*
 * Callback that adds the stored dish to the shopping cart, or does nothing when the dish is null.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.export_db.entity.DishModelEntity

internal class SelectDishAction(
    private val entity: DishModelEntity?,
    private val model: OrderBaseViewModel
) : Function0<Unit> {
    override fun invoke() {
        entity?.let { dishEntity ->
            model.addToShopCart(dishEntity)
        }
    }
}
