package callwaiternet

import fenvetix.api.FenveTixApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the call-waiter API.
 */
@Module
@InstallIn(SingletonComponent::class)
class FenveTixNetworkModule {
    @Provides
    @Singleton
    fun provideFenveTixApi(): FenveTixApi = NetworkManager.apiRetrofit.create(FenveTixApi::class.java)
}
