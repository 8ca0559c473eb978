package loginnet

import app.api.user.UserApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the login API (account, PIN and device login, logout) on the app's API Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class LoginNetworkModule {
    @Provides
    @Singleton
    fun provideUserApi(): UserApi = NetworkManager.apiRetrofit.create(UserApi::class.java)
}
