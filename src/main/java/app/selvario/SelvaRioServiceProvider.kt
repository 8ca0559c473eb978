/*
 * Creates a PaymentApi client from the shared Retrofit instance in NetworkConfig on every call.
 */
package app.selvario

import app.network2.NetworkConfig
import app.payment.api.PaymentApi

class SelvaRioServiceProvider {
    fun getSelvaRioService(): PaymentApi {
        return NetworkConfig.shared.getRetrofit().create(PaymentApi::class.java)
    }
}
