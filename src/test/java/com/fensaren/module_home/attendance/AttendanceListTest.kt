package com.fensaren.module_home.attendance

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.settings.ShopSettingsState
import app.shop.net.ShopSettingApi
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.isClockIn
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import shift.api.ShiftApi
import stubs.backend.BackendStandIn
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset

/**
 * The attendance list (AttendanceListFragment's job): the signed-in shop's staff with who is
 * clocked in, the clock set from the server's time; a keyword narrows the list on the next refresh,
 * and a blank keyword sends no filter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class AttendanceListTest {
    private lateinit var backend: BackendStandIn
    private lateinit var db: AppDatabase
    private lateinit var viewModel: AttendanceViewModel
    private val scope = CoroutineScope(Dispatchers.Main)

    private class Presenter : PagingDataPresenter<AttendanceStaffModel>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<AttendanceStaffModel>) {}
    }

    private fun clockAt(millis: Long) = backend.shifts.setClock(Clock.fixed(Instant.ofEpochMilli(millis), ZoneOffset.UTC))

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        backend.addShop("shop-2", "Harbour Cafe", "supplier-1", "US", true)
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        ShopSettingsState.userFlow.value = User(shopId = "shop-1", supplierId = "supplier-1")
        val shopRepository = ShopRepository(
            ApplicationProvider.getApplicationContext(),
            retrofit.create(ShopSettingApi::class.java),
            retrofit.create(PayDeviceApi::class.java),
        )
        viewModel = AttendanceViewModel(shopRepository, ChangeScheduleRepository(retrofit.create(ShiftApi::class.java), db.autoBatchSettlementDao()))
    }

    @After
    fun close() {
        scope.cancel()
        viewModel.viewModelScope.cancel()
        ShopSettingsState.userFlow.value = null
        db.close()
    }

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 3000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun staffOfTheShopWithClockState_thenKeywordAndBlankKeyword() {
        // What the server holds: each shop's staff, Ana clocked in an hour ago and Bo a minute ago.
        val (ana, _, bo) = listOf("Ana", "Andre", "Bo").map { backend.addStaffPin("shop-1", "1234", it) }
        backend.addStaffPin("shop-2", "1234", "Other")
        clockAt(1_700_000_000_000L - 3_600_000L)
        backend.shifts.punch("shop-1", ana.userId, "punch_in")
        clockAt(1_700_000_000_000L - 60_000L)
        backend.shifts.punch("shop-1", bo.userId, "punch_in")
        clockAt(1_700_000_000_000L)
        viewModel.initAttendanceStaffListPage()
        waitFor { viewModel.initLoadState.value == LoadState.Completed }
        assertEquals(1_700_000_000_000L, viewModel.attendanceTimeState.value?.current_time)

        val presenter = Presenter()
        val flow = viewModel.pagingData!!
        scope.launch { flow.collectLatest { presenter.collectFrom(it) } }
        waitFor { presenter.size == 3 }
        assertEquals(listOf("Ana", "Andre", "Bo"), presenter.snapshot().items.map { it.nickname })
        assertEquals(listOf(true, false, true), presenter.snapshot().items.map { it.isClockIn() })
        assertEquals(listOf(3600L, null, 60L), presenter.snapshot().items.map { it.punch_duration_secs })

        viewModel.refreshQueryParams("An")
        shadowOf(Looper.getMainLooper()).idle()
        presenter.refresh()
        waitFor { presenter.size == 2 }
        assertEquals(listOf("Ana", "Andre"), presenter.snapshot().items.map { it.nickname })

        viewModel.refreshQueryParams("  ")
        shadowOf(Looper.getMainLooper()).idle()
        presenter.refresh()
        waitFor { presenter.size == 3 }
        assertEquals(3, presenter.size)
    }
}
