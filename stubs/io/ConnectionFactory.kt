/*
 * A stand-in for the TSPL label-printer SDK (package io; no registry serves it): makes the
 * connection for a connect type, 1 USB (address: the device name), 2 Bluetooth (address: the MAC)
 * or 3 LAN (address: the host, port 9100). init keeps the application context that the USB and
 * Bluetooth connections need.
 */
package io

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID

object ConnectionFactory {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun create(type: Int): DeviceConnection = when (type) {
        1 -> UsbConnection(requireContext())
        2 -> BluetoothConnection()
        3 -> LanConnection()
        else -> throw IllegalArgumentException("Unknown connect type $type")
    }

    private fun requireContext(): Context =
        context ?: throw IllegalStateException("ConnectionFactory.init was not called")

    private class LanConnection : DeviceConnection() {
        private var socket: Socket? = null
        private var output: OutputStream? = null

        override fun connect(address: String) {
            val s = Socket()
            socket = s
            s.connect(InetSocketAddress(address, 9100), 5000)
            output = s.getOutputStream()
        }

        override fun send(bytes: ByteArray) {
            val out = output ?: throw IOException("Socket is closed")
            out.write(bytes)
            out.flush()
        }

        override fun release() {
            try {
                socket?.close()
            } catch (_: IOException) {
            }
            socket = null
            output = null
        }
    }

    private class BluetoothConnection : DeviceConnection() {
        private var socket: BluetoothSocket? = null

        @SuppressLint("MissingPermission")
        override fun connect(address: String) {
            val adapter = BluetoothAdapter.getDefaultAdapter()
                ?: throw NoSuchElementException("No Bluetooth adapter")
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                throw NoSuchElementException("Not a Bluetooth address: $address")
            }
            val s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID)
            socket = s
            adapter.cancelDiscovery()
            s.connect()
        }

        override fun send(bytes: ByteArray) {
            val out = socket?.outputStream ?: throw IOException("Socket is closed")
            out.write(bytes)
            out.flush()
        }

        override fun release() {
            try {
                socket?.close()
            } catch (_: IOException) {
            }
            socket = null
        }
    }

    private class UsbConnection(private val context: Context) : DeviceConnection() {
        private var connection: UsbDeviceConnection? = null
        private var usbInterface: UsbInterface? = null
        private var endpoint: UsbEndpoint? = null

        override fun connect(address: String) {
            val manager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
                ?: throw NoSuchElementException("No USB service")
            val device = manager.deviceList[address]
                ?: throw NoSuchElementException("No USB device $address")
            if (!manager.hasPermission(device)) throw SecurityException("No permission for $address")
            for (i in 0 until device.interfaceCount) {
                val intf = device.getInterface(i)
                for (j in 0 until intf.endpointCount) {
                    val ep = intf.getEndpoint(j)
                    if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.direction == UsbConstants.USB_DIR_OUT) {
                        val conn = manager.openDevice(device) ?: throw IOException("Cannot open $address")
                        if (!conn.claimInterface(intf, true)) {
                            conn.close()
                            throw IOException("Cannot claim the interface of $address")
                        }
                        connection = conn
                        usbInterface = intf
                        endpoint = ep
                        return
                    }
                }
            }
            throw NoSuchElementException("No bulk output endpoint on $address")
        }

        override fun send(bytes: ByteArray) {
            val conn = connection ?: throw IOException("USB device is closed")
            val ep = endpoint ?: throw IOException("USB device is closed")
            var offset = 0
            while (offset < bytes.size) {
                val length = minOf(ep.maxPacketSize.coerceAtLeast(1) * 64, bytes.size - offset)
                val sent = conn.bulkTransfer(ep, bytes, offset, length, 5000)
                if (sent <= 0) throw IOException("USB write failed")
                offset += sent
            }
        }

        override fun release() {
            usbInterface?.let { connection?.releaseInterface(it) }
            connection?.close()
            connection = null
            usbInterface = null
            endpoint = null
        }
    }

    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
}
