/*
 * Declares the Retrofit endpoints for pre-checkout, online payment and payment channel calls used
 * by checkout. Every method is a suspend call that returns its response model inside a BaseModel
 * wrapper. Most request bodies are untyped maps serialized by the converter, so field names and
 * value types are not checked at compile time. Each call adds static secret and url_key headers:
 * the two online_pay create and query calls send the merchant secret, all others the delivery one.
 */
package app.payment.api

import com.fensaren.data.checkout.model.CheckoutRecordList
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.data.online_pay.model.OnlinePayRecordListModel
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.data.online_pay.model.PaymentDirectResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.model.QueryOnlinePayModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 支付 API
 */
interface PaymentApi {

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/printer/pre_checkout/query")
    suspend fun queryPreCheckoutRecords(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CheckoutRecordList>

    /**
     * shop_id is placed into the path URL-encoded, while channel_type and language are appended as
     * query parameters.
     */
    @GET("calrilio/merchant_operation/v1/payment_setting/payment_channel/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPaymentChannels(
        @Path("shop_id") shopId: String,
        @Query("channel_type") channelType: String,
        @Query("language") language: String,
    ): BaseModel<BaseListModel<PaymentChannelModel>>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_order/v2/online_pay/create")
    suspend fun createOnlinePay(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<CreateOnlinePayModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_order/v2/online_pay/query")
    suspend fun queryOnlinePay(
        @Body params: Map<String, @JvmSuppressWildcards Any?>,
    ): BaseModel<QueryOnlinePayModel>

    /**
     * Paths have no leading slash, so Retrofit resolves them relative to the base URL's path
     * rather than its host root.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/order/payment/online_payment/query")
    suspend fun queryOnlinePayRecords(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OnlinePayRecordListModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/order/payment/direct_result/query")
    suspend fun queryDirectPayResult(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PaymentDirectResultModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/order/pre_checkout")
    suspend fun preCheckout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PreCheckoutModel>

    /**
     * Returns the same PreCheckoutModel type as preCheckout but posts to the split checkout bill
     * print path.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/order/b/v3/split_checkout_bill/pre_checkout/print")
    suspend fun printPreCheckout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PreCheckoutModel>

}
