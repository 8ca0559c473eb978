package com.fensaren.module_delivery.login

import android.os.Bundle
import androidx.activity.compose.setContent
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import delivery.login.ui.DeliveryLoginPage

/**
 * Logging in to a delivery platform's merchant account, opened through DeliveryNavigator. The
 * route extra "platform" names the platform to log in to directly (DeliveryLoginPage reads it as
 * [phone]); without it the page offers the platforms to choose from.
 */
@AndroidEntryPoint
@Route(path = "/module_delivery/delivery_login")
class DeliveryLoginActivity : Hilt_DeliveryLoginActivity() {
    /** The platform to log in to, "" when the page offers a choice. */
    val phone: String by lazy { intent.getStringExtra("platform").orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()
        setContent {
            DeliveryLoginPage(onFinish = { finish() })
        }
    }
}
