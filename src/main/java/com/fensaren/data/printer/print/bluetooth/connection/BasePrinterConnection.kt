/*
 * The common part of the printer links that PrinterConnectionService keeps by brand, serial or Bluetooth
 * address: a subclass opens its link in connect and hands its streams over here; write sends
 * bytes straight to the printer. A link counts as connected while it has an output stream.
 */
package com.fensaren.data.printer.print.bluetooth.connection

import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

abstract class BasePrinterConnection {

    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null

    /**
     * Opens the link; onSuccess runs once it is up. A failure may call onFailure and may throw
     * (java.net.ConnectException), as the subclass says.
     */
    abstract fun connect(
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ): BasePrinterConnection

    open fun disconnect(): BasePrinterConnection {
        try {
            outputStream?.close()
            inputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        outputStream = null
        inputStream = null
        return this
    }

    open fun isConnected(): Boolean = outputStream != null

    fun setOutputStream(stream: OutputStream?) {
        outputStream = stream
    }

    fun setInputStream(stream: InputStream?) {
        inputStream = stream
    }

    @Throws(IOException::class)
    fun write(bytes: ByteArray) {
        val stream = outputStream ?: throw IOException("Printer is not connected.")
        stream.write(bytes)
        stream.flush()
    }

    /**
     * Pushes out whatever the output stream still buffers. With autoFlush false the bytes stay
     * buffered until a later flush or write.
     */
    @Throws(IOException::class)
    fun flushWrites(autoFlush: Boolean = true) {
        if (autoFlush) {
            outputStream?.flush()
        }
    }

    /** Drops the link and opens it again; a failed attempt is logged and leaves it closed. */
    fun reconnect() {
        disconnect()
        try {
            connect()
        } catch (e: IOException) {
            LogUtils.e("reconnect failed: ${e.message}")
        }
    }
}
