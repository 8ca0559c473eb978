/*
 * The link to the printer built into a POS terminal of one brand ("imin", "sunmi", "tian_yu",
 * "tian_yu_big"), kept by PrinterConnectionService under the brand name. connect opens the brand's printer
 * through the hardware module, and callers print through printer; it counts as connected while it
 * holds one. A terminal without that printer throws java.net.ConnectException.
 */
package com.fensaren.data.printer.print.bluetooth.connection

import com.fensaren.hardware.common.BuiltInPrinter
import com.fensaren.hardware.common.BuiltInPrinters
import java.net.ConnectException

class PrinterConnection(val brandName: String) : BasePrinterConnection() {

    var printer: BuiltInPrinter? = null
        private set

    @Throws(ConnectException::class)
    override fun connect(onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?): BasePrinterConnection {
        if (printer == null) {
            try {
                printer = BuiltInPrinters.open(brandName)
            } catch (e: ConnectException) {
                onFailure?.invoke()
                throw e
            }
        }
        onSuccess?.invoke()
        return this
    }

    override fun disconnect(): BasePrinterConnection {
        printer = null
        return super.disconnect()
    }

    override fun isConnected(): Boolean = printer != null
}
