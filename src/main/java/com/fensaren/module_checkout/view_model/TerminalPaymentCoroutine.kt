/*
 * Chooses a payment path from the configured terminal's brand. PAX and ADY_PAX terminals are
 * checked against this device's serial number before their payment flow starts. Deeplink setups
 * compare the serial with a TPN or IP, and any other terminal pays directly through the view
 * model. Every branch that starts payment or reports a mismatch clears the loading flag first, and
 * a mismatch goes to onTerminalMismatch with the order.
 */
package com.fensaren.module_checkout.view_model

import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

class TerminalPaymentCoroutine(
    private val terminalConfig: PaymentTerminalConfigModel,
    private val viewModel: BillViewModel,
    private val order: BillOrderModel?,
    private val payingModel: PaxEcrPayingModel
) {
    suspend fun execute() {
        if (terminalConfig.brandInfo == TerminalBrandInfo.PAX) {
            // The configured terminal must be this device
            if (viewModel.deviceInfo.deviceSn != terminalConfig.sn) {
                viewModel.loading.value = false
                viewModel.onTerminalMismatch(order)
                return
            }
            viewModel.paxManager.setAddress(
                terminalConfig.ip,
                terminalConfig.port
            )
            // Initialization runs only after the address is set, so the manager targets the
            // configured ip and port. Success starts PAX payment, and a failure goes to
            // handleTerminalError with the flags false and true.
            val paxResult = viewModel.paxManager.initialize(
                Utils.getApp(),
                terminalConfig.sn,
                ShopUtil.getShopId(viewModel.shopRepository),
                viewModel.shopRepository
            )
            if (paxResult.isSuccess) {
                viewModel.loading.value = false
                viewModel.startPaxPay(true, true)
            }
            paxResult.exceptionOrNull()?.run {
                viewModel.handleTerminalError(this, false, true)
            }
        } else if (terminalConfig.brandInfo == TerminalBrandInfo.ADY_PAX) {
            viewModel.calriRaSiPayManager.setConnection(
                terminalConfig.ip, terminalConfig.port, DeviceUtils.getUniqueDeviceId()
            )
            // The serial check uses the serial the terminal reports back, so it can only run after
            // the parameters are fetched. A failed fetch skips it and reaches handleTerminalError
            // with false and false instead.
            val adyResult = viewModel.calriRaSiPayManager.getTpeParams()
            if (adyResult.isSuccess) {
                val adyResData = adyResult.getOrNull()
                if (viewModel.deviceInfo.deviceSn == adyResData?.deviceSerialNumber) {
                    viewModel.loading.value = false
                    viewModel.startCalriRaPay(true, true)
                } else {
                    viewModel.loading.value = false
                    viewModel.onTerminalMismatch(order)
                }
            }
            adyResult.exceptionOrNull()?.run {
                viewModel.handleTerminalError(this, false, false)
            }
        } else {
            if (payingModel.paySubChannel == "deeplink" || terminalConfig.method == "deeplink") {
                // A TPN returned by the DeJaVoo manager is used when there is one. If the manager
                // is null or returns null, the configured ip is used.
                val deviceIp =
                    viewModel.deJaVooManager?.isDeJaVooDeviceReturnTPN() ?: terminalConfig.ip
                // A blank device serial or a blank TPN/IP skips the comparison and lets payment
                // start, so a device with no serial always goes to DeJaVoo payment.
                if (viewModel.deviceInfo.deviceSn.isBlank() || deviceIp.isBlank() || viewModel.deviceInfo.deviceSn == deviceIp) {
                    viewModel.loading.value = false
                    viewModel.startDeJaVooPay(
                        true, true
                    )
                } else {
                    viewModel.loading.value = false
                    viewModel.onTerminalMismatch(order)
                }
                return
            }
            viewModel.loading.value = false
            viewModel.payWithTerminal(order)
        }
    }
}
