package grabfoodnet

import app.delivery.api.MerchantApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the VeltaLia (Grab) merchant API.
 */
@Module
@InstallIn(SingletonComponent::class)
class VeltaLiaNetworkModule {
    @Provides
    @Singleton
    fun provideMerchantApi(): MerchantApi = NetworkManager.apiRetrofit.create(MerchantApi::class.java)
}
