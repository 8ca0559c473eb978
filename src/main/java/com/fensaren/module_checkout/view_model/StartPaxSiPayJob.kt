/*
 * Runs one card payment through a PAX SI terminal for BillViewModel. In the pre-auth case it skips
 * the terminal and either checks out the bar tab or shows the success dialog. For a sale it reads
 * the terminal config and points the PAX manager at its IP and port. It takes the amount from the
 * calculator output, then calls initRequest and, only if that succeeds, authorize with the serial
 * that init returned. On success it stores a PaymentSuccessDialogTipsModel, may prompt for tips,
 * logs a "PAX" event and shows the dialog. Init and authorize failures go to handlePayError and
 * are logged under the same event name.
 */
package com.fensaren.module_checkout.view_model

import android.app.Activity
import app.calculator.keyboard.CalculatorInputController
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import app.format.AppConfig
import app.format.TimezoneDateManager
import app.log.MBLogUtils
import app.pricing.PaymentChannels
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

// 启动 PAX SI 支付：初始化设备、发起授权，并记录成功或失败日志。
class StartPaxSiPayJob(
    private val isPreAuth: Boolean,
    private val billViewModel: BillViewModel,
    private val activity: Activity,
    private val extra1: String,
    private val extra2: String,
    private val extra3: String,
    private val extra4: String,
    private val extra5: String
) {
    /**
     * Declared suspend, so it must be called from a coroutine. All outcomes are delivered through
     * BillViewModel calls, and nothing is returned.
     */
    suspend fun run() {
        if (isPreAuth) {
            if (barTabPreAuthPaying(billViewModel.orderDetail)) {
                // Missing auth or payable amounts count as 0, so when both are absent 0 >= 0 holds
                // and the tab is checked out. With auth 5000 and payable 4200 the tab is checked
                // out; with auth 3000 it falls through to the success dialog.
                if ((billViewModel.orderDetail?.bar_tab_info?.auth_amount
                        ?: 0L) >= (billViewModel.orderDetail?.bar_tab_info?.checkout_info?.payable_amount
                        ?: 0L)) {
                    // An absent bar tab id is passed as an empty string.
                    billViewModel.checkoutBarTab(
                        activity,
                        billViewModel.orderDetail?.bar_tab_id ?: "",
                        true
                    )
                    return
                }
            }
            // Reached when this is not a bar tab pre-auth payment, or when the authorized amount
            // is below the payable amount.
            billViewModel.showPaymentSuccess(
                activity,
                isPreAuth = true,
                tipsModel = billViewModel.getPaymentSuccessTips()
            )
            return
        }
        val paymentTerminalConfigModel = billViewModel.shopRepository.getPaymentTerminalConfig()
        // A missing config or an ADY_PAX brand is treated as unconfigured. The code shows a toast,
        // resets payment for the region code and returns before loading is shown.
        if (paymentTerminalConfigModel == null || paymentTerminalConfigModel.brandInfo == TerminalBrandInfo.ADY_PAX) {
            ToastUtil.showFailureIcon(R.string.payment_terminal_not_config)
            billViewModel.resetPayment(AppConfig.getRegionCode())
            return
        }
        // Loading is raised before any terminal call and is cleared separately on the success,
        // authorize-failure and init-failure paths.
        billViewModel.loading.value = true
        // The log directory falls back to an empty string when the external cache directory is
        // unavailable.
        billViewModel.getPaxManager().configureLog(activity.externalCacheDir?.path ?: "")
        billViewModel.getPaxManager()
            .setTcpSetting(paymentTerminalConfigModel.ip, paymentTerminalConfigModel.port)
        val paymentSelectModel = billViewModel.getPaymentSelect().value
        // The amount is the calculator input amount plus diffMoney. For example, input 1000 with
        // diffMoney 50 gives 1050, and it is 0 when there is no payment selection. The same value
        // is sent to authorize as a string and written to every log.
        val amount =
            paymentSelectModel?.let { CalculatorInputController.getInputAmount(it.calculatorOutputModel.value) + it.calculatorOutputModel.value.diffMoney } ?: 0L
        // Authorize runs only after init succeeds, because init supplies the device serial used in
        // the tips model and the logs.
        val initResult = billViewModel.getPaxManager().initRequest(activity)
        if (initResult.isSuccess) {
            initResult.getOrThrow().let {
                val serialNo = it.sn
                val deviceName = paymentTerminalConfigModel.name
                // The five extra values are forwarded to authorize unchanged.
                val payResult = billViewModel.getPaxManager().authorize(
                    activity,
                    amount.toString(), extra1, extra2, extra3, extra4, extra5
                )
                if (payResult.isSuccess) {
                    payResult.getOrThrow().let { response ->
                        // PAX 返回交易号和参考号后，统一转成 BillViewModel 可识别的 success tips。
                        val transId = response.globalUid
                        val traceNumber = response.hostReferenceNumber
                        val cardBrand = response.cardType
                        TimezoneDateManager.stringToMillis(response.transactionTime, "yyyyMMddHHmmss")
                        // These tips must be stored before showPaymentSuccess, which reads them
                        // back through getPaymentSuccessTips. cardType goes into digitWallet while
                        // cardBrand stays empty, terminalID becomes invoiceNumber, and both times
                        // come from the device clock.
                        billViewModel.setPaymentSuccessTips(
                            PaymentSuccessDialogTipsModel(
                                paymentAmount = amount,
                                paymentChannels = PaymentChannels.getPayChannelTitle(
                                    "payments_hub",
                                    "pax_si",
                                    "Card"
                                ),
                                digitWallet = cardBrand,
                                cardBrand = "",
                                paymentTime = TimezoneDateManager.formatMillis(
                                    System.currentTimeMillis(),
                                    "yyyy-MM-dd HH:mm"
                                ),
                                transactionId = transId,
                                isUseVoucher = false,
                                voucherDesc = "",
                                deviceSN = serialNo,
                                deviceName = deviceName,
                                orderId = transId,
                                traceNo = traceNumber,
                                channel = "Card",
                                countryCurrencySign = PriceFormatter.getCurrencySymbol(),
                                cardNumber = response.cardNo,
                                cardID = "",
                                authorizationCode = response.authCode,
                                edcType = response.edcType,
                                entryMethod = response.entryMethod,
                                transactionTime = System.currentTimeMillis(),
                                invoiceNumber = response.terminalID
                            )
                        )
                        // 小于 0 表示没有单独获取小费金额
                        var requestedTips = -1L
                        // The prompt can only happen when tips and the tips prompt are both
                        // enabled. The preset tip comes from the bar tab checkout info for bar tab
                        // pre-auth payments, and from the view model otherwise. Only a preset of
                        // zero or less makes it wait for the user's entry, whose value is used
                        // here only for logging.
                        if (billViewModel.getTipsEnabled().value && billViewModel.getTipsPromptEnabled().value) {
                            val tipsAmount = if (barTabPreAuthPaying(billViewModel.orderDetail)) {
                                billViewModel.orderDetail?.bar_tab_info?.checkout_info?.tips?.amount ?: 0L
                            } else {
                                billViewModel.getTipsAmount()
                            }
                            if (tipsAmount <= 0) {
                                requestedTips = billViewModel.awaitTipsAmount(activity)
                            }
                        }
                        // The store code here comes from ShopUtil, while the failure logs read it
                        // from the locally stored shop info.
                        val shopInfo = mapOf(
                            "data" to "PAX pay successful!",
                            "shop_name" to billViewModel.currentUser?.shopName,
                            "shopStoreCode" to ShopUtil.getStoreCode(billViewModel.shopRepository)
                        )
                        // Its keys do not overlap with shopInfo, so the merge keeps every entry.
                        // Tips are logged as an empty string when no prompt was awaited.
                        val deviceInfo = mapOf(
                            "device_ip" to paymentTerminalConfigModel.ip,
                            "device_sn" to serialNo,
                            "order_id" to billViewModel.orderId,
                            "trans_id" to transId,
                            "auth_code" to response.authCode,
                            "amount" to amount.toString(),
                            "tips" to if (requestedTips >= 0) requestedTips.toString() else ""
                        )
                        val info = (shopInfo + deviceInfo)
                        MBLogUtils.writeEvent("PAX", params = info)
                        // Loading is cleared before the dialog so the success screen is not
                        // covered.
                        billViewModel.loading.value = false
                        billViewModel.showPaymentSuccess(
                            activity,
                            tipsModel = billViewModel.getPaymentSuccessTips()
                        )
                    }
                } else {
                    // The error is reported to the user first and then logged. The logged error
                    // text keeps toString only up to its first dot.
                    payResult.exceptionOrNull()?.let {
                        billViewModel.loading.value = false
                        billViewModel.handlePayError(it)
                        val failInfo = mapOf(
                            "data" to "pax authorization request failed!",
                            "shop_name" to billViewModel.currentUser?.shopName,
                            "shopStoreCode" to (billViewModel.shopRepository.getShopInfoFromLocal()?.store_code
                                ?: ""),
                            "device_ip" to paymentTerminalConfigModel.ip,
                            "device_sn" to serialNo,
                            "order_id" to billViewModel.orderId,
                            "amount" to amount.toString(),
                            "error" to it.toString().substringBefore('.'),
                            "error code" to (it as PaxException).code,
                            "error msg" to it.msg
                        )
                        MBLogUtils.writeEvent("PAX", "", "", failInfo)
                    }
                }
            }
        } else {
            // Init failed, so no serial exists and no authorization is attempted.
            initResult.exceptionOrNull()?.let {
                if (it is PaxException) {
                    // A PaxException whose message contains "CONNECT ERROR" triggers a terminal
                    // reset instead of reporting the init error. A successful reset asks the user
                    // by toast to retry; a failed reset reports the reset error.
                    if (it.msg?.contains("CONNECT ERROR") == true) {
                        val resetResult = billViewModel.getPaxManager().resetRequest(activity)
                        if (resetResult.isSuccess) {
                            ToastUtil.showTextToast("connect error and reset success! retry transaction please!")
                        }
                        resetResult.exceptionOrNull()?.let { resetError ->
                            billViewModel.handlePayError(resetError)
                        }
                    } else {
                        billViewModel.handlePayError(it)
                    }
                } else {
                    billViewModel.handlePayError(it)
                }
                // Loading is cleared on every init-failure outcome, including a successful reset.
                billViewModel.loading.value = false
                // device_sn is empty because init produced no serial. The error code and message
                // are null when the failure is not a PaxException.
                val failInfo = mapOf(
                    "data" to "pax authorization init failed!",
                    "shop_name" to billViewModel.currentUser?.shopName,
                    "shopStoreCode" to (billViewModel.shopRepository.getShopInfoFromLocal()?.store_code
                        ?: ""),
                    "device_ip" to paymentTerminalConfigModel.ip,
                    "device_sn" to "",
                    "order_id" to billViewModel.orderId,
                    "amount" to amount.toString(),
                    "error" to it.toString().substringBefore('.'),
                    "error code" to (it as? PaxException)?.code,
                    "error msg" to (it as? PaxException)?.msg
                )
                // The init failure is logged under the same "PAX" event name as successes and
                // authorization failures.
                MBLogUtils.writeEvent("PAX", "", "", failInfo)
            }
        }
    }
}
