/*
 * Invoking it selects the customerQRCode channel on the given bill view model.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class CustomerQrAction(private val model: BillViewModel) : Function0<Unit> {
    override fun invoke() {
        model.selectQrCode("customerQRCode")
    }
}
