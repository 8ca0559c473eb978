/*
 * The printer link types: USB, Bluetooth or SPI.
 */
package com.fensaren.hardware.common.enums

enum class PrintConnectType {
    USB,
    BLUETOOTH,
    SPI
}
