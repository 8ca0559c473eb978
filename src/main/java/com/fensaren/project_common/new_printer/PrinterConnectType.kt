/*
 * Chooses how a printer is reached. A stored type name is used when it matches an entry exactly;
 * otherwise the type is inferred from the shape of the printer's serial string and the mismatch is
 * reported.
 */
package com.fensaren.project_common.new_printer

import reporting.ErrorReporter

enum class PrinterConnectType {
    bluetooth, lan, usb;

    companion object {
        private val ipPattern = """\d{1,3}(\.\d{1,3}){3}""".toRegex()
        private val vidPidPattern = """\d+:\d+(:.+)?""".toRegex()
        private val macPattern = """([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}""".toRegex()

        @Suppress("NewApi")
        fun valueOfSafe(value: String?, sn: String): PrinterConnectType {
            // 安全获取枚举
            value?.let {
                // The comparison is case-sensitive against the lowercase entry names, so "LAN"
                // does not match and falls through to inference.
                entries.find { it.name == value }?.let {
                    return it
                }
            }

            // 自动匹配连接类型
            val matchedType = when {
                sn.matches(ipPattern) -> lan
                sn.matches(macPattern) -> bluetooth
                sn.matches(vidPidPattern) -> usb
                else -> bluetooth // 默认蓝牙连接
            }
            // A report is sent for every fallback, including when value is null.
            ErrorReporter.report(
                "Exception", mapOf(
                    "func" to "PrinterConnectType.valueOfSafe",
                    "msg" to "invalid printer_type, fallback by sn",
                    "rawValue" to (value ?: "null"),
                    "sn" to sn,
                    "fallback" to matchedType.name,
                    "stackTrace" to ErrorReporter.stackTrace()
                )
            )


            return matchedType
        }
    }
}
