/*
 * Does the same as ToggleSelectClick: each call inverts the dish's isSelect value in place.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.model.UnpaidDishesModel

class ToggleSelectClickAlt(
  private val model: UnpaidDishesModel
) : Function0<Unit> {
  override operator fun invoke() {
    model.isSelect.value = !model.isSelect.value
  }
}
