/*
 * Renders the dish at each index with SplitBillDishItem, always passing false as the first
 * argument, with a ToggleSelectClickAlt that flips that dish's isSelect.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

import com.fensaren.module_checkout.model.UnpaidDishesModel

class SplitBillViewItemsContent(
  private val items: List<UnpaidDishesModel>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override operator fun invoke(
    itemScope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    val item: UnpaidDishesModel = items[index]
    SplitBillDishItem(false, item, ToggleSelectClickAlt(item))
  }
}
