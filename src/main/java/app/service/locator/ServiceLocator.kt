/*
 * Builds a MerchantApi implementation from the shared Retrofit instance on each call.
 */
package app.service.locator

import app.delivery.api.MerchantApi
import app.veltalia.net.ApiClient

class ServiceLocator {

    fun provideService(): MerchantApi {
        return ApiClient.retrofit.create(MerchantApi::class.java)
    }
}
