package com.fensaren.data.printer.repository

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrintWorkListEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import printer.api.PrinterApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn

/**
 * The print work list of a printer: reprinting chosen jobs puts them back in line for the printer
 * status service (fail-retry on, retry count cleared), deleting removes only the chosen jobs of
 * that printer, and a printer that cannot be reached counts one more failed retry on its waiting
 * jobs, which the status service stops resending after five.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class PrintWorkListTest {
    private lateinit var db: AppDatabase
    private lateinit var repository: PrinterRepository

    @Before
    fun open() {
        val retrofit = Retrofit.Builder()
            .baseUrl(BackendStandIn.shared().baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        repository = PrinterRepository(db.printerDao(), retrofit.create(PrinterApi::class.java), db.printWorkListDao())
    }

    @After
    fun close() = db.close()

    private fun job(taskId: String, printerSn: String, status: Int = 0, retry: Boolean = false, retries: Int? = null, addedAt: Long = 100L) =
        PrintWorkListEntity(
            shopId = SHOP,
            printerSn = printerSn,
            printId = taskId,
            customData = CustomData(taskId = taskId, retry_count = retries),
            printWorkStatus = status,
            printWorkFailRetry = retry,
            addWorkTimestamp = addedAt,
        )

    @Test
    fun reprintPutsTheChosenJobsBackForRetryAndDeleteRemovesOnlyThem() = runBlocking {
        val dao = db.printWorkListDao()
        dao.insertAll(job("t1", LAN, retries = 4), job("t2", LAN), job("t3", LAN), job("t1", OTHER))

        val reprinted = repository.printJobs(listOf("t1", "t2", "missing"), LAN, SHOP)

        assertEquals(listOf("t1", "t2"), reprinted.map { it.printId })
        val t1 = dao.findTask(SHOP, "t1", LAN)!!
        assertEquals(true, t1.printWorkFailRetry)
        assertEquals(0, t1.customData?.retry_count)
        assertEquals(false, dao.findTask(SHOP, "t3", LAN)!!.printWorkFailRetry)

        assertEquals(2, repository.deleteJobs(listOf("t1", "t3", "missing"), LAN, SHOP))
        assertNull(dao.findTask(SHOP, "t1", LAN))
        assertNull(dao.findTask(SHOP, "t3", LAN))
        // The same job on another printer and the job not chosen stay.
        assertEquals("t1", dao.findTask(SHOP, "t1", OTHER)!!.printId)
        assertEquals("t2", dao.findTask(SHOP, "t2", LAN)!!.printId)
    }

    @Test
    fun anUnreachablePrinterCountsOneMoreRetryOnItsWaitingJobsOnly() = runBlocking {
        val dao = db.printWorkListDao()
        dao.insertAll(
            job("waiting", LAN, retry = true, retries = 4),
            job("fresh", LAN, retry = true),
            job("printed", LAN, status = 10, retry = true, retries = 1),
            job("no-retry", LAN, retries = 1),
            job("later", LAN, retry = true, retries = 1, addedAt = 900L),
        )
        val works = PrintStatusWorkListRepository()

        val waiting = works.updatePrintWorkStatusAt(dao, SHOP, LAN, 500L, true)

        assertEquals(setOf("waiting", "fresh"), waiting.map { it.printId }.toSet())
        assertEquals(5, dao.findTask(SHOP, "waiting", LAN)!!.customData?.retry_count)
        assertEquals(1, dao.findTask(SHOP, "fresh", LAN)!!.customData?.retry_count)
        assertEquals(1, dao.findTask(SHOP, "printed", LAN)!!.customData?.retry_count)
        assertEquals(1, dao.findTask(SHOP, "no-retry", LAN)!!.customData?.retry_count)
        assertEquals(1, dao.findTask(SHOP, "later", LAN)!!.customData?.retry_count)
        // Looking the jobs up without the failed connection counts nothing.
        works.updatePrintWorkStatusAt(dao, SHOP, LAN, 500L)
        assertEquals(5, dao.findTask(SHOP, "waiting", LAN)!!.customData?.retry_count)
    }

    companion object {
        const val SHOP = "shop-1"
        const val LAN = "127.0.0.1"
        const val OTHER = "10.0.0.9"
    }
}
