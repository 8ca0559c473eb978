package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.shop.net.ShopSettingApi
import brother.BrotherPrinterSearcher
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.start.latestToastText
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.obvovan.sdk.lmprinter.PrinterSearcher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import printer.api.PrinterApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn
import stubs.printer.NetworkPrinterStandIn

/**
 * Adding a tag (label) printer by its IP address: the form is checked (a name is needed, and a
 * printer already saved under that address is refused), a good form saves the printer as a TSPL
 * printer of this shop and closes the page; with the Brother brand, choosing LAN searches the
 * network and fills the address of the printer that answers (the network printer stand-in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class AddDalneLorViewModelTest {
    private lateinit var db: AppDatabase
    private lateinit var printerRepository: PrinterRepository
    private lateinit var shopRepository: ShopRepository

    @Before
    fun start() {
        val backend = BackendStandIn.shared()
        backend.reset()
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        Utils.init(context)
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        printerRepository = PrinterRepository(db.printerDao(), retrofit.create(PrinterApi::class.java), db.printWorkListDao())
        shopRepository = ShopRepository(context, retrofit.create(ShopSettingApi::class.java), retrofit.create(PayDeviceApi::class.java))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP)
    }

    @After
    fun stop() {
        ShopUtil.shopModelItem = null
        db.close()
    }

    private fun <T : Any> awaitOnMain(what: String, probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    private fun newForm(ip: List<String>) = AddDalneLorViewModel(shopRepository, printerRepository).apply {
        runBlocking { initForPrinter(-1) }
        onConnectTypeChanged("lan")
        getIpSegment1().value = ip[0]
        getIpSegment2().value = ip[1]
        getIpSegment3().value = ip[2]
        getIpSegment4().value = ip[3]
    }

    @Test
    fun aNamedNetworkTagPrinterIsSavedAndOneWithoutANameIsNot() {
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val form = newForm(listOf("192", "168", "1", "50"))

        form.validateAndSave(page)
        assertEquals("Print please input name", awaitOnMain("the missing-name toast") { latestToastText() })

        form.getPrinterName().value = "Labels"
        form.printWidth.value = 1
        form.validateAndSave(page)
        awaitOnMain("the page to close after saving") { page.isFinishing.takeIf { it } }

        val saved = runBlocking { printerRepository.getPrinters(SHOP) }
        assertEquals(listOf("192.168.1.50"), saved.map { it.sn })
        with(saved.single()) {
            assertEquals("Labels", name)
            assertEquals("lan", printer_type)
            assertEquals("universal", printer_brand)
            assertEquals("tspl", printer_language)
            assertEquals(1, print_width)
        }
    }

    @Test
    fun aPrinterAlreadySavedUnderThatAddressIsRefused() {
        runBlocking {
            printerRepository.savePrinter(PrinterEntity(shop_id = SHOP, sn = "192.168.1.60", name = "Old", printer_type = "lan"))
            printerRepository.savePrinter(PrinterEntity(shop_id = SHOP, sn = "192.168.1.61", name = "Other", printer_type = "lan"))
        }
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val form = newForm(listOf("192", "168", "1", "60")).apply { getPrinterName().value = "New" }

        form.validateAndSave(page)

        assertEquals("Print printer already exists", awaitOnMain("the duplicate toast") { latestToastText() })
        assertEquals(false, page.isFinishing)
        assertEquals(listOf("Old"), runBlocking { printerRepository.getPrinters(SHOP) }.filter { it.sn == "192.168.1.60" }.map { it.name })
    }

    @Test
    fun choosingLanForABrotherPrinterFillsTheAddressOfThePrinterThatAnswers() {
        NetworkPrinterStandIn().use { printer ->
            PrinterSearcher.broadcastAddress = "127.0.0.1"
            // The printer answers the search with its model.
            PrinterSearcher.searchPort = printer.answerSearch("QL-820NWB", "K1234")
            BrotherPrinterSearcher.searchSeconds = 1.0
            val form = AddDalneLorViewModel(shopRepository, printerRepository).apply { runBlocking { initForPrinter(-1) } }

            form.onConnectTypeChanged("brother")
            form.onPrinterTypeChanged("lan")

            awaitOnMain("the found printer's address") { form.getLanIpAddress().ifEmpty { null } }
            assertEquals("127.0.0.1", form.getLanIpAddress())
        }
    }

    @Test
    fun aBrotherPrinterIsChosenAmongThePairedDevicesByItsModel() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val labels = adapter.getRemoteDevice("00:80:77:31:01:07").also { shadowOf(it).setName("QL-820NWB5512") }
        val speaker = adapter.getRemoteDevice("11:22:33:44:55:66").also { shadowOf(it).setName("Kitchen Speaker") }
        shadowOf(adapter).setBondedDevices(setOf(labels, speaker))
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val form = AddDalneLorViewModel(shopRepository, printerRepository).apply { runBlocking { initForPrinter(-1) } }

        form.onConnectTypeChanged("bluetooth")
        form.onConnectTypeChanged("brother")
        val offered = form.getBrotherBluetoothDevices()!!
        assertEquals(listOf("00:80:77:31:01:07"), offered.map { it.address })

        form.selectedBluetoothDevice.value = offered.single()
        form.getPrinterName().value = "Brother labels"
        form.validateAndSave(page)
        awaitOnMain("the page to close after saving") { page.isFinishing.takeIf { it } }

        val saved = runBlocking { printerRepository.getPrinterBySn(SHOP, "00:80:77:31:01:07") }!!
        assertEquals("brother", saved.printer_brand)
        assertEquals("bluetooth", saved.printer_type)
        assertEquals("QL-820NWB5512", saved.bluetooth_device_name)
    }

    companion object {
        const val SHOP = "shop-1"
    }
}
