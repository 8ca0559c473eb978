/*
 * A PrinterConnection that does nothing: connect calls neither callback, send discards the data,
 * and status always reports disconnected. The manager therefore treats it as a printer that is
 * never connected and never busy, and connectAsync callers get no callback.
 */
package com.fensaren.project_common.new_printer

import com.fensaren.project_common.new_printer.model.PrintDataModel
import printer.PrinterConnection

// 不支持的连接类型使用的空实现
class FallbackPrinterConnection : PrinterConnection {
    override fun connect(onFail: (Exception) -> Unit, connectSuc: () -> Unit) {
    }

    override fun disconnect() {
    }

    override fun send(data: PrintDataModel) {
    }

    override fun isBusy(): Boolean {
        return false
    }

    override fun status(): PrinterStatus {
        return PrinterStatus.disconnected
    }
}
