package bartabnet

import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the bar tab APIs: the one the order repository creates bar tab orders with and the one
 * of the bar tab screens.
 */
@Module
@InstallIn(SingletonComponent::class)
class BarTabNetworkModule {
    @Provides
    @Singleton
    fun provideBarTabApi(): api.BarTabApi =
        NetworkManager.apiRetrofit.create(api.BarTabApi::class.java)

    @Provides
    @Singleton
    fun provideBarTabService(): api.BarTabApi = NetworkManager.apiRetrofit.create(api.BarTabApi::class.java)
}
