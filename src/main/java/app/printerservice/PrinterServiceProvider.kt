/*
 * Builds a BarTabApi client from the shared Retrofit instance each time it is called.
 */
package app.printerservice

import api.BarTabApi
import app.network2.NetworkConfig

class PrinterServiceProvider {
    fun getPrinterService(): BarTabApi {
        return NetworkConfig.shared.getRetrofit().create(BarTabApi::class.java)
    }
}
