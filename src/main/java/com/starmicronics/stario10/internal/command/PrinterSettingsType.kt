/*
 * Pairs each printer-settings kind, user or factory, with its byte code.
 */
package com.starmicronics.stario10.internal.command

enum class PrinterSettingsType(val code: Byte) {
    User(0x23),
    Factory(0x3b),
}
