/*
 * A stand-in for the TSPL label-printer SDK (package io; no registry serves it): one connection
 * to a label printer, over USB, Bluetooth or the LAN. open reports its outcome to the callback as
 * (code, message, address): 0 when the printer is open, 3 when it could not be reached, 4 when
 * no such device or permission exists here, -1 when the address is blank. write sends raw command
 * bytes to the open printer.
 */
package io

import java.io.IOException

abstract class DeviceConnection {
    var isOpen: Boolean = false
        protected set

    fun open(address: String, callback: (Int, String, String) -> Unit) {
        if (address.isBlank()) {
            callback(-1, "Address is blank", address)
            return
        }
        try {
            connect(address)
            isOpen = true
            callback(0, "Connected", address)
        } catch (e: NoSuchElementException) {
            close()
            callback(4, e.message ?: "No such device", address)
        } catch (e: SecurityException) {
            close()
            callback(4, e.message ?: "No permission for the device", address)
        } catch (e: IOException) {
            close()
            callback(3, e.message ?: "Connect failed", address)
        }
    }

    @Throws(IOException::class)
    fun write(bytes: ByteArray) {
        if (!isOpen) throw IOException("Printer is not connected")
        send(bytes)
    }

    fun close() {
        isOpen = false
        release()
    }

    @Throws(IOException::class)
    protected abstract fun connect(address: String)

    @Throws(IOException::class)
    protected abstract fun send(bytes: ByteArray)

    protected abstract fun release()
}
