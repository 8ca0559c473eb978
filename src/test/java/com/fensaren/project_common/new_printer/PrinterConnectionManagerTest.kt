package com.fensaren.project_common.new_printer

import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import printer.LanPrinterConnection
import stubs.printer.NetworkPrinterStandIn

/**
 * A receipt job for a network printer reaches the printer: the manager gives a universal_receipt
 * LAN printer its TCP link and the job's bytes arrive whole at the printer's port (the network
 * printer stand-in).
 */
class PrinterConnectionManagerTest {

    @Test
    fun sendData_deliversTheJobToTheLanPrinter() {
        NetworkPrinterStandIn().use { printer ->
            LanPrinterConnection.port = printer.port()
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

            // The manager's worker writes the job: wait until it has all come.
            val end = System.currentTimeMillis() + 5_000
            while (printer.received().size < job.size && System.currentTimeMillis() < end) Thread.sleep(10)
            assertArrayEquals(job, printer.received())
            assertTrue(PrinterConnectionManager.isConnected("127.0.0.1"))
        }
    }
}
