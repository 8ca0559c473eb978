/*
 * Lists the kinds of printer address or serial number that are told apart.
 */
package com.starmicronics.stario10.internal.commandparser

internal enum class PrinterAddressType {
    BluetoothAddress,
    MacAddress,
    WLANMacAddress,
    UsbSerialNumber,
    ProductSerialNumber,
    BluetoothLEAddress,
}
