package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class EnableFlagAction(private val model: BillViewModel) : Function0<Unit> {
    override fun invoke() {
        // Only raises the flag; nothing here lowers it.
        model.preAuthTipVisible.value = true
    }
}
