package onlinepaynet

import app.payment.api.PaymentApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the online payment API.
 */
@Module
@InstallIn(SingletonComponent::class)
class OnlinePayNetworkModule {
    @Provides
    @Singleton
    fun providePaymentApi(): PaymentApi = NetworkManager.apiRetrofit.create(PaymentApi::class.java)
}
