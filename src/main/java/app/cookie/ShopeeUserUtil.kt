/*
 * Keeps the logged-in Shopee session in companion fields and mirrors each value into AppCache
 * under fixed preference keys: store and merchant ids, merchant name, account, password, user
 * model, cookies and platform open flag. Most savers update memory first, then persist, either
 * inside the caller's suspend call on Dispatchers.IO or in a detached IO coroutine. Getters return
 * the in-memory value and read the cache only while it still holds its empty marker (-1, null,
 * empty string or empty list), blocking the caller with runBlocking, some capped at 100 ms.
 * Cookies are merged by name under the companion lock.
 */
package app.cookie

import app.cache2.AppCache
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeUserModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class ShopeeUserUtil {

    companion object {
        /**
         * -1 means not yet loaded, so getStoreId reads the cache again on every call while the
         * stored value is also -1.
         */
        private var storeId: Int = -1
        private var merchantId: Int = -1

        /**
         * Once non-null, readUserInfo returns this and never reloads it from the cache.
         */
        private var user: ShopeeUserModel? = null
        private var account: String? = null
        private var password: String = ""
        /**
         * Holds strings of the form "name=value; attrs"; saveCookies and clearCookiesAndToken
         * change it while holding the companion lock.
         */
        private var cookies: MutableList<String> = mutableListOf()


        fun setStoreId(storeId: Int) {
            this.storeId = storeId
        }

        suspend fun saveStoreId(storeId: Int) {
            setStoreId(storeId)
            withContext(Dispatchers.IO) {
                AppCache.saveInt(Utils.getApp(), KEY_SHOPEE_STORE_ID, storeId)
            }
        }

        fun getStoreId(): Int {
            // The cache read runs inside runBlocking, so the calling thread waits until it
            // returns.
            return runBlocking {
                if (storeId == -1) {
                    storeId = AppCache.getInt(Utils.getApp(), KEY_SHOPEE_STORE_ID, -1)
                }
                storeId
            }
        }

        suspend fun readMerchantName() : String {
            return AppCache.getString(Utils.getApp(), KEY_SHOPEE_MERCHANT_NAME, "")
        }

        suspend fun clearCookiesAndToken() {
            AppCache.saveString(Utils.getApp(), KEY_SHOPEE_COOKIES, "")
            synchronized(this) {
                cookies.clear()
            }
            // Reloads the user first, so the blank token is written back over the stored model
            // even when memory was empty; with no stored user, saveUserInfo is called with null.
            setUser(readUserInfo())

            getUser()?.token = ""
            saveUserInfo(getUser())
        }

        fun setMerchantId(merchantId: Int) {
            this.merchantId = merchantId
        }

        suspend fun saveMerchantId(merchantId: Int) {
            setMerchantId(merchantId)
            withContext(Dispatchers.IO) {
                AppCache.saveInt(Utils.getApp(), KEY_SHOPEE_MERCHANT_ID, merchantId)
            }
        }

        suspend fun saveMerchantName(name: String) {
            return withContext(Dispatchers.IO) {
                AppCache.saveString(Utils.getApp(), KEY_SHOPEE_MERCHANT_NAME, name)
            }
        }


        fun saveAccount(value: String?) {
            account = value
            // The write runs in a new IO coroutine that this method does not wait for, so an
            // immediate cache read may still see the old value; null is stored as "".
            CoroutineScope(Dispatchers.IO).launch {
                AppCache.saveString(Utils.getApp(), KEY_SHOPEE_ACCOUNT, account ?: "")
            }
        }

        fun getAccount(): String? {
            // Only null triggers a load; once a load returns "", account is non-null and later
            // calls skip the cache.
            if (account == null) {
                runBlocking {
                    // A read slower than 100 ms is abandoned, and this call returns null.
                    withTimeoutOrNull(100) {
                        if (account.isNullOrEmpty()) {
                            account = AppCache.getString(Utils.getApp(), KEY_SHOPEE_ACCOUNT, "")
                        }
                    }
                }
            }

            return account
        }

        fun savePassword(value: String) {
            password = value
            CoroutineScope(Dispatchers.IO).launch {
                AppCache.saveString(Utils.getApp(), KEY_SHOPEE_PASSWORD, password)
            }
        }

        fun getPassword(): String {
            // Unlike getAccount, this reloads on every call while password is empty, each attempt
            // capped at 100 ms.
            runBlocking {
                withTimeoutOrNull(100) {
                    if (password.isEmpty()) {
                        password = AppCache.getString(Utils.getApp(), KEY_SHOPEE_PASSWORD, "")
                    }
                }
            }

            return password
        }

        fun setUser(user: ShopeeUserModel?) {
            this.user = user
        }

        fun getUser(): ShopeeUserModel? {
            return user
        }

        fun getToken(): String {
            // Goes through readUserInfo, so the first call may block to load the model; a missing
            // user or token gives "".
            return readUserInfo()?.token ?: ""
        }

        fun getUserId(): String {
            return readUserInfo()?.userid ?: ""
        }

        /**
         * Reads only the in-memory list, so it finds nothing until saveCookies or getCookies has
         * filled it. It cuts at the first ";" and skips the key plus one character for "=". For
         * example, key "sid" with "sid=abc; Path=/" gives "abc".
         */
        fun getCookieValue(key: String): String? {
            cookies.forEach {
                if (it.startsWith(key)) {
                    return it.split(";")[0].substring(key.length + 1)
                }
            }
            return null
        }

        fun saveCookies(cookies: MutableList<String>?) {
            // 保存当前用户的cookie
            synchronized(this) {
                if (cookies != null) {
                    // Existing cookies with the same name are removed before the new ones are
                    // appended, so each name keeps its latest value. For example, ["a=1","b=2"]
                    // plus ["a=3"] becomes ["b=2","a=3"].
                    cookies.forEach { c ->
                        val name = c.substringBefore("=")
                        this.cookies.removeAll { it.substringBefore("=") == name }
                    }
                    this.cookies.addAll(cookies)
                }
            }
            CoroutineScope(Dispatchers.IO).launch {
                // Takes the lock again because the list can change between the merge and this
                // coroutine's run.
                val tempStr = synchronized(this@Companion) {
                    GsonUtils.toJson(this@Companion.cookies)
                }
                AppCache.saveString(Utils.getApp(), KEY_SHOPEE_COOKIES, tempStr)
            }
        }

        fun getCookies(): MutableList<String> {
            // An empty list triggers a load on every call; a read slower than 100 ms or JSON that
            // fails to parse leaves the current list unchanged.
            if (cookies.isEmpty()) {
                runBlocking {
                    withTimeoutOrNull(100) {
                        val tempStr = AppCache.getString(Utils.getApp(), KEY_SHOPEE_COOKIES, "")
                        val tlist = TypeToken.getParameterized(MutableList::class.java, String::class.java).type
                        if (tempStr.isNotEmpty()) {
                            try {
                                cookies = GsonUtils.fromJson(tempStr, tlist)
                            } catch (e: Throwable) {
                            }
                        }
                    }
                }
            }

            // Returns the field's own list, so callers see later merges and clears.
            return cookies
        }

        suspend fun saveUserInfo(user: ShopeeUserModel?) {
            setUser(user)
            // Serialized before switching to IO, so the JSON reflects the user as it was at call
            // time.
            val str = GsonUtils.toJson(user)
            withContext(Dispatchers.IO) {
                AppCache.saveString(Utils.getApp(), KEY_SHOPEE_USER_INFO, str)
            }
        }

        fun readUserInfo(): ShopeeUserModel? {
            // Unlike the other getters there is no timeout, so the caller blocks until the cache
            // read finishes.
            return runBlocking {
                if (getUser() != null) {
                    return@runBlocking getUser()
                }

                val str = AppCache.getString(Utils.getApp(), KEY_SHOPEE_USER_INFO, "")

                if (str.isNotEmpty()) {
                    setUser(GsonUtils.fromJson(str, ShopeeUserModel::class.java))
                }

                return@runBlocking getUser()
            }
        }

        /**
         * Changing any key value leaves data already stored under the old key unread.
         */
        private const val KEY_SHOPEE_USER_INFO = "preference_key_shopee_user_info"
        private const val KEY_SHOPEE_COOKIES = "preference_key_shopee_cookies"
        private const val KEY_SHOPEE_ACCOUNT = "preference_key_shopee_cache_account"
        private const val KEY_SHOPEE_PASSWORD = "preference_key_shopee_cache_password"
        private const val KEY_SHOPEE_MERCHANT_ID = "preference_key_shopee_merchant_id"
        private const val KEY_SHOPEE_MERCHANT_NAME = "preference_key_shopee_merchant_name"
        private const val KEY_SHOPEE_STORE_ID = "preference_key_shopee_store_id"

        // 记录平台状态
        private const val KEY_PLATFORM_STATUS_SHOPEE = "preference_key_platform_status_shopee"

        /**
         * There is no in-memory copy, so readPlatformStatus always reads the cache and defaults to
         * false.
         */
        suspend fun savePlatformStatus(open: Boolean) {
            AppCache.saveBool(Utils.getApp(), KEY_PLATFORM_STATUS_SHOPEE, open)
        }

        suspend fun readPlatformStatus(): Boolean {
            return AppCache.getBool(Utils.getApp(), KEY_PLATFORM_STATUS_SHOPEE, false)
        }
    }

}
