/*
 * No-argument callback that shows the printer_printing string as a toast when invoked.
 */
package com.fensaren.module_webview.view_model

import app.common.util.ToastUtil
import com.fensaren.module_webview.R

class PrintingToastAltLambda : Function0<Unit> {
    override operator fun invoke() {
        ToastUtil.showTextRes(R.string.printer_printing)
    }
}
