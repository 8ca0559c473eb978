package com.fensaren.module_printer.printer.printer_setting.detail.view_model

import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.PayDeviceApi
import app.shop.net.ShopSettingApi
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.DishCategory
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.PrintProductScope
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import dish.DishApi
import kotlinx.coroutines.runBlocking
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
import stubs.backend.BackendStandIn
import java.util.UUID

/**
 * Choosing the dishes a printer prints (a tag printer's labels, a kitchen receipt): the panel lists
 * the shop's dishes by category as the dish sync keeps them on the device, marks those of the
 * printer's saved scope, leaves out the products of type 2, and writes the new choice back into
 * the printer's receipt.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class PrinterProductSettingViewModelTest {
    private lateinit var db: AppDatabase
    private lateinit var viewModel: PrinterProductSettingViewModel
    // The dish cache is kept per shop for the whole process: each test takes a shop of its own.
    private val shop = "shop-" + UUID.randomUUID()

    private fun dish(id: String, name: String, category: String, type: Int? = null) =
        DishModelEntity(shop_id = shop, id = id, name = name, product_type = type, category_list = listOf(DishCategory(id = category)))

    @Before
    fun start() {
        val backend = BackendStandIn.shared()
        val retrofit = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        runBlocking {
            db.newDishCategoryDao().insertAll(
                NewDishCategoryEntity(shop, "drinks", listOf(dish("cola", "Cola", "drinks"), dish("tea", "Tea", "drinks"), dish("set", "Drink set", "drinks", type = 2)), "Drinks"),
                NewDishCategoryEntity(shop, "food", listOf(dish("noodles", "Noodles", "food")), "Food"),
            )
        }
        ShopUtil.shopModelItem = ShopModelItem(shopId = shop)
        viewModel = PrinterProductSettingViewModel(
            ShopRepository(context, retrofit.create(ShopSettingApi::class.java), retrofit.create(PayDeviceApi::class.java)),
            DishRepository(retrofit.create(DishApi::class.java), db.newDishCategoryDao(), db.newDishDao()),
        )
    }

    @After
    fun stop() {
        ShopUtil.shopModelItem = null
        db.close()
    }

    private fun openFor(receipt: KitchenReceiptModel) {
        viewModel.openPanel(receipt)
        viewModel.loadProductScope(receipt.printProductScope)
        val end = System.currentTimeMillis() + 5_000
        while (viewModel.categories.size < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf("Drinks", "Food"), viewModel.categories.map { it.name })
    }

    @Test
    fun theSavedScopeIsMarkedAndANewChoiceIsWrittenBack() {
        val receipt = KitchenReceiptModel(printProductScope = PrintProductScope(is_print_all = false, spu_scope_values = listOf("tea")))
        openFor(receipt)

        val tea = viewModel.products.single { it.id == "tea" }
        val cola = viewModel.products.single { it.id == "cola" }
        assertTrue(viewModel.isChecked(tea))
        assertFalse(viewModel.isChecked(cola))
        // The drink set (type 2) is neither listed nor counted.
        assertEquals(listOf("cola", "tea"), viewModel.getCategoryDishes(0)?.map { it.id })
        assertEquals(1, viewModel.countPrintableProducts())
        assertEquals(3, viewModel.countSelectedProducts())

        // All of "Food" is added.
        viewModel.selectedCategoryIndex.value = 1
        viewModel.addDishes(viewModel.getCategoryDishes(1)!!)
        viewModel.updatePrintScope()

        assertFalse(receipt.printProductScope.is_print_all())
        assertEquals(setOf("tea", "noodles"), receipt.printProductScope.spu_scope_values.toSet())
        assertEquals(listOf("food"), receipt.printProductScope.category_scope_values)
        assertEquals(2, viewModel.countPrintableProducts())
    }

    @Test
    fun aDishTickedBesideAChosenCategoryKeepsTheCategoryInTheSavedChoice() {
        val receipt = KitchenReceiptModel(printProductScope = PrintProductScope(is_print_all = false, category_scope_values = listOf("food")))
        openFor(receipt)

        viewModel.selectProduct(viewModel.products.single { it.id == "cola" })
        viewModel.updatePrintScope()
        // Another receipt in the panel leaves the saved choice as it was.
        openFor(KitchenReceiptModel(printProductScope = PrintProductScope(is_print_all = false)))

        assertEquals(listOf("cola"), receipt.printProductScope.spu_scope_values)
        assertEquals(listOf("food"), receipt.printProductScope.category_scope_values)
    }

    @Test
    fun choosingEveryDishPrintsAll() {
        val receipt = KitchenReceiptModel(printProductScope = PrintProductScope(is_print_all = false))
        openFor(receipt)
        assertEquals(0, viewModel.countPrintableProducts())

        viewModel.selectAll()
        viewModel.updatePrintScope()

        assertTrue(receipt.printProductScope.is_print_all())
        assertTrue(receipt.isAllProduct.value)
        assertEquals(setOf("drinks", "food"), receipt.printProductScope.category_scope_values.toSet())
    }
}
