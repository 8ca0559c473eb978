/*
 * Hosts the delivery stores status Compose screen, closes the activity when the screen's callback
 * fires, and asks the Hilt-provided view model to load its data.
 */
package com.fensaren.module_delivery.stores_status

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels

import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel

import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint

import storestatus.ui.DeliveryStoresStatusPage as DeliveryStoresStatusScreen

@AndroidEntryPoint
@Route(path = "/module_delivery/delivery_stores_status")
class DeliveryStoresStatusActivity : Hilt_DeliveryStoresStatusActivity() {
    private val viewModel by viewModels<DeliveryAccountViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()
        setContent {
            DeliveryStoresStatusScreen {
                finish()
            }
        }

        // Runs on every onCreate, including after a configuration change, while the view model
        // itself survives that change.
        viewModel.getDeliverySetting()
    }
}
