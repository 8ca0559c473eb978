/*
 * Declares the Retrofit suspend calls that create a subscription payment and report a Google
 * payment notification; both post a map body and return a BaseModel envelope.
 */
package app.payment

import com.fensaren.data.subscription.model.SubscriptionOrderModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Without this, the Map value type would reach Retrofit as a wildcard type, which Retrofit rejects
 * for parameters.
 */
@JvmSuppressWildcards
interface PaymentApi {

    @Headers("secret:subscription", "url_key:domain_api_disoo")
    @POST("payment/v1/pay")
    suspend fun createPayment(@Body params: Map<String, Any>): BaseModel<SubscriptionOrderModel>


    @Headers("secret:subscription", "url_key:domain_api_disoo")
    @POST("payment/v1/app_notify/google")
    suspend fun notifyGooglePay(@Body params: Map<String, Any>): BaseModel<Any>

}
