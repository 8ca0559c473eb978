/*
 * Runs a card payment through the SiPay client and fills in and shows the payment success dialog.
 * If the caller already reports success, it only shows the dialog. Otherwise it needs a saved
 * terminal config of brand ADY_PAX, sets the connection, reads the terminal details, performs the
 * transaction and then fetches the transaction details. Each failing step clears loading and hands
 * the error to handleError, so later steps never run.
 */
package com.fensaren.module_checkout.view_model

import android.app.Activity

import app.calculator.keyboard.CalculatorInputController
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import app.common.util.PriceFormatter
import helpers.ToastUtils
import app.pricing.PaymentChannels
import app.format.AppConfig
import app.format.TimezoneDateManager

private suspend fun BillViewModel.startCalriRaSiPay(
    isExecutionSuccess: Boolean,
    activity: Activity,
    orderId: String,
    orderNo: String,
    transType: String,
    memo: String,
    extraData: String
) {

    // A success reported by the caller skips the terminal flow entirely and shows the dialog with
    // isExecutionSuccess set to true.
    if (isExecutionSuccess) {
        val hasAcceptedDeferredPayments = hasAcceptedDeferredPayments()
        showPaymentSuccessDialog(
            activity,
            isExecutionSuccess = true,
            hasAcceptedDeferredPayments = hasAcceptedDeferredPayments
        )
        return
    }

    val paymentTerminalModel = getShopRepository().getPaymentTerminalConfig()
    // A missing config or another brand shows a toast and calls handleMissingTerminal with the
    // region code, and loading is never turned on.
    if (paymentTerminalModel == null || paymentTerminalModel.brandInfo != TerminalBrandInfo.ADY_PAX) {
        ToastUtils.instance.showFailureIcon(R.string.payment_terminal_no_terminal)
        handleMissingTerminal(regionCode = AppConfig.getRegionCode())
        return
    }
    // Loading stays on across the three terminal calls, and every exit below resets it to false.
    getLoadingState().value = true

    getPaxSiPayClient().setConnectionParams(
        paymentTerminalModel.ip,
        paymentTerminalModel.port,
        savedDeviceId = DeviceUtils.getUniqueDeviceId()
    )

    // The amount is toAmount(output) plus diffMoney, so 1000 with a diffMoney of 50 gives 1050.
    // Without a PaymentSelectModel or calculator output it falls back to 0, and 0 is still sent.
    val paymentSettlement = (getPaymentSelectState().value as? PaymentSelectModel)?.let {
        it.calculatorOutputModel.value?.let { calculatorOutputModel ->
            val inputAmount =
                CalculatorInputController.toAmount(calculatorOutputModel) + calculatorOutputModel.diffMoney
            return@let inputAmount
        }
    } ?: 0L

    val tpeParamsDetailsResult = getPaxSiPayClient().getTPEParamsDetails()

    // An early return on failure means getOrThrow below runs only on a successful result.
    tpeParamsDetailsResult.exceptionOrNull()?.let {
        getLoadingState().value = false
        handleError(it)
        return
    }

    val tpeParamsDetails = tpeParamsDetailsResult.getOrThrow()

    val transTpeId = tpeParamsDetails.deviceSerialNumber
    val terminalName = paymentTerminalModel.name

    // The bill id is joined with the count of existing payments, so bill B7 with two entries gives
    // B7_2, and a null list counts as 0.
    val identifier = "${getCurrentBill().billId}_${getCurrentBill().paymentInfoList?.size ?: 0}"

    val performTransactionResult = getPaxSiPayClient().performTransaction(
        activity,
        identifier,
        paymentSettlement.toString(),
        PriceFormatter.getCurrencySymbol(),
        orderId,
        orderNo,
        transType,
        memo,
        extraData
    )

    performTransactionResult.exceptionOrNull()?.let {
        getLoadingState().value = false
        handleError(it)
        return
    }

    // A null transTpeId becomes an empty string before the details lookup.
    val performTransactionData = performTransactionResult.getOrThrow().transTpeId ?: ""

    val dataResult =
        getPaxSiPayClient().getTransDetails(performTransactionData)

    dataResult.exceptionOrNull()?.let {
        getLoadingState().value = false
        handleError(it)
        return
    }

    val data = dataResult.getOrThrow()

    val transTpeId2 = data.transTpeId
    val rrn = data.rrn
    val brandName = data.brand.brandName
    val cardNumber = data.cardNumber
    // The first six transTime elements are zero-padded into the yyyyMMddHHmmss pattern parsed
    // below. Fewer than six elements throws.
    val timeString = String.format(
        "%04d%02d%02d%02d%02d%02d", data.transTime[0], data.transTime[1],
        data.transTime[2], data.transTime[3], data.transTime[4], data.transTime[5]
    )
    val millis = TimezoneDateManager.stringToMillis(timeString, "yyyyMMddHHmmss")
    val iconName =
        PaymentChannels.getPayChannelTitle(
            mainChannel = "ady",
            subChannel = "card_present",
            subChannelPayMethod = "Card"
        )
    // The displayed time is the device's current time. The terminal's time goes only into
    // tpeTransactionTimeLong.
    val format =
        TimezoneDateManager.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
    val currencySymbol = PriceFormatter.getCurrencySymbol()
    val authNum = data.issuerAuthNum
    val transPosId = data.transPosId
    setPaymentSuccessDialogTips(
        PaymentSuccessDialogTipsModel(
            amount = paymentSettlement,
            payIconName = iconName,
            payTitle = brandName,
            payTipsTitle = "",
            payTipsTitle1 = format,
            payTipsTitle2 = transTpeId2,
            payTipsTitle2TopBottomPadding = false,
            payTipsTitle3 = "",
            tpeTransTpeId = transTpeId,
            tpeTerminalName = terminalName,
            tpeTransTpeId2 = transTpeId2,
            tpeRrn = rrn,
            tpeBrandName = "Card",
            tpeCurrencySymbol = currencySymbol,
            tpeCardNumber = cardNumber,
            tpeCustomTitle = "",
            tpeAuthNum = authNum,
            tpeTransactionTimeLong = millis,
            tpeTransPosId = transPosId
        )
    )

// 关闭loading
    getLoadingState().value = false

    // Unlike the early branch, this call passes no isExecutionSuccess argument.
    showPaymentSuccessDialog(
        activity = activity,
        hasAcceptedDeferredPayments = hasAcceptedDeferredPayments()
    )
}
