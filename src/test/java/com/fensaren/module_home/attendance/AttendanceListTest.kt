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
import stubs.backend.BackendStandIn.Reply

/**
 * The attendance list (AttendanceListFragment's job): the signed-in shop's staff with who is
 * clocked in, the clock set from the server's time; a keyword narrows the list on the next refresh,
 * and a blank keyword sends no filter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class AttendanceListTest {
    /** What the server holds: each shop's staff (nickname, seconds clocked in or null). */
    private val staff = mutableMapOf<String, List<Pair<String, Long?>>>()
    private lateinit var db: AppDatabase
    private lateinit var viewModel: AttendanceViewModel
    private val scope = CoroutineScope(Dispatchers.Main)

    private class Presenter : PagingDataPresenter<AttendanceStaffModel>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<AttendanceStaffModel>) {}
    }

    @Before
    fun start() {
        val backend = BackendStandIn.shared()
        backend.reset()
        backend.openRoute("GET", "o2oms/attendance/server_time") { Reply.ok(mapOf("current_time" to 1_700_000_000_000L)) }
        backend.openRoute("POST", "o2oms/attendance/attendance_staff/list") { call ->
            val keyword = call.param("keyword")
            val all = staff[call.param("shop_id")].orEmpty().filter { keyword == null || it.first.contains(keyword) }
            val size = call.param("page_size")!!.toInt()
            val page = call.param("page_num")!!.toInt()
            val items = all.drop((page - 1) * size).take(size).map { (name, secs) ->
                mapOf("user_id" to "id-$name", "nickname" to name, "account" to name.lowercase(), "punch_duration_secs" to secs)
            }
            Reply.ok(mapOf("items" to items, "total" to all.size))
        }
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
        staff["shop-1"] = listOf("Ana" to 3600L, "Andre" to null, "Bo" to 60L)
        staff["shop-2"] = listOf("Other" to null)
        viewModel.initAttendanceStaffListPage()
        waitFor { viewModel.initLoadState.value == LoadState.Completed }
        assertEquals(1_700_000_000_000L, viewModel.attendanceTimeState.value?.current_time)

        val presenter = Presenter()
        val flow = viewModel.pagingData!!
        scope.launch { flow.collectLatest { presenter.collectFrom(it) } }
        waitFor { presenter.size == 3 }
        assertEquals(listOf("Ana", "Andre", "Bo"), presenter.snapshot().items.map { it.nickname })
        assertEquals(listOf(true, false, true), presenter.snapshot().items.map { it.isClockIn() })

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
