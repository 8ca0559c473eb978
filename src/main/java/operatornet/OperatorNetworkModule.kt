package operatornet

import api.UserApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the user account API (permissions, password, account cancel) that user.UserRepository is
 * built with.
 */
@Module
@InstallIn(SingletonComponent::class)
class OperatorNetworkModule {
    @Provides
    @Singleton
    fun provideUserApi(): UserApi = NetworkManager.apiRetrofit.create(UserApi::class.java)
}
