package deliverynet

import app.delivery.api2.DeliveryApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the delivery orders API.
 */
@Module
@InstallIn(SingletonComponent::class)
class DeliveryNetworkModule {
    @Provides
    @Singleton
    fun provideDeliveryApi(): DeliveryApi = NetworkManager.apiRetrofit.create(DeliveryApi::class.java)
}
