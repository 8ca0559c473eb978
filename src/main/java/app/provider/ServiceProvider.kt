package app.provider

import app.network2.NetworkConfig
import api.OrderRepository2

class ServiceProvider {
    /**
     * Each call asks Retrofit for a new OrderRepository2 proxy.
     */
    fun getService(): OrderRepository2 =
        NetworkConfig.shared.retrofit.create(OrderRepository2::class.java)
}
