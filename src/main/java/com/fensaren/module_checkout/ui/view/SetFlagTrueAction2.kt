package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

/**
 * Opens the more panel with no canOperate or bar tab check.
 */
internal class SetFlagTrueAction2(private val billViewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        billViewModel.setMorePanelVisible(true)
    }
}
