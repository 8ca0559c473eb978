/*
 * A stand-in for the TSPL label-printer SDK (package io; no registry serves it): the TSPL printer
 * on one open connection. start tells the callback whether that connection is still open: 1 when
 * it is, 0 when it is closed or missing.
 */
package io

class PrinterSession(private val connection: DeviceConnection?) : TsplPrinter(connection) {

    fun start(callback: (Int) -> Unit) {
        callback(if (connection?.isOpen == true) 1 else 0)
    }
}
