package com.fensaren.module_printer.printer.printer_setting

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.printer.nav.PrinterNavigator
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.PrinterSettingDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.UUID

/**
 * The printers page as the label printer entry of the settings embeds it (route
 * /module_printer/printer_page with print_mode 3): it is the tag printers page.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrinterPageTagModeTest : StartTestBase() {
    // The app's database lives as long as the process: the test takes a shop of its own.
    private val shop = "shop-" + UUID.randomUUID()
    private var host: ActivityController<PrinterSettingDetailActivity>? = null

    @Before
    fun inTheShop() {
        ShopUtil.shopModelItem = ShopModelItem(shopId = shop, supplierId = SUPPLIER_ID)
    }

    @After
    fun closeThePage() {
        // Compose's main-thread dispatcher must see its posts run before the next test draws.
        host?.pause()?.stop()?.destroy()
        host = null
        ShopUtil.shopModelItem = null
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The route's fragment, shown in a screen of the app's own graph. */
    private fun show(page: Fragment): PrinterSettingViewModel {
        val controller = Robolectric.buildActivity(PrinterSettingDetailActivity::class.java,
            android.content.Intent().putExtra(SettingType.ADD_PRINTER.key, SettingType.ADD_PRINTER.type)).setup()
        host = controller
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return ViewModelProvider(page)[PrinterSettingViewModel::class.java]
    }

    @Test
    fun printModeThreeIsTheTagPrintersPage() {
        val list = show(PrinterNavigator.printerPageFragment(PrinterFragment.TAG_PRINTER_MODE))
        assertEquals("tag_printer", list.currentPage.value)
    }
}
