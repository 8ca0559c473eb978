/*
 * Builds a MerchantUserApi client from the shared Retrofit instance on each call.
 */
package app.service5

import app.merchant.api.MerchantUserApi
import app.network2.NetworkConfig

class ServiceLocator {
    fun resolveService(): MerchantUserApi {
        return NetworkConfig.shared.retrofit.create(MerchantUserApi::class.java)
    }
}
