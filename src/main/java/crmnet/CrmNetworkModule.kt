package crmnet

import app.crm.api.CrmApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the customer (CRM) API.
 */
@Module
@InstallIn(SingletonComponent::class)
class CrmNetworkModule {
    @Provides
    @Singleton
    fun provideCrmApi(): CrmApi = NetworkManager.apiRetrofit.create(CrmApi::class.java)
}
