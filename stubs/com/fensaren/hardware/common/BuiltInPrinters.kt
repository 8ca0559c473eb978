/*
 * A stand-in for the device side of the hardware module: the vendor printer services of iMin,
 * Sunmi and Tianyu POS terminals (their SDKs are not served by a registry). open asks the terminal
 * for the printer of a brand; this machine is no such terminal, so no brand has a built-in printer
 * and open fails the way it does on a device without one.
 */
package com.fensaren.hardware.common

import java.net.ConnectException

object BuiltInPrinters {
    @Throws(ConnectException::class)
    fun open(brand: String): BuiltInPrinter {
        throw ConnectException("No built-in $brand printer on this device")
    }
}
