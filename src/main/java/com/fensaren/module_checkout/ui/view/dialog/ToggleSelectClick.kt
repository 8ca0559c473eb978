/*
 * Click handler that inverts the dish's isSelect value, so two calls restore the original state.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.model.UnpaidDishesModel

class ToggleSelectClick(
  private val model: UnpaidDishesModel
) : Function0<Unit> {
  override operator fun invoke() {
    model.isSelect.value = !model.isSelect.value
  }
}
