package dishnet

import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dish.DishApi
import javax.inject.Singleton

/**
 * Provides the dish API.
 */
@Module
@InstallIn(SingletonComponent::class)
class DishNetworkModule {
    @Provides
    @Singleton
    fun provideDishApi(): DishApi = NetworkManager.apiRetrofit.create(DishApi::class.java)
}
