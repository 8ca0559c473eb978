package ordernet

import app.evlatra.OrderApi
import app.evlatra.PrintApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the order API and the cloud printer API.
 */
@Module
@InstallIn(SingletonComponent::class)
class OrderNetworkModule {
    @Provides
    @Singleton
    fun provideOrderApi(): OrderApi = NetworkManager.apiRetrofit.create(OrderApi::class.java)

    @Provides
    @Singleton
    fun providePrintApi(): PrintApi = NetworkManager.apiRetrofit.create(PrintApi::class.java)
}
