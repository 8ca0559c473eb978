package com.fensaren.module_home.attendance

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.settings.ShopSettingsState
import app.shop.net.ShopSettingApi
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

/**
 * Clocking in and out with a PIN (the attendance screen's job): the four digits entered submit a
 * punch for the staff member whose status is loaded, a punch in while the status allows it and a
 * punch out once at work; the server's answer to a wrong PIN (code 2011) shows neither the success
 * nor the error dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class AttendanceViewModelTest {
    private lateinit var backend: BackendStandIn
    /** What the server holds: the shop's staff with their PINs. */
    private lateinit var ana: BackendStandIn.Staff
    private lateinit var db: AppDatabase
    private lateinit var viewModel: AttendanceViewModel

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        ana = backend.addStaffPin("shop-1", "1234", "Ana")
        backend.addStaffPin("shop-1", "5678", "Bo")
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1", supplierId = "supplier-1")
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
        viewModel.viewModelScope.cancel()
        ShopUtil.shopModelItem = null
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

    private fun enterPin(pin: String) = pin.forEach { viewModel.onPinDigitEntered(it.toString()) }

    private fun punches() = backend.received().filter { it.path.contains("o2oms/attendance/punch_") }

    @Test
    fun clockInThenOutWithPin_andWrongPinShowsNoDialog() {
        viewModel.initAttendanceStatusPage(ana.userId)
        waitFor { viewModel.attendanceStatusState.value != null }
        assertEquals("off_work", viewModel.attendanceStatusState.value?.attendance_status)

        enterPin("1234")
        waitFor { viewModel.clockSuccessVisible.value && viewModel.attendanceStatusState.value?.attendance_status == "at_work" }
        assertTrue(viewModel.clockSuccessVisible.value)
        assertEquals("Ana", viewModel.clockUserName)
        assertEquals(listOf("shop-1", ana.userId, "1234"), punches().single().let { listOf(it.param("shop_id"), it.param("punch_staff_id"), it.param("pin_code")) })
        assertTrue(punches().single().path.endsWith("punch_in"))

        // A wrong PIN while at work: a punch out that the server rejects.
        viewModel.clockSuccessVisible.value = false
        viewModel.pinDigits.clear()
        enterPin("9999")
        waitFor { punches().size == 2 && !viewModel.clockLoading.value }
        assertTrue(punches()[1].path.endsWith("punch_out"))
        assertFalse(viewModel.clockSuccessVisible.value)
        assertFalse(viewModel.clockErrorVisible.value)
        assertEquals("at_work", backend.shifts.attendanceStatus("shop-1", ana.userId))

        // The right PIN clocks out.
        viewModel.pinDigits.clear()
        enterPin("1234")
        waitFor { viewModel.clockSuccessVisible.value }
        assertTrue(viewModel.clockSuccessVisible.value)
        assertEquals("off_work", backend.shifts.attendanceStatus("shop-1", ana.userId))
    }
}
