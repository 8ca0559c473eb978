/*
 * Callback that shows a success toast with the printer_printing string resource each time it is
 * invoked.
 */
package com.fensaren.module_delivery.order_detail

import com.fensaren.module_delivery.R
import app.common.util.ToastUtil

class ShowPrintingToast : () -> Unit {
    override fun invoke() {
        ToastUtil.showSuccess(R.string.printer_printing)
    }

}
