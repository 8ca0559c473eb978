package com.fensaren.data.change_schedule.repository

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftNotCloseException
import com.fensaren.export_db.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import shift.api.ShiftApi
import stubs.backend.BackendStandIn
import stubs.backend.BackendStandIn.Reply

/**
 * ChangeScheduleRepository turns the server's shift answers into a Result: starting a shift while
 * one is open fails with ChangeScheduleHadCurrentShiftException (code 28002), settling the day
 * while a shift is open fails with ChangeScheduleShiftNotCloseException (code 28009), and once the
 * shift has ended the settlement succeeds with the server's settlement id.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class ChangeScheduleRepositoryTest {
    /** What the server holds: the open shift of each shop, by shop id. */
    private val openShifts = mutableMapOf<String, String>()
    private lateinit var backend: BackendStandIn
    private lateinit var db: AppDatabase
    private lateinit var repository: ChangeScheduleRepository

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.openRoute("POST", "calrilio/merchant_operation/v1/shift/start") { call ->
            val shopId = call.param("shop_id")!!
            if (shopId in openShifts) {
                Reply.error(28002, "shift already started")
            } else {
                openShifts[shopId] = "shift-" + shopId
                Reply.ok(mapOf<String, Any>())
            }
        }
        backend.openRoute("POST", "calrilio/merchant_operation/v1/shift/end") { call ->
            if (openShifts[call.param("shop_id")] == call.param("shift_id")) {
                openShifts.remove(call.param("shop_id"))
                Reply.ok(null)
            } else {
                Reply.error(28003, "shift already ended")
            }
        }
        backend.openRoute("POST", "calrilio/merchant_operation/v1/shift_settlement/settle") { call ->
            val shopId = call.param("shop_id")!!
            if (shopId in openShifts) {
                Reply.error(28009, "shift not closed")
            } else {
                Reply.ok(mapOf("settlement_id" to "settlement-" + shopId))
            }
        }
        val api = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ShiftApi::class.java)
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        repository = ChangeScheduleRepository(api, db.autoBatchSettlementDao())
    }

    @After
    fun close() = db.close()

    @Test
    fun shiftAndSettlementMapTheServerCodes() = runBlocking {
        assertTrue(repository.startChangeSchedule("shop-1", 5000L, false, emptyMap()).isSuccess)
        assertTrue(repository.startChangeSchedule("shop-1", 5000L, false, emptyMap()).exceptionOrNull() is ChangeScheduleHadCurrentShiftException)
        assertTrue(repository.galneZaSettle("shop-1").exceptionOrNull() is ChangeScheduleShiftNotCloseException)

        assertTrue(repository.shiftEnd(5000L, 5000L, "shift-shop-1", "shop-1").isSuccess)
        assertEquals("settlement-shop-1", repository.galneZaSettle("shop-1").getOrThrow()?.settlement_id)
        assertEquals("5000", backend.received().first().param("start_cash"))
    }
}
