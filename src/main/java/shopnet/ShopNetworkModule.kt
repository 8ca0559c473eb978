package shopnet

import app.shop.net.ShopSettingApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the shop settings API.
 */
@Module
@InstallIn(SingletonComponent::class)
class ShopNetworkModule {
    @Provides
    @Singleton
    fun provideShopSettingApi(): ShopSettingApi = NetworkManager.apiRetrofit.create(ShopSettingApi::class.java)
}
