package cdsnet

import callservice.CalculatorHelper
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the customer display (CDS) API.
 */
@Module
@InstallIn(SingletonComponent::class)
class CdsNetworkModule {
    @Provides
    @Singleton
    fun provideCalculatorHelper(): CalculatorHelper = NetworkManager.apiRetrofit.create(CalculatorHelper::class.java)
}
