/*
 * Starts a payment on a networked payment terminal for the current bill, or, when asked, only
 * shows the success dialog. It reads the stored terminal config and needs the ADY_PAX brand. It
 * then shows a waiting screen and initialises the terminal connection. Next it builds and saves a
 * paying record with the amount, payment method and device details, and tries to lock the order
 * before finishing. Every failure path clears the loading flag and either sets an error model or
 * shows and reports the exception.
 */
package com.fensaren.module_checkout.view_model

import android.app.Activity
import app.utils.ResourceHelper
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.pay.pax_si.exception.CalriRaException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayErrorModel
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayChannel
import com.fensaren.module_checkout.model.getPaySubChannel
import com.fensaren.module_checkout.model.getRandomEcrReferenceNumber
import com.fensaren.module_checkout.ui.view.screen2.Screen2Events
import com.fensaren.module_common.utils.PriceFormatter
import reporting.ErrorReporter
import pricing.AmountCalculator
import region.CountryCodeProvider

suspend fun BillViewModel.startCalriRaSiPay(
    showSuccessDialog: Boolean,
    activity: Activity,
    paymentMethodId: String,
    paymentMethodName: String,
    paymentMethodType: String,
    paymentMethodIcon: String,
    paymentRemark: String,
) {
    // When true, no terminal is contacted: the success dialog is shown as fully paid, and
    // finishPayment(true) runs only from the dialog's callback.
    if (showSuccessDialog) {
        val tips = buildPaymentSuccessTips()
        showPaymentSuccessDialog(activity, fullyPaid = true, tipsModel = tips) {
            finishPayment(true)
        }
        return
    }
    val terminalConfig = shopRepository.getPaymentTerminalConfig()
    // A missing config and a config for another terminal brand are treated the same way: the
    // country code is applied and a toast is shown.
    if (terminalConfig == null || terminalConfig.brandInfo != TerminalBrandInfo.ADY_PAX) {
        applyCountryCode(CountryCodeProvider.getCountryCode())
        showToast(ResourceHelper.getString(R.string.payment_terminal_not_config))
        return
    }
    // The loading flag and waiting screen are set before the network init. The failure and
    // lock-failure branches below each set the flag back to false, so any new exit path must do
    // the same.
    paxPayingLoading.value = true
    screenState.currentScreen.value = Screen2Events.getWaitPay()
    calriRaSiPayManager.configure(terminalConfig.ip, terminalConfig.port, DeviceUtils.getUniqueDeviceId())
    calriRaSiPayManager.initRequest()
        .onSuccess { details ->
            val selected = paymentSelect.value
            // Amount to charge: calculated total plus the rounding difference
            val amount = if (selected != null) {
                // For example, a calculated total of 1000 with a diffMoney of -2 charges 998.
                AmountCalculator.totalAmount(selected.calculatorOutputModel.value) +
                    selected.calculatorOutputModel.value.diffMoney
            } else {
                // With no payment selection the record is saved with an amount of 0.
                0L
            }
            savePaxEcrPayingModel(
                PaxEcrPayingModel(
                    billId = billOrder.billId,
                    ecrReferenceNumber = billOrder.getRandomEcrReferenceNumber(),
                    amount = amount,
                    currency = PriceFormatter.currency(),
                    paymentMethodId = paymentMethodId,
                    paymentMethodName = paymentMethodName,
                    paymentMethodType = paymentMethodType,
                    paymentMethodIcon = paymentMethodIcon,
                    paymentRemark = paymentRemark,
                    deviceSerialNumber = details.deviceSerialNumber,
                    deviceName = terminalConfig.name,
                    deviceIp = terminalConfig.ip,
                    devicePort = terminalConfig.port,
                    payChannel = paymentSelect.value?.getPayChannel(),
                    paySubChannel = paymentSelect.value?.getPaySubChannel(),
                    isMixPayment = billOrder.isMixPayment.value,
                )
            )
            // Only a successful lock finishes the payment. Otherwise the flag is cleared and an
            // error model built from two string resources is published.
            if (lockOrder(paxEcrPayingModel)) {
                finishPayment()
            } else {
                paxPayingLoading.value = false
                paxPayError.value = PaxEcrPayErrorModel(
                    ResourceHelper.getString(R.string.ecr_network_error),
                    ResourceHelper.getString(R.string.ecr_failed_lock_order),
                )
            }
        }
        .onFailure { e ->
            paxPayingLoading.value = false
            showPayError(e)
            // "error" keeps the text after the last dot of toString(), so "a.b.FooException: x"
            // becomes "FooException: x". "error code" and "error msg" use CalriRaException's own
            // code and msg, and the cause and message for other exceptions.
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "func" to "startCalriRaSiPay",
                    "msg" to "initRequest failed!",
                    "exception" to e.javaClass.simpleName,
                    "shop_name" to currentUser?.shopName,
                    "shopStoreCode" to (shopRepository.getShopInfo()?.store_code ?: ""),
                    "device_ip" to terminalConfig.ip,
                    "device_port" to terminalConfig.port,
                    "device_name" to terminalConfig.name,
                    "order_id" to orderId,
                    "error" to e.toString().substringAfterLast('.'),
                    "error code" to if (e is CalriRaException) e.code else e.cause,
                    "error msg" to if (e is CalriRaException) e.msg else e.message,
                )
            )
        }
}
