/*
 * Creates an AccountApi implementation from the shared Retrofit instance on each call.
 */
package app.account.provider

import app.account.api.AccountApi
import app.network2.NetworkConfig

class AccountProvider {
    fun getAccount(): AccountApi =
        NetworkConfig.shared.retrofit.create(AccountApi::class.java)
}
