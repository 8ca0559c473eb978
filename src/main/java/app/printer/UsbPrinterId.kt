/*
 * Identifies a USB printer by vendor ID, product ID and optional serial.
 */
package app.printer

data class UsbPrinterId(
    val vendorId: Int,
    val productId: Int,
    val serialNumber: String?
) {
    override fun toString(): String = "UsbPrinterId(vid=$vendorId, pid=$productId, serial=$serialNumber)"
}
