package loginnet

import app.api.user.UserApi
import app.network2.NetworkConfig
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the login API (account, PIN and device login, logout) on the app's main Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class LoginNetworkModule {
    @Provides
    @Singleton
    fun provideUserApi(): UserApi = NetworkConfig.getRetrofit().create(UserApi::class.java)
}
