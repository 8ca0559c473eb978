package com.fensaren.module_home.change_schedule.getoff

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.api.user.UserApi
import app.calculator.keyboard.CalculatorInputController
import app.common.util.PriceFormatter
import app.delivery.api2.DeliveryApi
import app.shop.net.ShopSettingApi
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import delivery.service.DeliveryServiceImpl
import kotlinx.coroutines.cancel
import login.LoginService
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
 * Ending a shift with the counted cash (the get-off dialog's job): the amount typed on the keypad
 * is sent with the expected cash for the selected shift of the shop, the difference shows before
 * it is sent, and a shift that the server has already ended (28003) closes the dialog without
 * success; an empty field counts as no amount.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class IxriToViewModelTest {
    private lateinit var backend: BackendStandIn
    private lateinit var shift1: String
    private lateinit var shift2: String
    private lateinit var db: AppDatabase
    private lateinit var viewModel: IxriToViewModel

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        // What the server holds: an open shift in this shop and one in another shop.
        for (shop in listOf("shop-1", "shop-2")) {
            backend.addShop(shop, shop, "supplier-1", "US", true)
            backend.putShopSetting(shop, "operate_setting", mapOf("shift_feature_status" to "activated"))
        }
        shift1 = backend.shifts.startShift("shop-1", null, 15000L).id
        shift2 = backend.shifts.startShift("shop-2", null, 0L).id
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val shopRepository = ShopRepository(context, retrofit.create(ShopSettingApi::class.java), retrofit.create(PayDeviceApi::class.java))
        val loginService = LoginService(
            context,
            LoginRepository(retrofit.create(UserApi::class.java), context),
            DeliveryServiceImpl(DeliveryRepository(retrofit.create(DeliveryApi::class.java), shopRepository)),
        )
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1", supplierId = "supplier-1")
        PriceFormatter.defaultDecimalPlaces = 2
        viewModel = IxriToViewModel(
            loginService,
            ChangeScheduleRepository(retrofit.create(ShiftApi::class.java), db.autoBatchSettlementDao()),
            shopRepository,
        )
    }

    @After
    fun close() {
        viewModel.viewModelScope.cancel()
        ShopUtil.shopModelItem = null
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

    private fun type(vararg keys: String) {
        val keypad = CalculatorInputController()
        keys.forEach { keypad.handleKeyInput(viewModel.calculatorState.value, if (it == "00") 100 else it.toInt(), it) }
    }

    @Test
    fun endShiftWithCountedCash_thenAnEndedShiftIsRefused() {
        viewModel.selectedShift = ShiftInfoItemModel(id = shift1)
        viewModel.expectedAmount = 15000L
        viewModel.showEndShiftDialog()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewModel.showEndShiftDialog)

        // Nothing typed yet: no amount, and the difference counts it as zero.
        assertEquals(-1L, viewModel.getInputAmount())
        viewModel.updateDifference()
        assertEquals(-15000L, viewModel.differenceAmount)

        type("1", "4", "8", "00")
        viewModel.updateDifference()
        assertEquals(-200L, viewModel.differenceAmount)
        viewModel.endShift()
        waitFor { viewModel.endShiftSucceeded }
        assertTrue(viewModel.endShiftSucceeded)
        assertFalse(viewModel.showEndShiftDialog)
        val ended = backend.received().single { it.path.endsWith("shift/end") }
        assertEquals("14800" to "15000", ended.param("actual_end_cash") to ended.param("expected_cash"))
        assertEquals(14800L, backend.shifts.shifts("shop-1").single { it.id == shift1 }.actualEndCash)

        // The same shift again: the server has ended it already.
        viewModel.endShiftSucceeded = false
        viewModel.showEndShiftDialog()
        shadowOf(Looper.getMainLooper()).idle()
        type("5", "00")
        viewModel.endShift()
        waitFor { !viewModel.showEndShiftDialog }
        assertFalse(viewModel.showEndShiftDialog)
        assertFalse(viewModel.endShiftSucceeded)
        assertEquals(listOf(shift2), listOf("shop-1", "shop-2").mapNotNull { backend.shifts.ongoing(it)?.id })
    }
}
