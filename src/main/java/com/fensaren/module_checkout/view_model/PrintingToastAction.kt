/*
 * Shows a success toast with the printer-printing message when invoked.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.ToastUtil
import com.fensaren.module_checkout.R

object PrintingToastAction {
    operator fun invoke() {
        ToastUtil.showSuccess(R.string.printer_printing)
    }
}
