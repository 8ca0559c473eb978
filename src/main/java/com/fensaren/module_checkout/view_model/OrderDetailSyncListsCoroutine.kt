/*
 * Replaces the view model's initial unpaid-dishes and dishes lists with the given lists and
 * returns the dishes list.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.module_checkout.model.UnpaidDishesModel

class OrderDetailSyncListsCoroutine(
    private val billViewModel: BillViewModel,
    private val unpaidDishes: List<UnpaidDishesModel>,
    private val dishes: List<DishesItem>
) {
    suspend fun invoke(): SnapshotStateList<DishesItem> {
        val initialUnpaidDishes = billViewModel.getInitialUnpaidDishes()
        // Clearing before adding makes each call a full replacement, so repeated calls leave no
        // duplicates; the returned object is the one getInitialDishesItem supplied, so later edits
        // to it change that list.
        initialUnpaidDishes.clear()
        initialUnpaidDishes.addAll(unpaidDishes)
        val initialDishesItem = billViewModel.getInitialDishesItem()
        initialDishesItem.clear()
        initialDishesItem.addAll(dishes)
        return initialDishesItem
    }
}
