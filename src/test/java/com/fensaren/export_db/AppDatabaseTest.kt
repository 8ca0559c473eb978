package com.fensaren.export_db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.fensaren.export_db.entity.ElectronicScaleEntity
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The hand-written Room pieces (AppDatabase_Impl and the DAO implementations) store rows and read
 * them back through a real SQLite database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class AppDatabaseTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun close() = db.close()

    @Test
    fun scaleIsStoredReplacedAndReadBackByDevice() = runBlocking {
        val dao = db.electronicScaleDao()
        assertNull(dao.getByDevice("device-1"))
        dao.insert(ElectronicScaleEntity(device_id = "device-1", enable = true, connect_type = "usb", weight_unit = "kg", create_at = 1L))
        dao.insert(ElectronicScaleEntity(device_id = "device-1", enable = false, connect_type = "serial", create_at = 2L))
        val stored = dao.getByDevice("device-1")!!
        assertEquals(false, stored.enable)
        assertEquals("serial", stored.connect_type)
        assertEquals(2L, stored.create_at)
    }

    @Test
    fun printerKeepsItsSettingsAndIsFoundByShopAndSn() = runBlocking {
        val dao = db.printerDao()
        val setting = PrinterSetting(
            kitchen_setting_list = listOf(KitchenSetting(receipt_setting = listOf(ReceiptSetting("kitchen_delivery", 2))))
        )
        dao.insertPrinter(PrinterEntity(shop_id = "shop-1", sn = "10.0.0.9", printer_brand = "epson", print_setting = setting, create_at = 5L))
        dao.insertPrinter(PrinterEntity(shop_id = "shop-2", sn = "10.0.0.9", create_at = 6L))

        val found = dao.findByShopIdAndSn("shop-1", "10.0.0.9")!!
        assertEquals("epson", found.printer_brand)
        assertEquals(2, found.print_setting.kitchen_setting_list!![0].receipt_setting!![0].count)
        assertEquals(1, dao.findPrintersByShopId("shop-1").size)

        dao.deleteByShopIdAndSn("shop-1", "10.0.0.9")
        assertNull(dao.findByShopIdAndSn("shop-1", "10.0.0.9"))
        assertEquals(1, dao.findPrintersByShopId("shop-2").size)
    }
}
