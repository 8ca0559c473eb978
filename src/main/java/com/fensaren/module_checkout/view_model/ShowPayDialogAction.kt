/*
 * Opens the pay dialog by setting the view model's dialog state true.
 */
package com.fensaren.module_checkout.view_model

class ShowPayDialogAction(private val model: BillViewModel) {
    operator fun invoke() {
        model.payDialogState.value = true
    }
}
