package com.fensaren.module_delivery.login

import android.content.Intent
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.go_food.login.viewmodel.DralaRelLoginViewModel
import delivery.login.getLoginState
import delivery.login.getLoginViewModel
import delivery.login.isValidateCodeRequired
import delivery.login.sendPhoneCode
import delivery.login.submitValidateCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * Logging in to GoFood's merchant account on the delivery login screen (its route's "platform"
 * extra names GoFood): the code GoFood texts to the merchant's phone signs the account in and the
 * backend is told which merchant the shop is bound to; a wrong code leaves it signed out.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeliveryLoginTest : StartTestBase() {
    private val goFood = Platform.dralarel.name

    @Before
    fun goFoodMerchants() {
        backend.delivery.addGoFoodMerchant(PHONE, "gofood-merchant-1", "R-1", "Warung Sari")
        backend.delivery.addGoFoodMerchant("81100000", "gofood-merchant-2", "R-2", "Kopi Dua")
    }

    private fun loginScreen(): DeliveryLoginActivity {
        val intent = Intent(app, DeliveryLoginActivity::class.java).putExtra("platform", goFood)
        return Robolectric.buildActivity(DeliveryLoginActivity::class.java, intent).setup().get()
    }

    private fun codeTextedTo(screen: DeliveryLoginActivity): String {
        assertTrue(screen.sendPhoneCode(goFood, PHONE))
        val code = awaitOnMain("GoFood's code") { backend.delivery.otpSentTo(PHONE) }
        // The stand-in records the code before its answer reaches the app, which keeps the answer to check the code against.
        val answer = DralaRelLoginViewModel::class.java.getDeclaredField("validateModel").apply { isAccessible = true }
        awaitOnMain("the code request's answer") { answer.get(screen.getLoginViewModel(Platform.dralarel)) }
        return code
    }

    @Test
    fun theTextedCodeSignsTheMerchantIn() {
        val screen = loginScreen()
        screen.submitValidateCode(goFood, codeTextedTo(screen))

        awaitOnMain("the login to complete") { screen.getLoginState(goFood).takeIf { it == LoadState.Completed } }
        val bound = backend.delivery.boundMerchants()
        assertEquals(1, bound.size)
        assertEquals(goFood, bound[0]["platform"])
        assertEquals("gofood-merchant-1", bound[0]["merchant_id"])
        assertEquals("Warung Sari", bound[0]["merchant_name"])
    }

    @Test
    fun aWrongCodeLeavesTheMerchantSignedOut() {
        val screen = loginScreen()
        val texted = codeTextedTo(screen)
        screen.submitValidateCode(goFood, if (texted == "000000") "111111" else "000000")

        awaitOnMain("the login to fail") { screen.getLoginState(goFood).takeIf { it == LoadState.Error } }
        assertTrue(screen.isValidateCodeRequired(goFood))
        assertTrue(backend.delivery.boundMerchants().isEmpty())
    }

    companion object {
        const val PHONE = "81234567"
    }
}
