package deliverysettingnet

import api.SessionService
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the delivery settings API.
 */
@Module
@InstallIn(SingletonComponent::class)
class DeliverySettingNetworkModule {
    @Provides
    @Singleton
    fun provideSessionService(): SessionService = NetworkManager.apiRetrofit.create(SessionService::class.java)
}
