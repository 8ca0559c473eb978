package com.fensaren.calrilio.main.activity

import androidx.lifecycle.ViewModelProvider
import com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModel
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_login.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * Adding the shop's PAX payment terminal (route /module_app/add_payment_terminal): the brands come
 * from the shop's pay channels on the server; an address that is no IPv4 address is refused and
 * nothing is saved; a valid one is saved, and the page opened again edits that terminal.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddPaymentTerminalTest : StartTestBase() {

    private fun openPage(): Pair<AddPaymentTerminalActivity, AddPaymentTerminalViewModel> {
        val page = Robolectric.buildActivity(AddPaymentTerminalActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(page)[AddPaymentTerminalViewModel::class.java]
        awaitOnMain("the shop's terminal brands") { viewModel.brandList.takeIf { it.isNotEmpty() } }
        return page to viewModel
    }

    @Test
    fun paxTerminalIsSavedOnlyWithAValidAddress() {
        backend.checkout.putPaymentSetting(SHOP_ID, mapOf(
            "pay_channel_list" to listOf(
                mapOf("enum" to "payments_hub", "method_enum" to "card"),
                mapOf("enum" to "cash", "method_enum" to "cash"),
            ),
        ))
        // A new process holds no payment configuration of the shop yet.
        ShopUtil.clearSettings()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.viewModel.userName.value = ACCOUNT
        login.viewModel.password.value = PASSWORD
        login.viewModel.performAccountLogin()
        awaitStartedActivity("the main screen")

        val (page, viewModel) = openPage()
        assertTrue(viewModel.isNewConfig.value)
        assertEquals(TerminalBrandInfo.PAX, viewModel.brand.value)
        assertEquals("10009", viewModel.port.value)

        viewModel.deviceName.value = "Front counter"
        viewModel.ip.value = "192.168.1.300"
        viewModel.saveDevice(page)
        assertFalse(page.isFinishing)

        viewModel.ip.value = "192.168.1.30"
        viewModel.saveDevice(page)
        awaitOnMain("the page closing after the save") { page.isFinishing.takeIf { it } }

        val (_, again) = openPage()
        awaitOnMain("the saved terminal") { again.deviceName.value.takeIf { it.isNotEmpty() } }
        assertFalse(again.isNewConfig.value)
        assertEquals("Front counter", again.deviceName.value)
        assertEquals("192.168.1.30", again.ip.value)
        assertEquals("10009", again.port.value)
    }
}
