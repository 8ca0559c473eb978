package com.fensaren.module_printer.printer.printer_setting

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import api.UserApi
import app.shop.net.ShopSettingApi
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.start.latestToastText
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_printer.R
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.PrinterStatus
import kotlinx.coroutines.runBlocking
import localprinter.LocalPrinterConfigManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import printer.LanPrinterConnection
import printer.api.PrinterApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn
import stubs.printer.NetworkPrinterStandIn
import user.UserRepository

/**
 * The printers page: it lists the signed-in shop's printers (and no other shop's), and choosing a
 * network printer connects it and prints the test page on it (the network printer stand-in); a
 * printer that does not answer stays disconnected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class PrinterSettingViewModelTest {
    private lateinit var db: AppDatabase
    private lateinit var viewModel: PrinterSettingViewModel

    @Before
    fun start() {
        val backend = BackendStandIn.shared()
        backend.reset()
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // As the application does at start: the print templates read their strings through it.
        Utils.init(context)
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        val printerRepository = PrinterRepository(db.printerDao(), retrofit.create(PrinterApi::class.java), db.printWorkListDao())
        val userRepository = UserRepository(context, retrofit.create(UserApi::class.java))
        val shopRepository = ShopRepository(context, retrofit.create(ShopSettingApi::class.java), retrofit.create(PayDeviceApi::class.java))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP)
        viewModel = PrinterSettingViewModel(
            shopRepository,
            printerRepository,
            LocalPrinterConfigManager(printerRepository),
            userRepository,
            PrinterSettingMigrator(printerRepository, userRepository),
            context,
        )
        PrinterConnectionManager.connections.clear()
    }

    @After
    fun stop() {
        ShopUtil.shopModelItem = null
        PrinterConnectionManager.connections.clear()
        db.close()
    }

    private fun printer(shopId: String, sn: String, name: String, brand: String = "epson", type: String = "bluetooth") =
        PrinterEntity(shop_id = shopId, sn = sn, name = name, printer_type = type, printer_brand = brand, printer_mode = "text")

    private fun settle(timeoutMs: Long = 3_000, until: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun thePageListsOnlyTheShopsPrinters() {
        runBlocking {
            db.printerDao().insertPrinter(printer(SHOP, "AA:BB:CC:00:00:01", "Bar"))
            db.printerDao().insertPrinter(printer(SHOP, "AA:BB:CC:00:00:02", "Kitchen"))
            db.printerDao().insertPrinter(printer("shop-2", "AA:BB:CC:00:00:03", "Elsewhere"))
        }
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        viewModel.onCreate(page)
        settle { viewModel.printers.size >= 2 }

        assertEquals(setOf("Bar", "Kitchen"), viewModel.printers.map { it.name }.toSet())
    }

    @Test
    fun choosingANetworkPrinterConnectsItAndPrintsTheTestPage() {
        NetworkPrinterStandIn().use { standIn ->
            LanPrinterConnection.port = standIn.port()
            val lan = printer(SHOP, "127.0.0.1", "Front", brand = "universal", type = "lan")

            viewModel.onPrinterSelected(lan)
            settle(5_000) { standIn.text().contains("# 0001") }
            assertTrue(standIn.text().contains("# 0001"))
            assertEquals(PrinterStatus.connected, lan.printerStatus.value)
        }
    }

    @Test
    fun aNetworkPrinterThatDoesNotAnswerStaysDisconnected() {
        // A printer that is switched off refuses the connection.
        LanPrinterConnection.port = NetworkPrinterStandIn().apply { stop() }.port()
        val lan = printer(SHOP, "127.0.0.1", "Front", brand = "universal", type = "lan")
        lan.printerStatus.value = PrinterStatus.connecting

        viewModel.onPrinterSelected(lan)
        settle { lan.printerStatus.value == PrinterStatus.disconnected }

        assertEquals(PrinterStatus.disconnected, lan.printerStatus.value)
    }

    @Test
    fun choosingABluetoothPrinterWithOnlyTheScanPermissionAsksForBluetoothPermission() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)

        viewModel.onPrinterSelected(printer(SHOP, "AA:BB:CC:00:00:01", "Bar", brand = "universal"))
        settle { latestToastText() != null }

        assertEquals(context.getString(R.string.print_authorize_bluetooth), latestToastText())
    }

    companion object {
        const val SHOP = "shop-1"
    }
}
