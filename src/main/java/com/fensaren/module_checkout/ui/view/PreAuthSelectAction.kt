package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel
import app.format.AppConfig

/**
 * Click handler for the pre-auth item; it holds only the view model.
 */
class PreAuthSelectAction(private val model: BillViewModel) : Function0<Unit> {
    override fun invoke() {
        // Selects the payment without an index (the view model's default applies)
        model.selectPayment(AppConfig.getRegionCode())
    }
}
