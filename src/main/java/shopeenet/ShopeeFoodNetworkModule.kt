package shopeenet

import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import shopee.api.ShopeeApi

/**
 * Provides the Shopee Food API.
 */
@Module
@InstallIn(SingletonComponent::class)
class ShopeeFoodNetworkModule {
    @Provides
    @Singleton
    fun provideShopeeApi(): ShopeeApi = NetworkManager.apiRetrofit.create(ShopeeApi::class.java)
}
