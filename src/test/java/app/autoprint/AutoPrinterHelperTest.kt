package app.autoprint

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.print.bluetooth.model.DefaultSettingClass
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The tablet's auto-print settings: what is saved for a shop is what is read back for it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class AutoPrinterHelperTest {

    @Test
    fun anEMenuShopsSavedSettingIsReadBack() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        // The e-menu shop turns off the order receipt for orders waiting to be confirmed.
        val saved = DefaultSettingClass.eMenuDefault.apply { auto_print_conditions[0].print_receipts[0].is_open = false }
        runBlocking {
            AutoPrinterHelper.saveAutoPrintSetting("shop-1", "e_menu", "pay_first_eat_later", saved)

            assertEquals(saved, AutoPrinterHelper.getAutoPrintSetting("shop-1", "pay_first_eat_later", "e_menu"))
        }
    }
}
