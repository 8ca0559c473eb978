package reportnet

import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import reportapi.ReportApi

/**
 * Provides the report API.
 */
@Module
@InstallIn(SingletonComponent::class)
class ReportNetworkModule {
    @Provides
    @Singleton
    fun provideReportApi(): ReportApi = NetworkManager.apiRetrofit.create(ReportApi::class.java)
}
