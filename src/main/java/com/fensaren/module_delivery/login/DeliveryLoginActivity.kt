package com.fensaren.module_delivery.login

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.content.IntentCompat
import com.fensaren.data.delivery.calrilio.model.SupportPlatform
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import delivery.login.ui.DeliveryLoginPage

/**
 * Logging in to a delivery platform's merchant account, opened through DeliveryNavigator. The
 * route extra "platform" names the platform to log in to directly (DeliveryLoginPage reads it as
 * [phone]); without it the page offers the platforms of the extra "shopList" to choose from, or,
 * with "isLogin" false, every platform the shop's delivery setting offers.
 */
@AndroidEntryPoint
@Route(path = "/module_delivery/delivery_login")
class DeliveryLoginActivity : Hilt_DeliveryLoginActivity() {
    /** The platform to log in to, "" when the page offers a choice. */
    val phone: String by lazy { intent.getStringExtra("platform").orEmpty() }
    private val viewModel by viewModels<DeliveryLoginViewModel>()
    private val accountViewModel by viewModels<DeliveryAccountViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()
        // The view model outlives a configuration change; the list is put in once.
        if (viewModel.getSupportPlatforms().isEmpty()) {
            IntentCompat.getParcelableArrayListExtra(intent, "shopList", SupportPlatform::class.java)
                ?.let { viewModel.getSupportPlatforms().addAll(it) }
        }
        // "isLogin" false (DeliveryNavigator.navigateToRegister) opens on the platforms to log in to.
        if (savedInstanceState == null && !intent.getBooleanExtra("isLogin", true)) {
            accountViewModel.platformDialogVisible.value = true
        }
        setContent {
            DeliveryLoginPage(onFinish = { finish() })
        }
    }
}
