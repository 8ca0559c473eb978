package printernet

import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import printer.api.PrinterApi

/**
 * Provides the printer API and the print-status work list that the printer repository, the print
 * job scheduler and the printer service share.
 */
@Module
@InstallIn(SingletonComponent::class)
class PrinterModule {
    @Provides
    @Singleton
    fun providePrinterApi(): PrinterApi = NetworkManager.apiRetrofit.create(PrinterApi::class.java)

    @Provides
    @Singleton
    fun providePrintStatusWorkListRepository(): PrintStatusWorkListRepository = PrintStatusWorkListRepository()
}
