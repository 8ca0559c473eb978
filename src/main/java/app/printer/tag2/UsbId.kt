/*
 * Converts between a USB device and its decimal "vendorId:productId" text; parseVidPid throws when
 * the colon or a number is missing.
 */
package app.printer.tag2

import android.hardware.usb.UsbDevice

fun String.parseVidPid(): Pair<Int, Int> {
    val parts = this.split(":")
    return Pair(parts[0].toInt(), parts[1].toInt())
}

fun UsbDevice.formatVidPid(): String = "$vendorId:$productId"
