package com.fensaren.module_checkout.ui.view

import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import app.common.util.ToastUtil

/**
 * Shows a toast only during a bar tab pre-authorisation payment; otherwise nothing happens.
 */
internal class VoucherBarTabBlockAction(private val billViewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        // A bar tab pre-authorisation payment in progress does not allow this operation
        if (billViewModel.orderDetail.barTabPreAuthPaying()) {
            ToastUtil.showTextRes(R.string.bar_tab_can_not_operation)
        }
    }
}
