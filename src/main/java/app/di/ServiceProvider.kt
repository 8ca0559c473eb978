/*
 * Creates a CrmApi client from the shared Retrofit instance.
 */
package app.di

import app.crm.api.CrmApi
import app.network2.NetworkConfig

class ServiceProvider {

    fun getPrintSettings(): CrmApi? {
        // Yields null whenever the shared Retrofit instance is absent.
        return NetworkConfig.shared.getRetrofit()?.create(CrmApi::class.java);
    }
}
