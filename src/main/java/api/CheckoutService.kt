package api

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.BillSplitResultModel
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.DictQueryModel
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Checkout: paying a bill or an order (on the shop's own terminal or offline), splitting bills,
 * tips after payment, SMS receipts and the checkout records of an order. Business refusals come
 * back as codes in the envelope (12009 order status abnormal, 12018 dishes changed, 21010-21013
 * payment refused, 28008 shift not open, 12038 bill changed, ...), which CheckoutRepository maps.
 */
interface CheckoutService {

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v1/permission/pin_code/check")
    suspend fun checkPinPermission(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/order/offline_payment/checkout")
    suspend fun checkout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CheckoutOfflinePayResultModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/order/offline_payment/change_device")
    suspend fun changeDevice(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/order/offline_payment/query")
    suspend fun queryOfflinePayCheckout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CheckoutOfflinePayResultModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/order/offline_payment/pre_checkout")
    suspend fun preOfflineCheckout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PreOfflineCheckout>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/tips/update")
    suspend fun orderTipsUpdate(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/tips/enter_with_transaction")
    suspend fun orderTipsEnterWithTransaction(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/sms_receipt/send")
    suspend fun sendSmsReceipt(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/sms_receipt/send")
    suspend fun sendSmsReceipt(@Body model: OrderSendSmsReceiptModel): BaseModel<Any>

    /**
     * Sends a sold gift card's number to the buyer (by email, or by SMS to a phone number). The code
     * names no path for this call: this one is the project's own, beside sms_receipt/send.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/gift_card_number/send")
    suspend fun sendCardNumber(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/bill/checkout")
    suspend fun billCheckout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BillCheckoutResultModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/list")
    suspend fun getCheckoutHistory(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<CheckoutHistoryModel>>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("base/dict/query")
    suspend fun getRecommendedList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<DictQueryModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/bill/split/save")
    suspend fun saveSplitBill(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BillSplitResultModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_record/pax/capture_result/upload")
    suspend fun paxCaptureResultUpload(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/checkout_order/detail")
    suspend fun getCheckoutOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CheckoutOrderDetailModel>
}

/**
 * Pays by the shop's own terminal or an offline method: the request that CheckoutService.checkout
 * sends. Optional fields go only when present; only one of account_no and device_id is sent.
 */
suspend fun CheckoutService.offlinePayCheckout(
    amount: Long,
    paymentId: String?,
    paymentChannel: String,
    currency: String,
    innerCheckoutData: Map<String, Any?>?,
    shopId: String,
    isLastCheckout: Boolean,
    accountNo: String,
    deviceId: String?,
    paymentMethod: String,
    tipsAmount: Long? = null,
    commissionFeeAmount: Long? = null,
    commissionFeeName: String? = null,
): BaseModel<CheckoutOfflinePayResultModel> {
    val params = mutableMapOf<String, Any?>(
        "amount" to amount,
        "payment_id" to paymentId,
        "payment_channel" to paymentChannel,
        "currency" to currency,
        "inner_checkout_data" to GsonUtils.toJson(innerCheckoutData),
        "shop_id" to shopId,
        "is_last_checkout" to isLastCheckout,
        "device_type" to "tablet",
    )
    if (accountNo.isNotBlank()) {
        params["account_no"] = accountNo
    } else if (deviceId?.isNotBlank() == true) {
        params["device_id"] = deviceId
    }
    if (paymentMethod.isNotBlank()) {
        params["payment_method"] = paymentMethod
    }
    if (tipsAmount != null) {
        params["tips_amount"] = tipsAmount
    }
    if (commissionFeeAmount != null) {
        params["commission_fee_amount"] = commissionFeeAmount
    }
    if (commissionFeeName != null) {
        params["commission_fee_name"] = commissionFeeName
    }
    return checkout(params)
}

/** Moves a started offline payment to another device. */
suspend fun CheckoutService.offlinePayChangeDevice(
    preCheckoutModel: PreCheckoutModel,
    paymentChannel: String,
    currency: String,
    shopId: String,
): BaseModel<Any> = changeDevice(
    mapOf(
        "payment_id" to preCheckoutModel.preCheckoutRecordId.orEmpty(),
        "payment_channel" to paymentChannel,
        "currency" to currency,
        "shop_id" to shopId,
    )
)

/** The result of an offline payment that was started with preCheckoutModel. */
suspend fun CheckoutService.queryOfflinePayCheckout(
    preCheckoutModel: PreCheckoutModel,
    paymentChannel: String,
    shopId: String,
): BaseModel<CheckoutOfflinePayResultModel> = queryOfflinePayCheckout(
    mapOf(
        "payment_id" to preCheckoutModel.preCheckoutRecordId,
        "payment_channel" to paymentChannel,
        "shop_id" to shopId,
    )
)

/**
 * Changes the tips of a checkout record. "cash" and "non_cash" are sent as the payment method;
 * any other value is a third-party account, sent as sub_payment_method.
 */
suspend fun CheckoutService.orderTipsUpdate(
    newTipsAmount: Long,
    checkoutRecordId: String,
    shopId: String,
    newPaymentMethodValue: String,
    transactionId: String?,
): BaseModel<Any> {
    val params = mutableMapOf<String, Any?>(
        "amount" to newTipsAmount,
        "checkout_record_id" to checkoutRecordId,
        "shop_id" to shopId,
    )
    when (newPaymentMethodValue) {
        "cash", "non_cash" -> params["payment_method"] = newPaymentMethodValue
        else -> {
            params["payment_method"] = "third_party_payment"
            params["sub_payment_method"] = newPaymentMethodValue
        }
    }
    if (!transactionId.isNullOrBlank()) {
        params["transaction_id"] = transactionId
    }
    return orderTipsUpdate(params)
}

/** Enters tips for the bill transaction transactionId. */
suspend fun CheckoutService.orderTipsEnterWithTransaction(
    newTipsAmount: Long,
    transactionId: String,
    shopId: String,
): BaseModel<Any> = orderTipsEnterWithTransaction(
    mapOf(
        "amount" to newTipsAmount,
        "bill_transaction_id" to transactionId,
        "shop_id" to shopId,
    )
)

/** The checkout records of one order. */
suspend fun CheckoutService.getCheckoutHistory(
    orderId: String,
    shopId: String,
): BaseModel<BaseListModel<CheckoutHistoryModel>> = getCheckoutHistory(
    mapOf(
        "order_id" to orderId,
        "shop_id" to shopId,
    )
)
