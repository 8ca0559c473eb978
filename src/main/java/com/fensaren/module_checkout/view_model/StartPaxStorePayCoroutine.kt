/*
 * Runs one card payment through the pax store terminal. A pre-checkout request fixes the amount
 * and record id, then the terminal is configured, initialized and asked to authorize that amount,
 * and the authorization is posted as an offline pre-checkout. A success-dialog model built from
 * that result is stored on the view model, bar tab tips may be posted, and the dialog is shown.
 * Loading is set true at the start and cleared before each error hand-off and before the final
 * dialog. With showSuccessDialogOnly set, every request is skipped and the stored success model is
 * shown again.
 */
package com.fensaren.module_checkout.view_model

import android.app.Activity
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import app.format.TimezoneDateManager
import util.BooleanUtils
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel

class StartPaxStorePayCoroutine(private val showSuccessDialogOnly: Boolean, private val viewModel: BillViewModel, private val activity: Activity, private val data: String, private val name: String, private val paymentTag: String, private val payload: String, private val terminalTag: String) {
    
    suspend fun run() {
        // This path makes no request and never touches the loading flag.
        if (showSuccessDialogOnly) {
            val preModel = viewModel.getPaymentSuccessTips()
            viewModel.showPaymentSuccessDialog(activity, value = true, lastSuccessModel = preModel)
            return
        }

        viewModel.loading.value = true
        
        val preResult = viewModel.requestPreCheckout()
        // On failure, loading is cleared and the error goes to the view model's handler, but only
        // when an exception is present; the method returns either way.
        if (preResult.isFailure) {
            val th = preResult.exceptionOrNull()
            if (th != null) {
                viewModel.loading.value = false
                viewModel.handleError(th)
            }
            return
        }
        
        val preModel = preResult.getOrNull()
        viewModel.updatePreCheckoutModel(preModel, value = true)
        
        // The amount is read back from the model just stored and becomes 0 when absent, so a
        // missing model sends "0" to the terminal.
        val totalAmountResult = viewModel.getPreCheckoutModel()
        val amount = (totalAmountResult?.amount ?: 0L)
        
        // The stored record id comes from checkoutRecordId, and it is an empty string when the
        // pre-checkout model is null.
        val recordId = preModel?.checkoutRecordId ?: ""
        viewModel.setCheckoutRecordId(recordId)

        val paxStoreManager = viewModel.getPaxStoreManager()
        // Logs go to the external cache directory, or to an empty path when that storage is
        // unavailable.
        val cachePath = activity.externalCacheDir?.path ?: ""
        paxStoreManager.configureLog(cachePath)

        viewModel.getPaxStoreManager().setAidlSetting()

        val paxStoreManager2 = viewModel.getPaxStoreManager()
        // The init result is not checked for failure: serial number and terminal name fall back to
        // empty strings and authorization still goes ahead.
        val initResult = paxStoreManager2.initRequest(activity)
        
        val initData = initResult.getOrNull()
        val sn = initData?.sn ?: ""
        val terminalName = initData?.name ?: ""
        
        // The amount goes to the terminal as the Long's decimal text, so 1250 becomes "1250".
        val authResult = viewModel.getPaxStoreManager().authorize(activity, amount.toString(), data, name, paymentTag, payload, terminalTag)
        if (authResult.isFailure) {
            val th = authResult.exceptionOrNull()
            if (th != null) {
                viewModel.loading.value = false
                viewModel.handleError(th)
            }
            return
        }

        // Failure returned above, so getOrThrow yields the response here.
        val response = authResult.getOrThrow()
        val globalId = response.globalUid
        val hostReferenceNumber = response.hostReferenceNumber
        val type = response.cardType
        val cardNo = response.cardNo
        val transactionTime = TimezoneDateManager.stringToMillis(response.transactionTime, "yyyyMMddHHmmss")

        // This request sends preCheckoutRecordId of the current model, not the checkoutRecordId
        // stored earlier. Its payment tag is the selected payment's enum, or empty when none is
        // selected.
        val checkoutRes = viewModel.checkoutRepository.preOfflineCheckout(
            amount = amount,
            currency = PriceFormatter.getCurrencySymbol(),
            globalUid = globalId,
            hostReferenceNumber = hostReferenceNumber,
            cardType = type,
            cardNo = cardNo,
            paymentMethod = "Card",
            paymentTag = viewModel.getSelectedPayment().value?.enum ?: "",
            checkoutRecordId = viewModel.getPreCheckoutModel()?.preCheckoutRecordId ?: "",
            shopId = ShopUtil.getShopId(viewModel.shopRepository),
            sn = sn,
            terminalName = terminalName,
            authCode = response.authCode,
            edcType = response.edcType,
            cardEntryMode = response.entryMethod,
            transactionTime = transactionTime,
            terminalID = response.terminalID
        )
        
        if (checkoutRes.isFailure) {
            val error = checkoutRes.exceptionOrNull()
            if (error != null) {
                viewModel.loading.value = false
                viewModel.handleError(error)
            }
            return
        }

        val checkoutRecord = checkoutRes.getOrThrow()
        val checkoutId = checkoutRecord.checkout_record_id ?: ""
        // The dialog's payment time is the device clock at this point, not the terminal's parsed
        // transaction time.
        val currentTimeMillis = System.currentTimeMillis()
        val paymentSuccessDialogTipsModel = PaymentSuccessDialogTipsModel(
            paymentAmount = amount,
            // The channel shows the card label in place of the pax_store key
            paymentChannelName = "pax_store".replace("pax_store", "Card"),
            cardNo = type,
            cardNoTips = "",
            paymentTime = TimezoneDateManager.formatMillis(currentTimeMillis, "yyyy-MM-dd HH:mm"),
            globalUid = globalId,
            isOrderClosed = BooleanUtils.orFalse(checkoutRecord.is_order_closed),
            checkoutRecordId = checkoutId
        )
        viewModel.setPaymentSuccessTips(paymentSuccessDialogTipsModel)

        // Tips are handled only while collection is on. Bar tab pre-auth orders take the amount
        // from the bar tab checkout info, and other orders take the view model's tip amount.
        if (viewModel.getCollectTipsState().value) {
            val tipsAmount = if (viewModel.orderDetail.barTabPreAuthPaying()) {
                viewModel.orderDetail?.bar_tab_info?.checkout_info?.tips?.amount ?: 0L
            } else {
                viewModel.getTipsAmount()
            }

            // A zero or negative tip goes to completeWithoutTips, then still falls through to the
            // success dialog below.
            if (tipsAmount <= 0) {
                viewModel.completeWithoutTips(activity)
            } else if (viewModel.orderDetail.barTabPreAuthPaying()) {
                val tipsRes = viewModel.checkoutRepository.addBarTabTips(
                    tipAmount = tipsAmount,
                    checkoutRecordId = checkoutRecord.checkout_record_id ?: "",
                    paymentMethod = "pax_store",
                    shopId = ShopUtil.getShopId(viewModel.shopRepository),
                    globalUid = globalId
                )
                if (tipsRes.isFailure) {
                    val error = tipsRes.exceptionOrNull()
                    if (error != null) {
                        viewModel.loading.value = false
                        viewModel.handleError(error)
                    }
                    return
                }
            }
        }

        viewModel.loading.value = false
        // The dialog shows the model stored by setPaymentSuccessTips above.
        viewModel.showPaymentSuccessDialog(activity, lastSuccessModel = viewModel.getPaymentSuccessTips())
    }
}
