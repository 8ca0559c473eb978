/*
 * Wraps the checkout service and the payment device API as suspend calls that each return a Kotlin
 * Result, and keeps the default WAN pay device in preferences. Every network call runs on
 * Dispatchers.IO inside runCatching. A thrown call becomes an empty BaseModel, or, in
 * sendCardNumberSms, the response built by ApiException.from, so the response code picks the
 * outcome whether the request failed or the server answered. Each method maps code 0 to success
 * and its own server codes to typed exceptions, and sends everything else to CommonApiException.
 * The only shared state is the preference key read by getDefaultWanDevice and written by
 * saveDefaultWanDevice.
 */
package com.fensaren.data.checkout.repository

import android.content.Context
import api.CheckoutService
import api.PayDeviceApi
import api.getCheckoutHistory
import api.offlinePayChangeDevice
import api.offlinePayCheckout
import api.orderTipsEnterWithTransaction
import api.orderTipsUpdate
import api.queryOfflinePayCheckout
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.BillListItemModel
import com.fensaren.data.checkout.model.BillSplitResultModel
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.DictQueryModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.exception.FeeDifferenceException
import com.fensaren.data.order.exception.NotSupportPaymentMethodException
import com.fensaren.data.order.exception.OrderAmountErrorException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.exception.SmsSendEnableException
import com.fensaren.data.order.exception.SmsSendErrorException
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_data.R
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.BillChangedException
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import app.format.MoneyFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.MBLogUtils
import preference.PreferenceStore

/**
 * The context is used only for PreferenceStore reads and writes. Network calls go through
 * checkoutApi, or through ghlPayApi for the WAN device list.
 */
class CheckoutRepository(private val context: Context, private val checkoutApi: CheckoutService, private val ghlPayApi: PayDeviceApi) {
    /**
     * The checkout API and the payment device API, for the request helpers that extend this
     * repository.
     */
    internal val checkoutService: CheckoutService
        get() = checkoutApi
    internal val payDeviceApi: PayDeviceApi
        get() = ghlPayApi


    /**
     * Asks the server whether the PIN grants the given permission codes in the shop. Success
     * carries no value. Code 29002 becomes the localized insufficient-permission message, and any
     * other code carries the server's msg.
     */
    suspend fun checkPinPermission(permissionCodes: Array<String>, pinCode: String, shopId: String): Result<Nothing?> {
        val body = hashMapOf<String, Any>(
            "permission_codes" to permissionCodes,
            "pin_code" to pinCode,
            "shop_id" to shopId
        )
        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching { checkoutApi.checkPinPermission(body) }.getOrDefault(BaseModel<Unit>())
        }

