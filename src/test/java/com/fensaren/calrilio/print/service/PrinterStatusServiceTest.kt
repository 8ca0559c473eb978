package com.fensaren.calrilio.print.service

import android.content.Intent
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.google.gson.Gson
import dagger.hilt.android.internal.modules.ApplicationContextModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import preference.PreferenceStore
import printer.LanPrinterConnection
import stubs.printer.NetworkPrinterStandIn
import java.util.UUID

/**
 * The printer status service as MainActivity binds it, made by the program's graph: as it is
 * created it connects the signed-in shop's saved network printers of the brands it serves
 * (universal, brother) and records their names, leaves other brands alone, and prunes the shop's
 * print work list (printed jobs older than twenty minutes, any job older than five hours).
 * Destroying it stops its loops. The network printer stand-in is the shop's printer.
 */
@RunWith(CalriLioTestRunner::class)
class PrinterStatusServiceTest : StartTestBase() {
    // The app's database lives as long as the process: the test takes a shop of its own.
    private val shop = "shop-" + UUID.randomUUID()
    private var service: ServiceController<PrinterStatusService>? = null

    @After
    fun stopService() {
        service?.destroy()
        service = null
        PrinterConnectionManager.connections.values.forEach { it.disconnect() }
        PrinterConnectionManager.connections.clear()
    }

    private fun job(taskId: String, status: Int, minutesAgo: Long) = PrintWorkListEntity(
        shopId = shop, printerSn = "127.0.0.1", printId = taskId, customData = CustomData(taskId = taskId), printWorkStatus = status,
        addWorkTimestamp = System.currentTimeMillis() - minutesAgo * 60_000,
    )

    @Test
    fun itConnectsTheShopsNetworkPrintersAndPrunesOldPrintWork() {
        PreferenceStore.put(app, "user", Gson().toJson(UserInfo(user = User(shopId = shop))))
        val printers = (DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl).createPrinterRepository()
        val works = printers.selvaRioDao
        runBlocking {
            printers.savePrinter(
                PrinterEntity(
                    shop_id = shop, sn = "127.0.0.3", name = "Bar", printer_type = "lan",
                    printer_brand = "epson", printer_mode = "text", printer_command_type = "universal_receipt",
                )
            )
            printers.savePrinter(
                PrinterEntity(
                    shop_id = shop, sn = "127.0.0.1", name = "Front", printer_type = "lan",
                    printer_brand = "universal", printer_mode = "text", printer_command_type = "universal_receipt",
                )
            )
            works.insertAll(
                job("printed-long-ago", 10, 30), job("printed-just-now", 10, 5),
                job("waiting", 0, 30), job("waiting-for-hours", 0, 6 * 60),
            )
        }

        NetworkPrinterStandIn().use { printer ->
            LanPrinterConnection.port = printer.port()
            service = Robolectric.buildService(PrinterStatusService::class.java).create()
            awaitOnMain("the printer to connect") {
                PrinterConnectionManager.isConnected("127.0.0.1").takeIf { it }
            }
        }
        val binder = service!!.get().onBind(Intent(app, PrinterStatusService::class.java))
            as PrinterStatusService.PrinterServiceBinder
        awaitOnMain("the connection pass to end") { binder.syncJob?.isCompleted?.takeIf { it } }
        assertTrue(PrinterStatusManager.instance.printerNames["127.0.0.1"] == "Front")
        // Another brand's printer is neither connected nor recorded.
        assertNull(PrinterStatusManager.instance.printerNames["127.0.0.3"])
        assertFalse(PrinterConnectionManager.connections.containsKey("127.0.0.3"))

        fun held(taskId: String) = runBlocking(Dispatchers.IO) { works.findTask(shop, taskId, "127.0.0.1") }
        // The jobs are found as put in, so the wait below can't pass on a lookup that finds nothing.
        assertNotNull(held("waiting"))
        awaitOnMain("the old print work to be pruned") {
            (held("printed-long-ago") == null && held("waiting-for-hours") == null).takeIf { it }
        }
        assertNotNull(held("printed-just-now"))
        assertNotNull(held("waiting"))

        service!!.destroy()
        service = null
        assertTrue(binder.retryJob!!.isCancelled)
    }
}
