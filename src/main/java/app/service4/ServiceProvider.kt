/*
 * Each call builds a new UserApi proxy from the shared Retrofit instance.
 */
package app.service4

import api.UserApi
import app.network2.NetworkConfig

class ServiceProvider {

    fun getApiService(): UserApi = NetworkConfig.shared.getRetrofit().create(UserApi::class.java)
}
