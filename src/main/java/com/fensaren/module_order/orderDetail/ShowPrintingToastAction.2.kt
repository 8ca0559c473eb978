package com.fensaren.module_order.orderDetail

import app.common.util.ToastUtil
import com.fensaren.module_order.R

/**
 * Holds no state, so one shared object serves as the callback.
 */
internal object ShowPrintingToastAction : () -> Unit {
    override fun invoke() {
        ToastUtil.showSuccess(R.string.printer_printing)
    }
}
