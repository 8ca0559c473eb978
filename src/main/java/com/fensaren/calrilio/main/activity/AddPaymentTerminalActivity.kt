package com.fensaren.calrilio.main.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.payment.ui.PaymentTerminalComposables
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Adds or edits the shop's payment terminal (ModuleNavigator.createAddPaymentTerminalPage, from the
 * payment terminal settings): the page is AddPaymentTerminalPage, its state the activity-scoped
 * AddPaymentTerminalViewModel, which loads the saved terminal and the shop's payment
 * configuration when the screen opens.
 */
@AndroidEntryPoint
@Route(path = "/module_app/add_payment_terminal")
class AddPaymentTerminalActivity : Hilt_AddPaymentTerminalActivity() {

    private val viewModel: AddPaymentTerminalViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = PaymentTerminalComposables.paymentTerminalContent)
        viewModel.initPage()
    }
}
