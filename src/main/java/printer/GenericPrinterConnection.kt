/*
 * A label (TSPL) or Brother printer, which may be reached over the network, Bluetooth or USB; the
 * printer's serial is its address on that link (an IP address, a Bluetooth MAC, a USB vid:pid).
 * The bytes it gets are already in the printer's own command language, so it is a LAN printer
 * connection with the link chosen by the connect type.
 */
package printer

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.exception.PrinterException
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import java.io.OutputStream
import java.util.UUID

class GenericPrinterConnection(printerInfo: PrinterInfoModel) : LanPrinterConnection(printerInfo) {

    @SuppressLint("MissingPermission")
    override fun open(): Pair<AutoCloseable, OutputStream> {
        return when (printerInfo.connectType) {
            PrinterConnectType.lan -> super.open()
            PrinterConnectType.bluetooth -> {
                val manager = Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val adapter = manager.adapter ?: throw PrinterException("Bluetooth is not available")
                val socket = adapter.getRemoteDevice(printerInfo.sn)
                    .createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_UUID)
                adapter.cancelDiscovery()
                try {
                    socket.connect()
                    socket to socket.outputStream
                } catch (e: Exception) {
                    runCatching { socket.close() }
                    throw e
                }
            }
            PrinterConnectType.usb -> throw PrinterException("No USB link for printer ${printerInfo.sn}")
        }
    }

    private companion object {
        // Serial Port Profile
        val SERIAL_PORT_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
