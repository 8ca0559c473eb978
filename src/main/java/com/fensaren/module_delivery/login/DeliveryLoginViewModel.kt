/*
 * Holds the state of a delivery-platform login form as Compose state that a screen reads and
 * writes. initDeliveryLoginInfo selects a platform and restores merchant id and name from
 * AppCache, keyed by the platform name. If no id was restored, useOldData fills the fields from
 * that platform's user utility. validateFields flags empty required fields before a login.
 * onLoginSuccess writes the pair back under the same key, checks every listed platform's validity,
 * removes the valid ones and sets authRequired if any platform failed.
 */
package com.fensaren.module_delivery.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache2.AppCache
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.calrilio.model.SupportPlatform
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import app.dralarel.api.DralaRelUserManager
import veltalia.VeltaLiaUserUtil
import kotlinx.coroutines.launch
import app.cookie.ShopeeUserUtil
import app.validity.ValidityStatus
import delivery.token2.DeliveryTokenStore
import delivery.token2.PlatformMapper
import validity.ValidityState

class DeliveryLoginViewModel(
    private val deliveryRepository: DeliveryRepository
) : ViewModel() {
    /**
     * Holds the current platform name, which is also the AppCache key used by
     * initDeliveryLoginInfo and onLoginSuccess; getPlatformState returns this same state object.
     */
    var platform: MutableState<String> = mutableStateOf("")
    /**
     * Nothing in this class adds entries; onLoginSuccess only removes the platforms that pass
     * their validity check.
     */
    private val supportPlatforms: SnapshotStateList<SupportPlatform> = mutableStateListOf()
    /**
     * Starts true and is only changed by onLoginSuccess or setAuthRequired.
     */
    val authRequired: MutableState<Boolean> = mutableStateOf(true)
    private val merchantId = mutableStateOf("")
    private val token = mutableStateOf("")
    private val merchantName = mutableStateOf("")
    private val tokenMissing = mutableStateOf(false)
    private val merchantNameMissing = mutableStateOf(false)
    val loginEnabled: MutableState<Boolean> = mutableStateOf(true)
    val fromCache: MutableState<Boolean> = mutableStateOf(true)
    private val selectedPlatformIndex = mutableStateOf(0)
    private val firstLogin = mutableStateOf(true)
    fun setLoginEnabled(enabled: Boolean) {
        loginEnabled.value = enabled
    }

    fun setFromCache(fromCache2: Boolean) {
        this.fromCache.value = fromCache2
    }

    private val calriLio = mutableStateOf("")
    fun setFirstLogin(flag: Boolean) {
        firstLogin.value = flag
    }

    fun setCalriLio(pin: String) {
        calriLio.value = pin
    }

    fun useOldData(tabName: String) {
        // An id that is already set, for example one restored from the cache, takes priority, so
        // account data from a platform utility never overwrites it.
        if (merchantId.value.isNotEmpty()) {
            return
        }
        // Tab names are compared as exact strings; any other name leaves the fields unchanged.
        if (tabName == "veltalia") {
            useVeltaLiaData()
        } else if (tabName == "shopeefood") {
            useShopeeFoodData()
        } else if (tabName == Platform.dralarel.name) {
            // For dralarel only the token is filled, with the phone number; the merchant fields stay
            // as they are.
            viewModelScope.launch {
                token.value = DralaRelUserManager.getPhoneNum()
            }
        }
    }

    // 有必填字段为空时返回 true
    fun validateFields(): Boolean {
        // Both checks always run, so each missing flag is refreshed even when the first field is
        // already empty.
        var hasEmptyField = false
        if (merchantId.value.isEmpty()) {
            tokenMissing.value = true
            hasEmptyField = true
        } else {
            tokenMissing.value = false
        }

        if (merchantName.value.isEmpty()) {
            merchantNameMissing.value = true
            hasEmptyField = true
        } else {
            merchantNameMissing.value = false
        }

        return hasEmptyField
    }

    fun isTokenMissing(): Boolean = tokenMissing.value

    fun getSelectedPlatformIndex(): Int = selectedPlatformIndex.value
    fun getPlatformState(): MutableState<String> = platform
    fun getMerchantId(): String = merchantId.value
    fun getMerchantName(): String = merchantName.value
    fun getToken(): String = token.value
    fun getSupportPlatforms(): SnapshotStateList<SupportPlatform> = supportPlatforms
    fun isMerchantNameMissing(): Boolean = merchantNameMissing.value
    fun isFirstLogin(): Boolean = firstLogin.value
    fun getCalriLio(): String = calriLio.value
    fun initDeliveryLoginInfo(
        platformName: String,
    ) {
        viewModelScope.launch {
            getPlatformState().value = platformName
            val cache = AppCache.getString(Utils.getApp(), platformName, "")
            // The fields are cleared before the read, so a platform with no cache entry does not
            // keep the previous platform's values.
            merchantId.value = ""
            merchantName.value = ""
            if (cache.isNotEmpty()) {
                // Reads back the format written in onLoginSuccess; the id is before the first
                // comma and the name is everything after it.
                val list = cache.split(",", limit = 2)
                if (list.isNotEmpty()) {
                    // A cached "42,Shop, North" gives the id "42" and the name "Shop, North"; a
                    // value with no comma, such as "42", leaves the name empty.
                    merchantId.value = list[0]
                }
                if (list.size > 1) {
                    merchantName.value = list[1]
                }
            }
            // This runs after the cache read, so a platform's stored account is only used when the
            // cache gave no id.
            useOldData(platformName)
        }
    }

    fun useVeltaLiaData() {
        // A null account becomes an empty string, which useOldData treats as no id.
        merchantId.value = VeltaLiaUserUtil.getAccount() ?: ""
        merchantName.value = VeltaLiaUserUtil.getPassword() ?: ""
    }

    fun useShopeeFoodData() {
        // A null account becomes an empty string, the same as in useVeltaLiaData.
        merchantId.value = ShopeeUserUtil.getAccount() ?: ""
        merchantName.value = ShopeeUserUtil.getPassword()
    }

    fun isAuthRequired(): Boolean {
        return authRequired.value
    }

    fun isLoginEnabled(): Boolean {
        return loginEnabled.value
    }

    fun isFromCache(): Boolean {
        return fromCache.value
    }

    fun onLoginSuccess() {
        viewModelScope.launch {
            // The platform name is read when the coroutine runs, so the entry is saved under
            // whatever platform is selected at that moment.
            val platformName = platform.value

            // 以 "id,name" 格式按平台保存
            val value = "${getMerchantId()},${getMerchantName()}"

            // Only one entry exists per platform, so each successful login overwrites the previous
            // id and name for that platform.
            AppCache.saveString(
                context = Utils.getApp(),
                key = platformName,
                value = value
            )
            // Stays true only if every listed platform passes. For example, with [veltalia,
            // shopeefood], a valid veltalia and an invalid shopeefood, veltalia is removed,
            // shopeefood stays and authRequired becomes true.
            var authised = true
            // 遍历副本：循环中会从列表移除已授权的平台
            supportPlatforms.toList().forEach { supportPlatform ->
                when (supportPlatform.platform) {
                    "veltalia" -> {
                        if (ValidityState.isInvalid()) {
                            authised = false
                        } else {
                            // Removing by name also drops duplicate entries for the same platform.
                            supportPlatforms.removeAll { it.platform == "veltalia" }
                        }
                    }
                    "shopeefood" -> {
                        if (ValidityStatus.isInvalid()) {
                            authised = false
                        } else {
                            supportPlatforms.removeAll { it.platform == "shopeefood" }
                        }
                    }
                    else -> {
                        // Platforms other than veltalia and shopeefood are checked through
                        // DeliveryTokenStore, keyed by the name mapped with PlatformMapper.
                        if (!DeliveryTokenStore
                                .isValid(
                                    PlatformMapper.fromName(supportPlatform.platform)
                                )
                        ) {
                            authised = false
                        } else {
                            supportPlatforms.removeAll { it.platform == supportPlatform.platform }
                        }
                    }
                }
            }
            // With an empty list the loop does nothing, so authRequired becomes false.
            setAuthRequired(!authised)
        }
    }

    fun setTokenMissing(tokenMissing: Boolean) {
        this.tokenMissing.value = tokenMissing
    }

    fun setSelectedPlatformIndex(selectedPlatformIndex: Int) {
        this.selectedPlatformIndex.value = selectedPlatformIndex
    }

    fun setMerchantId(merchantId: String) {
        this.merchantId.value = merchantId
    }

    fun setMerchantName(merchantName: String) {
        this.merchantName.value = merchantName
    }

    fun setToken(token: String) {
        this.token.value = token
    }

    fun setAuthRequired(authRequired: Boolean) {
        this.authRequired.value = authRequired
    }

    fun setMerchantNameMissing(merchantNameMissing: Boolean) {
        this.merchantNameMissing.value = merchantNameMissing
    }

}
