/*
 * Which printer a connection is for: its serial (an IP address, a Bluetooth MAC or a USB
 * vid:pid), how it is reached, and the brand and command language that PrinterConnectionManager
 * picks the connection class by. The command language is the receipt one unless a caller names
 * another (tag printers pass "tspl"), so a network receipt printer given by its IP alone gets its
 * TCP connection.
 */
package com.fensaren.project_common.new_printer.model

import com.fensaren.project_common.new_printer.PrinterConnectType

data class PrinterInfoModel(
    val sn: String,
    val connectType: PrinterConnectType,
    val brandName: String? = null,
    val printerCommandType: String? = "universal_receipt",
    val printerMode: String? = null,
    val shopId: String? = null,
)
