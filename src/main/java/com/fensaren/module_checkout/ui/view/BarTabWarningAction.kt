package com.fensaren.module_checkout.ui.view

import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import app.common.util.ToastUtil

class BarTabWarningAction(private val model: BillViewModel) : Function0<Unit> {
    /**
     * Only shows a toast; when no pre-auth payment is running, the click has no effect.
     */
    override fun invoke() {
        // The bill can't be changed while a bar tab pre-auth payment is running
        if (barTabPreAuthPaying(model.orderDetail)) {
            ToastUtil.showTextRes(R.string.bar_tab_can_not_operation)
        }
    }
}