        return when {
            // takeIf returns the response only when its predicate holds, so each branch is a plain
            // condition test. The branches are checked top to bottom, and the first match wins.
            response.takeIf { it.code == 0 } != null -> {
                Result.success(null)
            }
            response.takeIf { it.code == 29002 } != null -> {
                Result.failure(CommonApiException(StringUtils.getString(R.string.prmission_insufficient_tips)))
            }
            else -> {
                Result.failure(CommonApiException(response.msg))
            }
        }
    }

    /**
     * Unpacks a PreCheckoutModel for the full overload. A null onceAmount is sent as 0,
     * preCheckoutRecordId becomes paymentId, and the tips and commission fields pass through as
     * they are. innerCheckoutData is left at its empty-map default.
     */
    suspend fun offlinePayCheckout(accountNo: String = "", deviceId: String? = null, currency: String = MoneyFormatter.getCurrency(),
                                   preCheckoutModel: PreCheckoutModel = PreCheckoutModel(), paymentChannel: String = "",
                                   paymentMethod: String = "", shopId: String, isLastCheckout: Boolean): Result<CheckoutOfflinePayResultModel> {
        return offlinePayCheckout(accountNo = accountNo, deviceId = deviceId, currency = currency,
            amount = preCheckoutModel.onceAmount ?: 0, paymentId = preCheckoutModel.preCheckoutRecordId,
            tipsAmount = preCheckoutModel.tipsAmount, commissionFeeAmount = preCheckoutModel.commissionFeeAmount, commissionFeeName = preCheckoutModel.commissionFeeName,
            paymentChannel = paymentChannel, paymentMethod = paymentMethod, shopId = shopId, isLastCheckout = isLastCheckout)
    }

    suspend fun offlinePayCheckout(accountNo: String = "", deviceId: String? = null, currency: String = MoneyFormatter.getCurrency(),
                                   amount: Long, paymentId: String?, tipsAmount: Long? = null, commissionFeeAmount: Long? = null,
                                   commissionFeeName: String? = null, paymentChannel: String = "",
                                   paymentMethod: String = "", innerCheckoutData: Map<String, Any> = mapOf(),
                                   shopId: String, isLastCheckout: Boolean): Result<CheckoutOfflinePayResultModel> {
        // Any exception from the request is swallowed here, and the blank BaseModel's code then
        // falls through the mapping below.
        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching {
                checkoutApi.offlinePayCheckout(
                    amount = amount,
                    paymentId = paymentId,
                    paymentChannel = paymentChannel,
                    currency = currency,
                    innerCheckoutData = innerCheckoutData,
                    shopId = shopId,
                    isLastCheckout = isLastCheckout,
                    accountNo = accountNo,
                    deviceId = deviceId,
                    paymentMethod = paymentMethod,
                    tipsAmount = tipsAmount,
                    commissionFeeAmount = commissionFeeAmount,
                    commissionFeeName = commissionFeeName
                )
            }.getOrDefault(BaseModel<CheckoutOfflinePayResultModel>())
        }

        return when {
            // Success needs both code 0 and non-null data. A code 0 reply without data matches no
            // later branch, so it ends in the generic failure with msg and reason joined by a
            // space.
            response.takeIf { it.code == 0 && it.data != null } != null -> {
                Result.success(response.data!!)
            }
            response.takeIf { it.code == 12009 } != null -> {
                Result.failure(OrderStatusAbnormalException())
            }
            response.takeIf { it.code == 21010 } != null -> {
                Result.failure(NotSupportPaymentMethodException())
            }
            // Both 21011 and 21012 are treated as a declined payment and carry the server's reason
            // text.
            response.takeIf { it.code == 21011 || it.code == 21012 } != null -> {
                Result.failure(PaymentFailedException(response.reason))
            }
            response.takeIf { it.code == 28008 } != null -> {
                Result.failure(ShiftIsNotOpenException())
            }
            response.takeIf { it.code == 12018 } != null -> {
                // Code 12018 passes on the dishes the server rejected, read from data. That list
                // can be null, because data is not required on this branch.
                Result.failure(CheckoutSplitResponseDishesErrorException(response.data?.error_dishes_items))
            }
            else -> {
                Result.failure(CommonApiException("${response.msg} ${response.reason}"))
            }
        }
    }

    /**
     * Reports a payment the terminal has already completed before the checkout is recorded. Each
     * argument is sent under its snake_case key, for example terminalID as terminal_id.
     */
    suspend fun preOfflineCheckout(amount: Long, currency: String, externalPaymentId: String, externalPaymentId2: String,
                                   externalChannel: String, paymentNo: String, paymentForm: String, paymentChannel: String,
                                   paymentId: String, shopId: String, deviceId: String, deviceName: String, authCode: String,
                                   edcType: String, entryMethod: String, transactionTime: Long, terminalID: String): Result<PreOfflineCheckout> {
        val body = hashMapOf<String, Any>(
            "amount" to amount,
            "currency" to currency,
            "external_payment_id" to externalPaymentId,
            "external_payment_id2" to externalPaymentId2,
            "external_channel" to externalChannel,
            "payment_no" to paymentNo,
            "payment_form" to paymentForm,
            "payment_channel" to paymentChannel,
            "payment_id" to paymentId,
            "shop_id" to shopId,
            "device_id" to deviceId,
            "device_name" to deviceName,
            "auth_code" to authCode,
            "edc_type" to edcType,
            "entry_method" to entryMethod,
            "transaction_time" to transactionTime,
            "terminal_id" to terminalID
        )

        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching { checkoutApi.preOfflineCheckout(body) }.getOrDefault(BaseModel<PreOfflineCheckout>())
        }

        // Any non-success reply gives a CommonApiException without a message, so the server's msg
        // is not passed on.
        return when {
            response.takeIf { it.code == 0 && it.data != null } != null -> {
                Result.success(response.data!!)
            }
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }


    /**
     * Moves the pending pre-checkout to another pay device. On success the Result holds
     * response.code, which is 0 there, not a model. Only 21013 has its own mapping, to a payment
     * failure with the server's reason.
     */
    suspend fun offlinePayChangeDevice(currency: String, preCheckoutModel: PreCheckoutModel,
                                       paymentChannel: String, shopId: String): Result<Any> {
        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching {
                checkoutApi.offlinePayChangeDevice(
                    preCheckoutModel = preCheckoutModel,
                    paymentChannel = paymentChannel,
                    currency = currency,
                    shopId = shopId
                )
            }.getOrDefault(BaseModel<Unit>())
        }

        return when {
            // The predicate reads response instead of it. Both refer to the same object, so the
            // test is the same.
            response.takeIf { response.code == 0 } != null -> {
                Result.success(response.code)
            }
            response.takeIf { response.code == 21013 } != null -> {
                Result.failure(PaymentFailedException(response.reason))
            }
            else -> {
                Result.failure(CommonApiException(response.msg + " " + response.reason))
            }
        }
    }

    /**
     * Changes the tips on an existing checkout record. amount is sent as the new tips amount and
     * paymentMethod as the new payment method value. Exceptions are printed before the blank
     * fallback, and the success value is the code 0.
     */
    suspend fun orderTipsUpdate(amount: Long, checkoutRecordId: String, paymentMethod: String, shopId: String, transactionId: String): Result<Any> {
        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching {
                checkoutApi.orderTipsUpdate(
                    newTipsAmount = amount,
                    checkoutRecordId = checkoutRecordId,
                    shopId = shopId,
                    newPaymentMethodValue = paymentMethod,
                    transactionId = transactionId
                )
            }.onFailure {
                it.printStackTrace()
            }.getOrDefault(BaseModel<Unit>())
        }

        return when {
            response.takeIf { response.code == 0 } != null -> {
                Result.success(response.code)
            }
            else -> {
                Result.failure(CommonApiException(response.msg + " " + response.reason))
            }
        }
    }

    /**
     * Adds tips identified only by the card transaction id, with no checkout record id. It uses
     * the same print-and-fallback handling as orderTipsUpdate.
     */
    suspend fun orderTipsEnterWithTransaction(amount: Long, transactionId: String, shopId: String): Result<Any> {
        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching {
                checkoutApi.orderTipsEnterWithTransaction(
                    newTipsAmount = amount,
                    transactionId = transactionId,
                    shopId = shopId
                )
            }.onFailure {
                it.printStackTrace()
            }.getOrDefault(BaseModel<Unit>())
        }

        return when {
            response.takeIf { response.code == 0 } != null -> {
                Result.success(response.code)
            }
            else -> {
                Result.failure(CommonApiException(response.msg + " " + response.reason))
            }
        }
    }


    /**
     * Polls the result of a pending offline payment. It maps the payment codes 21010, 21011 and
     * 21012 like offlinePayCheckout does. Order-status, shift and dish codes are not mapped here,
     * and any other code yields a CommonApiException without a message.
     */
    suspend fun queryOfflinePayCheckout(preCheckoutModel: PreCheckoutModel, paymentChannel: String, shopId: String): Result<CheckoutOfflinePayResultModel> {
        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching {
                checkoutApi.queryOfflinePayCheckout(preCheckoutModel = preCheckoutModel, paymentChannel = paymentChannel, shopId = shopId)
            }.getOrDefault(BaseModel<CheckoutOfflinePayResultModel>())
        }

        return when {
            response.takeIf { it.code == 0 && it.data != null } != null -> {
                Result.success(response.data!!)
            }
            response.takeIf { it.code == 21010 } != null -> {
                Result.failure(NotSupportPaymentMethodException())
            }
            response.takeIf { it.code == 21011 || it.code == 21012 } != null -> {
                Result.failure(PaymentFailedException(response.reason))
            }
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Code 28023 maps to SmsSendEnableException and 32001 to SmsSendErrorException. Any other
     * non-zero code carries the server's msg.
     */
    suspend fun sendSmsReceipt(model: OrderSendSmsReceiptModel): Result<Nothing?> {
        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching { checkoutApi.sendSmsReceipt(model) }.getOrDefault(BaseModel<Unit>())
        }
        return when {
            response.takeIf { it.code == 0 } != null -> {
                Result.success(null)
            }
            response.takeIf { it.code == 28023 } != null -> {
                Result.failure(SmsSendEnableException())
            }
            response.takeIf { it.code == 32001 } != null -> {
                Result.failure(SmsSendErrorException())
            }
            else -> {
                Result.failure(CommonApiException(response.msg))
            }
        }
    }

    /**
     * Sends the number of a gift card sold on the order to [email] (an address, or a phone
     * number for SMS); the SMS codes map as in sendSmsReceipt.
     */
    suspend fun sendCardNumberSms(
        amount: Long,
        cardNumber: String?,
        currency: String,
        orderId: String,
        email: String,
        shopId: String,
    ): Result<Nothing?> {
        // card_number may be null, so this map's values are nullable, unlike the non-null body
        // maps elsewhere.
        val params = mapOf(
            "amount" to amount,
            "card_number" to cardNumber,
            "currency" to currency,
            "order_id" to orderId,
            "email" to email,
            "shop_id" to shopId,
        )
        val response = withContext(Dispatchers.IO) {
            // A thrown request is turned into a response by ApiException.from(it).toResponse()
            // instead of a blank BaseModel. The when below then reads that response's code.
            kotlin.runCatching { checkoutApi.sendCardNumber(params) }.getOrElse { ApiException.from(it).toResponse() }
        }
        // Matches the exact code values, the same mapping the takeIf chains use in the other
        // methods.
        return when (response.code) {
            0 -> Result.success(null)
            28023 -> Result.failure(SmsSendEnableException())
            32001 -> Result.failure(SmsSendErrorException())
            else -> Result.failure(CommonApiException(response.msg))
        }
    }

    /**
     * params go to the server unchanged, so the caller builds the whole checkout body. Failures
     * split into order status (12009), rejected dishes (12018), declined payment (21011 or 21012),
     * an ongoing transaction (1014), a fee difference (12025), a wrong amount (12011) and a closed
     * shift (28008).
     */
    suspend fun billCheckout(params: Map<String, Any>): Result<BillCheckoutResultModel> {
        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching { checkoutApi.billCheckout(params) }.getOrDefault(BaseModel<BillCheckoutResultModel>())
        }
        return when {
            response.takeIf { it.code == 0 && it.data != null } != null -> {
                Result.success(response.data!!)
            }
            response.takeIf { it.code == 12009 } != null -> {
                Result.failure(OrderStatusAbnormalException())
            }

            response.takeIf { it.code == 12018 } != null -> {
                Result.failure(CheckoutSplitResponseDishesErrorException(response.data?.error_dishes_items))
            }

            response.takeIf { it.code == 21011 || it.code == 21012 } != null -> {
                Result.failure(PaymentFailedException(response.reason))
            }
            response.takeIf { it.code == 1014 } != null -> {
                // Code 1014 carries a localized ongoing-transaction message instead of the
                // server's reason.
                Result.failure(PaymentFailedException(StringUtils.getString(R.string.ongoing_transaction_tips)))
            }
            response.takeIf { it.code == 12025 } != null -> {
                // The exception carries the amount the backend expects to receive, or 0 when data
                // or that field is missing.
                Result.failure(FeeDifferenceException(response.data?.backend_receive_amount ?: 0))
            }
            response.takeIf { it.code == 12011 } != null -> {
                Result.failure(OrderAmountErrorException())
            }
            response.takeIf { it.code == 28008 } != null -> {
                Result.failure(ShiftIsNotOpenException())
            }
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * 获取结账记录
     */
    suspend fun getCheckoutHistory(orderId: String, shopId: String): Result<List<CheckoutHistoryModel>?> {
        // The request body is built inside the IO block. A code 0 reply counts as success even
        // without data, and the Result then holds null instead of a list.
        val response = withContext(Dispatchers.IO) {
            val body = hashMapOf<String, Any>(
                "order_id" to orderId,
                "shop_id" to shopId
            )
            kotlin.runCatching { checkoutApi.getCheckoutHistory(body) }.getOrDefault(BaseModel<BaseListModel<CheckoutHistoryModel>>())
        }
        return when {
            response.takeIf { it.code == 0 } != null -> {
                Result.success(response.data?.items)
            }
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Builds four suggested amounts from the "precision" and "span" dictionary entries,
     * or takes the entries' descriptions when exactly four are configured.
     */
    suspend fun getRecommendedList(operationValues: String, payableValue: Long): List<String> {
        // operationValues is sent as operate_values. A failed call or a non-zero code leaves the
        // returned list empty, and no error is reported.
        val res = withContext(Dispatchers.IO) {
            val body = hashMapOf<String, Any>(
                "operate_values" to operationValues
            )
            kotlin.runCatching { checkoutApi.getRecommendedList(body) }.getOrDefault(BaseModel<DictQueryModel>())
        }
        val result = mutableListOf<String>()
        res.let { data ->
            if (data.code == 0) {
                // Only the first dictionary item's values are used. If the item or its values are
                // missing, the list stays empty.
                data.data?.items?.getOrNull(0)?.dictValues?.also {
                    var p = 0L
                    var d = 0
                    // When the count is not four, the entries are scanned, and a later precision
                    // or span entry overwrites an earlier one. A remark that is not a whole number
                    // makes toLong or toInt throw, and nothing in this method catches it.
                    if (it.size != 4) {
                        it.forEach { dict ->
                            if (dict.desc == "precision")
                                p = dict.remark?.toLong() ?: 0
                            else if (dict.desc == "span")
                                d = dict.remark?.toInt() ?: 0
                        }
                        // With no precision entry p stays 0, and the four amounts become 0, d, 2d
                        // and 3d.
                        if (p != 0L) {
                            // Example: payableValue 2350 and precision 10 give 2350 / 10 / 100 =
                            // 2.35, which rounds up to mul 3, so p becomes 30. A payable of 0 or
                            // less makes mul 0 or less, which leaves p unchanged.
                            val mul = ceil(payableValue.toDouble() / p / 100).roundToLong()
                            if (mul > 0)
                                p *= mul
                        }
                        // Each amount is p plus a span step. With p 30 and span 5 the list is
                        // "30", "35", "40", "45".
                        repeat(4) {
                            result.add((p + d * it).toString())
                        }
                    } else {
                        // In the four-entry case the descriptions are taken in their given order,
                        // and remarks are not read.
                        it.forEach { item ->
                            result.add(item.desc)
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * editAt is sent as edit_at. Code 12038 maps to BillChangedException, and success may carry
     * null data.
     */
    suspend fun saveSplitBill(orderId: String, shopId: String, editAt: Long, billList: List<BillListItemModel>): Result<BillSplitResultModel?> {
        val body = hashMapOf<String, Any>(
            "order_id" to orderId,
            "shop_id" to shopId,
            "edit_at" to editAt,
            "bill_list" to billList
        )
        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching { checkoutApi.saveSplitBill(body) }.getOrDefault(BaseModel<BillSplitResultModel?>())
        }
        return when {
            response.takeIf { it.code == 0 } != null -> {
                Result.success(response.data)
            }
            response.takeIf { it.code == 12038 } != null -> {
                Result.failure(BillChangedException())
            }
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Reports whether a PAX capture succeeded. shopName and authCode are not sent in the body.
     * They appear only in the failure log below.
     */
    suspend fun paxCaptureResultUpload(shopId: String, shopName: String, checkoutRecordId: String, paymentId: String,
                                       authCode: String, captureStatus: String, captureFailedErrCode: String, captureFailedReason: String): Result<Nothing?> {
        val body = hashMapOf<String, Any?>(
            "shop_id" to shopId,
            "checkout_record_id" to checkoutRecordId,
            "payment_id" to paymentId,
            "capture_status" to captureStatus,
            "capture_failed_err_code" to captureFailedErrCode,
            "capture_failed_reason" to captureFailedReason
        )
        val res = withContext(Dispatchers.IO) {
            kotlin.runCatching { checkoutApi.paxCaptureResultUpload(body) }.getOrDefault(BaseModel<Any>())
        }
        // Success returns null as the value. Any non-zero code, including the blank fallback's,
        // takes the logging branch.
        return if (res.code == 0) {
            Result.success(null)
        } else {
            // A failed upload is recorded through MBLogUtils, with a timestamp in the device's
            // default locale, before the failure is returned.
            MBLogUtils.writeEvent(event = "PAX", shopId = shopId, params = mapOf<String, Any>(
                "data" to "Upload capture result failed，e：CommonApiException, code：${res.code}, msg：${res.msg}",
                "transactionId" to paymentId,
                "authCode" to authCode,
                "shop_id" to shopId,
                "shopName" to shopName,
                "capture_status" to captureStatus,
                "capture_failed_err_code" to captureFailedErrCode,
                "capture_failed_reason" to captureFailedReason,
                "time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(Calendar.getInstance().time)
            ))
            Result.failure(CommonApiException())
        }
    }

    /**
     * Success needs code 0 and a non-empty device_list, so an empty list is reported as a failure.
     * Each device keeps only its device_id and is paired with the list-level is_need_cancel flag,
     * so every item gets the same flag.
     */
    suspend fun getGhlWanPayDeviceList(shopId: String, platform: String, method: String): Result<List<PayDeviceListItemModel>> {
        val response = withContext(Dispatchers.IO) {
            kotlin.runCatching { ghlPayApi.getWanPayDeviceList(shopId, platform, method) }.getOrDefault(BaseModel<PayDeviceListModel>())
        }
        return when {
            response.takeIf { it.code == 0 && !(it.data?.device_list.isNullOrEmpty()) } != null -> {
                Result.success(response.data!!.device_list!!.map {
                    PayDeviceListItemModel(
                        it.device_id,
                        response.data!!.is_need_cancel
                    )
                })
            }
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Returns an empty string when no default device has been saved. This key is the one written
     * by saveDefaultWanDevice.
     */
    suspend fun getDefaultWanDevice(): String {
        return PreferenceStore.get(context, "key_ghl_default_pay_wan_device", "")
    }

    /**
     * Overwrites any earlier default. The value is stored exactly as given, even an empty string.
     */
    suspend fun saveDefaultWanDevice(deviceId: String) {
        PreferenceStore.put(context, "key_ghl_default_pay_wan_device", deviceId)
    }

    /**
     * The POS terminal (Stripe, Adyen or Sunbay reader) paired with this device; empty while none
     * is paired. No pairing screen is in the tree, so nothing writes the key yet.
     */
    suspend fun getPosTerminalId(): String {
        return PreferenceStore.get(context, "key_pos_terminal_id", "")
    }

}
