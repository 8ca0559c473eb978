package app.provider

import app.network2.NetworkConfig
import api.TableApi

class ServiceProvider {
    /**
     * Each call asks Retrofit for a new TableApi proxy.
     */
    fun getService(): TableApi =
        NetworkConfig.shared.retrofit.create(TableApi::class.java)
}
