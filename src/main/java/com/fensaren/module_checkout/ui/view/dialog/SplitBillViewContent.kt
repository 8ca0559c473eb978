/*
 * Renders the dish at each index with SplitBillDishItem, passing true as the first argument only
 * for index 0, with a ToggleSelectClick that flips that dish's isSelect.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

import com.fensaren.module_checkout.model.UnpaidDishesModel

class SplitBillViewContent(
  private val items: List<UnpaidDishesModel>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override operator fun invoke(
    itemScope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    val item: UnpaidDishesModel = items[index]
    SplitBillDishItem(index == 0, item, ToggleSelectClick(item))
  }
}
