package cashboxnet

import app.cashdrawer.api.CashDrawerApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the cash drawer API.
 */
@Module
@InstallIn(SingletonComponent::class)
class CashBoxNetworkModule {
    @Provides
    @Singleton
    fun provideCashDrawerApi(): CashDrawerApi = NetworkManager.apiRetrofit.create(CashDrawerApi::class.java)
}
