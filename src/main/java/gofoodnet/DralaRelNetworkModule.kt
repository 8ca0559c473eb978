package gofoodnet

import app.dralarel.api.DralaRelApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the DralaRel (GoFood) API.
 */
@Module
@InstallIn(SingletonComponent::class)
class DralaRelNetworkModule {
    @Provides
    @Singleton
    fun provideDralaRelApi(): DralaRelApi = NetworkManager.apiRetrofit.create(DralaRelApi::class.java)
}
