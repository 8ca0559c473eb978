/*
 * Builds a lazy-list item lambda for a dish group entry; its body calls Screen2BillDishItem exactly as
 * unpaidDishListItem does.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.view_model.BillViewModel

internal fun unpaidDishGroupItem(
    model: BillViewModel,
    state: BillScreenState,
    dish: UnpaidDishesModel
): @Composable LazyItemScope.() -> Unit = {
    Screen2BillDishItem(model, state, dish)
}
