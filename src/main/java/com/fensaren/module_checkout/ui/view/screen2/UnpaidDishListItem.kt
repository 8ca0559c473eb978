/*
 * Builds a lazy-list item lambda that draws one unpaid dish through showDishItem, passing the view
 * model and screen state along unchanged.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.view_model.BillViewModel

internal fun unpaidDishListItem(
    model: BillViewModel,
    state: BillScreenState,
    dish: UnpaidDishesModel
): @Composable LazyItemScope.() -> Unit = {
    Screen2BillDishItem(model, state, dish)
}
