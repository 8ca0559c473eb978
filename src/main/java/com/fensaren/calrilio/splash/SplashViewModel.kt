/*
 * Backs the splash screen's startup checks: whether the shop allows PIN login, and an IO-thread
 * refresh that loads user info and sets the region code and timezone from it.
 */
package com.fensaren.calrilio.splash

import androidx.lifecycle.ViewModel
import com.fensaren.data.shop.repository.ShopRepository
import app.format.AppConfig
import app.format.TimezoneDateManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.timezone.initTimezone
import user.UserRepository
import ext.orFalse
@HiltViewModel
class SplashViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * 是否支持pin码
     */
    suspend fun isSupportPinLogin(): Boolean {
        // A missing shop info or a null enable flag counts as not supported.
        return shopRepository.getPinLoginShopInfo()?.enable.orFalse()
    }

    suspend fun updateInfo() {
        withContext(Dispatchers.IO) {
            val info = userRepository.getUserInfo()
            // Without user info, the region code and the shop ID fall back to empty strings, and
            // setup still runs.
            AppConfig.setRegionCode(info?.user?.country ?: "")
            TimezoneDateManager.initTimezone(
                shopRepository,
                info?.user?.shopId ?: ""
            )

        }
    }
}
