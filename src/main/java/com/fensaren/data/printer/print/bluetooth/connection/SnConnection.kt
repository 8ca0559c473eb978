/*
 * A USB printer, reached by the key it is saved under (PrinterEntity.sn: "vendorId:productId",
 * with ":serial" when the device reports one; see UsbDeviceUtils), as PrinterConnectionService keeps it by
 * that serial. connect finds the attached device with that key, asks for USB permission when the
 * app lacks it, claims the device's printer interface and hands the base class a stream over its
 * bulk-out endpoint, so write sends bytes straight to the printer. A device that is not attached,
 * not yet permitted or has no bulk-out endpoint calls onFailure.
 */
package com.fensaren.data.printer.print.bluetooth.connection

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import app.printer.UsbDeviceUtils
import app.printer.UsbPrinterHelper
import com.blankj.utilcode.util.Utils
import java.io.IOException
import java.io.OutputStream

class SnConnection(private val sn: String) : BasePrinterConnection() {

    private var usbConnection: UsbDeviceConnection? = null
    private var claimedInterface: UsbInterface? = null

    override fun connect(onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?): BasePrinterConnection {
        if (isConnected()) {
            onSuccess?.invoke()
            return this
        }
        val context = Utils.getApp()
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val device = findDevice(usbManager)
        // A missing permission is requested here; the grant arrives later, so this attempt fails.
        if (device == null || !UsbPrinterHelper.ensureUsbPermission(context, device)) {
            onFailure?.invoke()
            return this
        }
        val target = findBulkOut(device)
        val connection = target?.let { usbManager.openDevice(device) }
        if (target == null || connection == null || !connection.claimInterface(target.first, true)) {
            connection?.close()
            onFailure?.invoke()
            return this
        }
        usbConnection = connection
        claimedInterface = target.first
        setOutputStream(BulkOutputStream(connection, target.second))
        onSuccess?.invoke()
        return this
    }

    override fun disconnect(): BasePrinterConnection {
        super.disconnect()
        claimedInterface?.let { usbConnection?.releaseInterface(it) }
        usbConnection?.close()
        usbConnection = null
        claimedInterface = null
        return this
    }

    /** The attached device whose key is sn; a key without a serial matches on vendor and product. */
    private fun findDevice(usbManager: UsbManager): UsbDevice? {
        val id = UsbDeviceUtils.parseDeviceId(sn) ?: return null
        return usbManager.deviceList.values.firstOrNull { device ->
            device.vendorId == id.vendorId && device.productId == id.productId &&
                (id.serialNumber == null || UsbDeviceUtils.getDeviceKey(device) == sn)
        }
    }

    /** The printer-class interface (7) with a bulk-out endpoint, else any interface that has one. */
    private fun findBulkOut(device: UsbDevice): Pair<UsbInterface, UsbEndpoint>? {
        val candidates = (0 until device.interfaceCount).map { device.getInterface(it) }
            .sortedByDescending { it.interfaceClass == UsbConstants.USB_CLASS_PRINTER }
        for (usbInterface in candidates) {
            for (i in 0 until usbInterface.endpointCount) {
                val endpoint = usbInterface.getEndpoint(i)
                if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                    endpoint.direction == UsbConstants.USB_DIR_OUT
                ) {
                    return usbInterface to endpoint
                }
            }
        }
        return null
    }

    /** Sends what is written to the bulk-out endpoint, in chunks the USB stack accepts. */
    private class BulkOutputStream(
        private val connection: UsbDeviceConnection,
        private val endpoint: UsbEndpoint
    ) : OutputStream() {
        override fun write(b: Int) {
            write(byteArrayOf(b.toByte()), 0, 1)
        }

        override fun write(b: ByteArray, off: Int, len: Int) {
            var sent = 0
            while (sent < len) {
                val count = minOf(len - sent, CHUNK_SIZE)
                val written = connection.bulkTransfer(endpoint, b, off + sent, count, TIMEOUT_MS)
                if (written < 0) throw IOException("USB write to printer failed")
                sent += written
            }
        }
    }

    private companion object {
        const val CHUNK_SIZE = 16 * 1024
        const val TIMEOUT_MS = 5000
    }
}
