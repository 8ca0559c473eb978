/*
 * Builds a new DishApi client from the shared Retrofit instance on each call.
 */
package di

import app.network2.NetworkConfig
import dish.DishApi

class ServiceLocator {

    fun resolveService(): DishApi {
        return NetworkConfig.shared.getRetrofit().create(DishApi::class.java)
    }
}
