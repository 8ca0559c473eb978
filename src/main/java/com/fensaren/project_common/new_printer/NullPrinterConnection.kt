/*
 * A PrinterConnection with no behavior, used for an unrecognized command type. connect never calls
 * back, so connectAsync's onSuccess and onFail stay silent. isConnected returns false, and
 * checkConnected calls onFail.
 */
package com.fensaren.project_common.new_printer

import com.fensaren.project_common.new_printer.model.PrintDataModel
import printer.PrinterConnection

// 未知打印命令类型使用的空实现
class NullPrinterConnection : PrinterConnection {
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
