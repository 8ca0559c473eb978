/*
 * Click handler that asks the bill view model to add a new bill.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.view_model.BillViewModel

class AddToNewBillClick(
  private val model: BillViewModel
) : Function0<Unit> {
  override operator fun invoke() {
    model.addNewBill()
  }
}
