package com.fensaren.module_order.orderDetail

import app.common.util.ToastUtil
import com.fensaren.module_order.R

/**
 * Passed as onPrintSuccess, and shows the printer_printing success toast.
 */
object ShowPrintingToastAction : Function0<Unit> {
        override fun invoke() {
            ToastUtil.showSuccess(R.string.printer_printing)
        }
    }
