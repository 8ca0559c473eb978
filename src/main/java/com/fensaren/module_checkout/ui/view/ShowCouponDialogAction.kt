package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class ShowCouponDialogAction(private val model: BillViewModel) : Function0<Unit> {
    override fun invoke() {
        // Opens the coupon dialog on no coupon picked yet; the dialog lowers its flag itself.
        model.showCouponDialog(coupon = null)
    }
}
