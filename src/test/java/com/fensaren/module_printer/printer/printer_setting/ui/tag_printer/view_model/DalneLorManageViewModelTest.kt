package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import api.UserApi
import app.shop.net.ShopSettingApi
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingMigrator
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.PrinterStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import printer.LanPrinterConnection
import printer.api.PrinterApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn
import stubs.printer.NetworkPrinterStandIn
import user.UserRepository

/**
 * A tag printer's test label from the tag printer page: the page connects the network label printer
 * (the network printer stand-in) and sends it a TSPL label whose size
 * follows the printer's width setting, with a QR code only when the printer prints them and a feed
 * of its feed length.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class DalneLorManageViewModelTest {
    private lateinit var db: AppDatabase
    private lateinit var viewModel: DalneLorManageViewModel
    private lateinit var printer: NetworkPrinterStandIn

    @Before
    fun start() {
        val backend = BackendStandIn.shared()
        backend.reset()
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        val printerRepository = PrinterRepository(db.printerDao(), retrofit.create(PrinterApi::class.java), db.printWorkListDao())
        val userRepository = UserRepository(context, retrofit.create(UserApi::class.java))
        viewModel = DalneLorManageViewModel(
            ShopRepository(context, retrofit.create(ShopSettingApi::class.java), retrofit.create(PayDeviceApi::class.java)),
            printerRepository,
            userRepository,
            PrinterSettingMigrator(printerRepository, userRepository),
        )
        printer = NetworkPrinterStandIn()
        LanPrinterConnection.port = printer.port()
        PrinterConnectionManager.connections.clear()
    }

    @After
    fun stop() {
        printer.close()
        PrinterConnectionManager.connections.clear()
        db.close()
    }

    private fun tagPrinter(width: Int, feed: Int, qr: Boolean) = PrinterEntity(
        shop_id = "shop-1",
        sn = "127.0.0.1",
        name = "Label printer",
        printer_type = "lan",
        printer_brand = "universal",
        printer_mode = "text",
        print_width = width,
        feed_length = feed,
        isPrintQrCode = qr,
    )

    /** What the printer receives for one test label, read up to its last command. */
    private fun printAndReceive(tagPrinter: PrinterEntity, lastCommand: String): String {
        viewModel.testPrint(tagPrinter)
        return HomeGraph.awaitOnMain("the test label") { printer.text().takeIf { it.endsWith("$lastCommand\r\n") } }
    }

    @Test
    fun testLabelFollowsThePrintersWidthQrAndFeedSettings() {
        val narrow = tagPrinter(width = 0, feed = 12, qr = true)
        val label = printAndReceive(narrow, "FEED 12")
        assertTrue(label.startsWith("SIZE 50.0 mm,30.0 mm\r\n"))
        assertTrue(label.contains("QRCODE"))
        assertTrue(label.contains("PRINT 1\r\nFEED 12\r\n"))
        assertEquals(PrinterStatus.connected, narrow.printerStatus.value)
    }

    @Test
    fun wideLabelWithoutQrOrFeedEndsAtPrint() {
        // A printer saved without a feed length (0) gets no FEED, and one without QR codes none.
        val wide = tagPrinter(width = 1, feed = 0, qr = false)
        val label = printAndReceive(wide, "PRINT 1")
        assertTrue(label.startsWith("SIZE 40.0 mm,60.0 mm\r\n"))
        assertFalse(label.contains("QRCODE"))
        assertFalse(label.contains("FEED"))
    }
}
