/*
 * The three connection states a printer connection reports through status().
 */
package com.fensaren.project_common.new_printer

enum class PrinterStatus {
    connecting, connected, disconnected
}
