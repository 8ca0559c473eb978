/*
 * Keeps the user's login and merchant data in AppCache under fixed keys. Each read passes an empty
 * or false default. Account and password are also held in companion fields: the getters fill them
 * from the cache by blocking the calling thread for up to 100 ms, and the setters update the field
 * at once, then write to the cache in a background coroutine. Token, merchant id, merchant name
 * and service status are not held in memory and are read from the cache on each call.
 */
package veltalia

import app.cache2.AppCache
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class VeltaLiaUserUtil {

    companion object {
        /**
         * Null means not loaded yet. A cached empty string becomes "", which is not null, so it is
         * never re-read.
         */
        private var account: String? = null

        suspend fun removeToken() {
            AppCache.removeString(Utils.getApp(), "grab_food_user_token")
        }

        fun getAccount(): String? {
            if (account == null) {
                // Load the cached account, waiting at most 100 ms
                runBlocking {
                    // If the read takes over 100 ms, the block yields null and account stays null,
                    // so the next call tries again.
                    withTimeoutOrNull(100) {
                        if (account.isNullOrEmpty()) {
                            account = AppCache.getString(Utils.getApp(), "grab_food_user_account", "")
                        }
                    }
                }
            }
            return account
        }

        suspend fun readToken(): String {
            return AppCache.getString(Utils.getApp(), "grab_food_user_token", "")
        }

        suspend fun readMerchantId(): String {
            return AppCache.getString(Utils.getApp(), "grab_food_merchant_id", "")
        }

        suspend fun readMerchantName(): String {
            return AppCache.getString(Utils.getApp(), "grab_food_merchant_name", "")
        }

        /**
         * While this is empty, each getPassword call reads the cache again, even when the cached
         * value is itself empty.
         */
        private var password: String = ""

        fun getPassword(): String? {
            // Load the cached password, waiting at most 100 ms
            runBlocking {
                withTimeoutOrNull(100) {
                    if (password.isEmpty()) {
                        password = AppCache.getString(Utils.getApp(), "grab_food_user_password", "")
                    }
                } ?: ""
            }
            return password
        }

        suspend fun readPlatformServiceStatus(): Boolean {
            return AppCache.getBool(
                Utils.getApp(),
                "platform_service_status",
                false
            )
        }

        suspend fun saveToken(veltaLiaToken: String) {
            AppCache.saveString(Utils.getApp(), "grab_food_user_token", veltaLiaToken)
        }

        suspend fun saveMerchantId(veltaLiaMerchantId: String) {
            // Runs on the IO dispatcher, while saveToken runs in the caller's context.
            return withContext(Dispatchers.IO) {
                AppCache.saveString(Utils.getApp(), "grab_food_merchant_id", veltaLiaMerchantId)
            }
        }

        suspend fun saveMerchantName(veltaLiaMerchantId: String) {
            return withContext(Dispatchers.IO) {
                AppCache.saveString(Utils.getApp(), "grab_food_merchant_name", veltaLiaMerchantId)
            }
        }

        fun setAccount(value: String?) {
            account = value

            // The field is set first, so getAccount returns the new value even before the write
            // finishes.
            CoroutineScope(Dispatchers.IO).launch {
                // Null is stored as "", so a later load gives "" and not null.
                AppCache.saveString(Utils.getApp(), "grab_food_user_account", value ?: "")
            }
        }

        fun setPassword(value: String) {
            password = value

            CoroutineScope(Dispatchers.IO).launch {
                AppCache.saveString(Utils.getApp(), "grab_food_user_password", password)
            }
        }

        suspend fun savePlatformServiceStatus(status: Boolean) {
            AppCache.saveBool(
                Utils.getApp(),
                "platform_service_status",
                status
            )
        }
    }
}
