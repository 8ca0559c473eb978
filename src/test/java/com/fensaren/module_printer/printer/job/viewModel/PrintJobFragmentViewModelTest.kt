package com.fensaren.module_printer.printer.job.viewModel

import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.shop.net.ShopSettingApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import printer.api.PrinterApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn

/**
 * A printer's print job list: the jobs ticked on the list are deleted together, the others and
 * the other printers' stay; deleting with nothing ticked deletes nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class PrintJobFragmentViewModelTest {
    private lateinit var db: AppDatabase
    private lateinit var viewModel: PrintJobFragmentViewModel

    @Before
    fun start() {
        val retrofit = Retrofit.Builder()
            .baseUrl(BackendStandIn.shared().baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        Utils.init(context)
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP)
        viewModel = PrintJobFragmentViewModel(
            ShopRepository(context, retrofit.create(ShopSettingApi::class.java), retrofit.create(PayDeviceApi::class.java)),
            PrinterRepository(db.printerDao(), retrofit.create(PrinterApi::class.java), db.printWorkListDao()),
        )
        runBlocking {
            db.printWorkListDao().insertAll(job("t1", PRINTER), job("t2", PRINTER), job("t3", PRINTER), job("t1", OTHER))
        }
    }

    @After
    fun stop() {
        ShopUtil.shopModelItem = null
        db.close()
    }

    private fun job(taskId: String, printerSn: String) = PrintWorkListEntity(
        shopId = SHOP, printerSn = printerSn, printId = taskId,
        customData = CustomData(taskId = taskId), printWorkStatus = 0, addWorkTimestamp = 100L,
    )

    private fun find(taskId: String, printerSn: String = PRINTER) = db.printWorkListDao().findTask(SHOP, taskId, printerSn)

    private fun settle(timeoutMs: Long = 3_000, until: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun theTickedJobsOfThePrinterAreDeletedTogether() {
        viewModel.toggleSelected(find("t1")!!)
        viewModel.toggleSelected(find("t3")!!)

        viewModel.deletePrintJobs(false, PRINTER, null)
        settle { find("t1") == null && find("t3") == null }

        assertNull(find("t1"))
        assertNull(find("t3"))
        assertNotNull(find("t2"))
        assertEquals("t1", find("t1", OTHER)?.printId)
    }

    @Test
    fun deletingWithNothingTickedDeletesNothing() {
        viewModel.deletePrintJobs(false, PRINTER, null)
        // Gives the delete its chance to run; nothing may go.
        settle(300) { false }

        listOf("t1", "t2", "t3").forEach { assertNotNull(it, find(it)) }
    }

    companion object {
        const val SHOP = "shop-1"
        const val PRINTER = "10.0.0.5"
        const val OTHER = "10.0.0.9"
    }
}
