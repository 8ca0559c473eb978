/*
 * Singleton no-argument callback; every invocation shows the printer_printing string as a success
 * toast.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_order_list.R
import app.common.util.ToastUtil

object ShowPrintingToastAction : () -> Unit {
    override fun invoke() {
        ToastUtil.showSuccess(R.string.printer_printing)
    }
}
