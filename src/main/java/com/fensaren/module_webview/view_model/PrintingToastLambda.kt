/*
 * Callback with no arguments that toasts the printer_printing string resource each call.
 */
package com.fensaren.module_webview.view_model

import app.common.util.ToastUtil
import com.fensaren.module_webview.R

class PrintingToastLambda : Function0<Unit> {
    override operator fun invoke() {
        ToastUtil.showTextRes(R.string.printer_printing)
    }
}
