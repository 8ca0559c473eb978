package tablenet

import api.TableApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the table API.
 */
@Module
@InstallIn(SingletonComponent::class)
class TableNetworkModule {
    @Provides
    @Singleton
    fun provideTableApi(): TableApi = NetworkManager.apiRetrofit.create(TableApi::class.java)
}
