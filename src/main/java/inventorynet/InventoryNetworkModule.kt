package inventorynet

import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import inventory.api.InventoryApi
import javax.inject.Singleton

/**
 * Provides the inventory API.
 */
@Module
@InstallIn(SingletonComponent::class)
class InventoryNetworkModule {
    @Provides
    @Singleton
    fun provideInventoryApi(): InventoryApi = NetworkManager.apiRetrofit.create(InventoryApi::class.java)
}
