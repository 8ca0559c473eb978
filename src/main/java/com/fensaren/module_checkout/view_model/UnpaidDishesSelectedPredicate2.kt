/*
 * Tests whether an unpaid dish is selected by reading the current value of its isSelect state.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.UnpaidDishesModel

object UnpaidDishesSelectedPredicate2 : Function1<UnpaidDishesModel, Boolean> {
    override fun invoke(dish: UnpaidDishesModel): Boolean {
        return dish.isSelect.value
    }
}
