package callwaiternet

import api.AccountService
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
    fun provideAccountService(): AccountService = NetworkManager.apiRetrofit.create(AccountService::class.java)
}
