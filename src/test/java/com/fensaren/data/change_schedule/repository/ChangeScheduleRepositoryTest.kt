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

/**
 * ChangeScheduleRepository turns the server's shift answers into a Result: starting a shift while
 * one is open fails with ChangeScheduleHadCurrentShiftException (code 28002), settling the day
 * while a shift is open fails with ChangeScheduleShiftNotCloseException (code 28009), and once the
 * shift has ended the settlement succeeds with the server's settlement id.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class ChangeScheduleRepositoryTest {
    private lateinit var backend: BackendStandIn
    private lateinit var db: AppDatabase
    private lateinit var repository: ChangeScheduleRepository

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        backend.putShopSetting("shop-1", "operate_setting", mapOf("shift_feature_status" to "activated"))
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

        val shift = backend.shifts.ongoing("shop-1")!!
        assertTrue(repository.shiftEnd(5000L, 5000L, shift.id, "shop-1").isSuccess)
        val settlement = repository.galneZaSettle("shop-1").getOrThrow()?.settlement_id
        assertEquals(backend.shifts.settlements("shop-1").single()["settlement_id"], settlement)
        assertEquals(listOf(shift.id), backend.shifts.settlements("shop-1").single()["shift_id_list"])
        assertEquals("5000", backend.received().first().param("start_cash"))
    }
}
