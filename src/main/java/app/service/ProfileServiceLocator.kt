/*
 * Builds a ShopSettingApi from the shared Retrofit instance each time getService is called.
 */
package app.service

import app.network2.NetworkConfig
import app.shop.net.ShopSettingApi

class ProfileServiceLocator {
    fun getService(): ShopSettingApi {
        return NetworkConfig.shared.getRetrofit().create(ShopSettingApi::class.java)
    }

}
