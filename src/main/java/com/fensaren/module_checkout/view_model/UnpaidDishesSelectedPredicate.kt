/*
 * Tests whether an unpaid dish is selected by reading its isSelect state's current value.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.UnpaidDishesModel

object UnpaidDishesSelectedPredicate : Function1<UnpaidDishesModel, Boolean> {
    override fun invoke(dish: UnpaidDishesModel): Boolean {
        return dish.isSelect.value
    }
}
