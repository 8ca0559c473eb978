package checkoutnet

import api.CheckoutService
import api.PayDeviceApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the checkout API and the payment-device API (on the payment gateway's client).
 */
@Module
@InstallIn(SingletonComponent::class)
class CheckoutNetworkModule {
    @Provides
    @Singleton
    fun providePayDeviceApi(): PayDeviceApi = NetworkManager.ghlPayRetrofit.create(PayDeviceApi::class.java)

    @Provides
    @Singleton
    fun provideCheckoutService(): CheckoutService = NetworkManager.apiRetrofit.create(CheckoutService::class.java)
}
