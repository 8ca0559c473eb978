package printnet

import app.printer.api.PrinterApi
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the print templates API of the printer screens.
 */
@Module
@InstallIn(SingletonComponent::class)
class PrintNetworkModule {
    @Provides
    @Singleton
    fun providePrinterApi(): PrinterApi = NetworkManager.apiRetrofit.create(PrinterApi::class.java)
}
