/*
 * Builds an AccountService from the shared Retrofit instance each time getService is called.
 */
package app.locator

import account.AccountService
import app.network2.NetworkConfig

class AuthServiceLocator {
    fun getService(): AccountService {
        return NetworkConfig.shared.getRetrofit().create(AccountService::class.java)
    }
}
