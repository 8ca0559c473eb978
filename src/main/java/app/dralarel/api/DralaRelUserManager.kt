/*
 * Keeps per-user session data in the preference store: platform status, acceptance mode, access
 * and refresh tokens, a uuid, a phone number per merchant and a JSON user config. Most string
 * values pass through commonSave and commonGet, which update an in-memory cache alongside the
 * store and fill the cache on first read. The blocking getters wrap the suspend reads in
 * runBlocking with a timeout and fall back to "" or false. Phone numbers are keyed by the merchant
 * id in the user config, so a config with a merchant must be saved before a number can be stored
 * or read.
 */
package app.dralarel.api

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.go_food.model.Merchant
import com.fensaren.data.delivery.go_food.model.UserConfigModel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import preference.PreferenceStore
import java.util.concurrent.ConcurrentHashMap

class DralaRelUserManager {
    companion object {
        /**
         * Platform status is read and written straight through the store, without the string
         * cache.
         */
        suspend fun savePlatformStatus(status: Boolean) {
            PreferenceStore.put(Utils.getApp(), "preference_key_platform_status_go", status)
        }

        suspend fun getPlatformStatus(): Boolean {
            return PreferenceStore.get(Utils.getApp(), "preference_key_platform_status_go", false)
        }


        suspend fun saveManual(manual: Boolean) {
            DralaRelUserManager.run {
                commonSave("preference_key_go_food_cache_user_info_acceptance_mode", if (manual) "1" else "0")
            }
        }

        /**
         * Blocks the caller for up to 500 ms. A timeout gives null, which is not equal to "1", so
         * it reads as not manual.
         */
        fun isManual(): Boolean = runBlocking {
            val out = withTimeoutOrNull(500) {
                commonGet("preference_key_go_food_cache_user_info_acceptance_mode")
            }
            return@runBlocking "1" == out
        }

        // In-memory copy of the stored preference values, by key
        private val cache = ConcurrentHashMap<String, String>()
        /**
         * The parsed config is memoized here. It is set by saveUserConfig and by the first
         * successful parse in getUserConfig.
         */
        private var currentUserConfig: UserConfigModel? = null
        /**
         * On a miss, the store is read with a "" default and that result is cached. An absent key
         * is therefore cached as "", and the store is not consulted again for that key.
         */
        private suspend fun commonGet(key: String): String {
            return cache[key] ?: run {
                PreferenceStore.get(Utils.getApp(), key, "").apply {
                    cache[key] = this
                }
            }
        }

        /**
         * A null value is ignored, and neither the cache nor the store is written.
         */
        private suspend fun commonSave(key: String, value: String?) {
            value?.let {
                cache[key] = it
                PreferenceStore.put(Utils.getApp(), key, it)
            }
        }

        /**
         * Empties the cache and blanks both tokens. Other keys stay in the store and are reread on
         * next access. currentUserConfig is left as it is.
         */
        suspend fun clear() {
            cache.clear()
            saveAccessToken("")
            saveRefreshToken("")
        }

        suspend fun saveAccessToken(accessToken: String) {
            DralaRelUserManager.run {
                commonSave("preference_key_go_food_cache_user_info_access_token", accessToken)
            }
        }

        suspend fun getAccessToken(): String {
            return DralaRelUserManager.run {
                commonGet("preference_key_go_food_cache_user_info_access_token")
            }
        }

        /**
         * Waits up to 2000 ms for the token and returns "" on timeout.
         */
        fun getAccessTokenInBlocking(): String {
            return runBlocking {
                withTimeoutOrNull(2000) { DralaRelUserManager.run {
                    getAccessToken()
                } } ?: ""
            }
        }

        /**
         * Nothing is saved without a merchant id. For example, merchant id 42 stores the number
         * under "key_phone_42".
         */
        suspend fun savePhoneNum(phoneNum: String) {
            System.out.println("m ${getMerchantInfo()?.id}")
            getMerchantInfo()?.id?.let {
                commonSave("key_phone_${it}", phoneNum)
            }
        }

        /**
         * Returns "" when there is no merchant id or no stored number.
         */
        suspend fun getPhoneNum(): String {
            return getMerchantInfo()?.id?.let {
                commonGet("key_phone_${it}")
            }?:""
        }

        suspend fun saveRefreshToken(refreshToken: String) {
            DralaRelUserManager.run {
                commonSave("preference_key_go_food_cache_user_info_refresh_token", refreshToken)
            }
        }

        suspend fun getRefreshToken(): String {
            return DralaRelUserManager.run {
                commonGet("preference_key_go_food_cache_user_info_refresh_token")
            }
        }

        suspend fun saveUuid(uuid: String) {
            DralaRelUserManager.run {
                commonSave("preference_key_go_food_cache_user_info_uuid", uuid)
            }
        }

        fun getUUID(): String {
            return runBlocking {
                withTimeoutOrNull(2000) { DralaRelUserManager.run {
                    commonGet("preference_key_go_food_cache_user_info_uuid")
                } } ?: ""
            }
        }

        /**
         * A null config is stored as "", which getUserConfig treats as absent.
         */
        suspend fun saveUserConfig(userConfig: UserConfigModel?) {
            try {
                currentUserConfig = userConfig

                if (userConfig == null) {
                    DralaRelUserManager.run {
                        commonSave("preference_key_go_food_cache_user_info_user_config", "")
                    }
                } else {
                    val userConfigStr = GsonUtils.toJson(userConfig)
                    DralaRelUserManager.run {
                        commonSave("preference_key_go_food_cache_user_info_user_config", userConfigStr)
                    }
                }
            } catch (e: Exception) {
                throw e
            }
        }

        /**
         * Once a config is held in memory, the store is not read again. A stored string that fails
         * to parse is swallowed and leaves the result null.
         */
        suspend fun getUserConfig(): UserConfigModel? {
            if (currentUserConfig != null) return currentUserConfig
            val dataStr = (commonGet("preference_key_go_food_cache_user_info_user_config"))
            try {
                if (dataStr.isNotEmpty()) {
                    currentUserConfig =
                        GsonUtils.fromJson(dataStr, UserConfigModel::class.java)
                }
            } catch (e: Exception) {
            }
            return currentUserConfig
        }

        suspend fun getMerchantInfo(): Merchant? {
            return getUserConfig()?.merchant
        }
    }


}
