package com.fensaren.module_delivery.login

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.delivery.calrilio.model.SupportPlatform
import com.fensaren.data.delivery.common.constant.Platform
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import delivery.token2.DeliveryTokenStore
import java.time.Duration
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import validity.ValidityState

/**
 * The rule the login screen's platform picker rests on: after a login, each platform that now
 * holds a valid login leaves the picker, and the picker stays up while any platform still needs
 * one; the merchant a platform logged in with is offered again the next time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class DeliveryLoginViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var viewModel: DeliveryLoginViewModel

    @Before
    fun fromTheGraph() {
        Utils.init(app)
        val component = DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl
        val retained = DaggerCalriLioComponent.ActivityRetainedCImpl(component, null)
        val graph = DaggerCalriLioComponent.ViewModelCImpl(component, retained, SavedStateHandle(), RetainedLifecycleImpl())
        viewModel = (graph.getHiltViewModelMap()[DeliveryLoginViewModel::class.java] as Provider<*>).get() as DeliveryLoginViewModel
    }

    private fun settle() {
        val end = System.currentTimeMillis() + 300
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @Test
    fun loggedInPlatformsLeaveThePickerUntilNoneNeedsALogin() {
        viewModel.getSupportPlatforms().addAll(
            listOf(SupportPlatform(Platform.dralarel.name, "GoFood"), SupportPlatform("veltalia", "GrabFood"))
        )
        DeliveryTokenStore.markValid(Platform.dralarel)
        ValidityState.setInvalid()
        viewModel.getPlatformState().value = Platform.dralarel.name
        viewModel.setMerchantId("gofood-merchant-1")
        viewModel.setMerchantName("Warung Sari")

        viewModel.onLoginSuccess()
        settle()
        assertEquals(listOf("veltalia"), viewModel.getSupportPlatforms().map { it.platform })
        assertTrue(viewModel.isAuthRequired())

        ValidityState.setValid()
        viewModel.onLoginSuccess()
        settle()
        assertTrue(viewModel.getSupportPlatforms().isEmpty())
        assertFalse(viewModel.isAuthRequired())

        viewModel.setMerchantId("")
        viewModel.initDeliveryLoginInfo(Platform.dralarel.name)
        settle()
        assertEquals("gofood-merchant-1", viewModel.getMerchantId())
        assertEquals("Warung Sari", viewModel.getMerchantName())
    }
}
