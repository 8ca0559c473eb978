package app.locator2

import app.network2.NetworkConfig
import api.SessionService

/**
 * Nothing is cached here; each getService call goes through Retrofit.create again.
 */
class ServiceProvider {

    // Creates the session API service
    fun getService() = NetworkConfig.shared.getRetrofit().create(SessionService::class.java)
}
