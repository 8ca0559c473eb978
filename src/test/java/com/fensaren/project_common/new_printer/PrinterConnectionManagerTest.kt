package com.fensaren.project_common.new_printer

import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import printer.LanPrinterConnection
import java.net.InetAddress
import java.net.ServerSocket

/**
 * A receipt job for a network printer reaches the printer: the manager gives a universal_receipt
 * LAN printer its TCP link and the job's bytes arrive whole at the printer's port (here a plain
 * listener on 127.0.0.1 standing in for the printer).
 */
class PrinterConnectionManagerTest {

    @Test
    fun sendData_deliversTheJobToTheLanPrinter() {
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { printer ->
            printer.soTimeout = 2000
            LanPrinterConnection.port = printer.localPort
            val job = "Table 5\n1 x Noodles\n".toByteArray() + byteArrayOf(0x1D, 0x56, 0x00)

            PrinterConnectionManager.sendData(
                PrinterInfoModel(
                    sn = "127.0.0.1",
                    connectType = PrinterConnectType.lan,
                    brandName = "universal",
                    printerCommandType = "universal_receipt",
                ),
                PrintDataModel(data = job),
                enqueueKey = "task-1",
            )

            printer.accept().use { link ->
                link.soTimeout = 2000
                val received = ByteArray(job.size)
                var read = 0
                while (read < job.size) {
                    val n = link.getInputStream().read(received, read, job.size - read)
                    if (n < 0) break
                    read += n
                }
                assertArrayEquals(job, received)
            }
            assertTrue(PrinterConnectionManager.isConnected("127.0.0.1"))
        }
    }
}
