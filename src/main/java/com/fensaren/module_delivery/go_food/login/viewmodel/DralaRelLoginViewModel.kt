/*
 * DralaRel login runs as a chain of steps. onStart wipes the stored phone, session, merchant and
 * account and announces logout. setPhoneNumber requests an OTP and keeps the returned
 * validateModel. verifyCode checks the entered code against that model's otp_token, then fetches
 * merchant config, then user config, and finally calls the shared submitLogin. Any failing step
 * calls onError, which also clears the stored session. validateModel is the only state carried
 * from the OTP request to verification.
 */
package com.fensaren.module_delivery.go_food.login.viewmodel

import androidx.lifecycle.viewModelScope
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.net.exception.AccountException
import com.fensaren.data.delivery.go_food.DralaRelRepository
import com.fensaren.data.delivery.go_food.DralaRelService
import com.fensaren.data.delivery.go_food.model.DralaRelValidateModel
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.viewmodel.DeliveryBaseLoginViewModel
import app.events4.EventFlowPair
import app.dralarel.api.DralaRelUserManager
import kotlinx.coroutines.launch
import loginstate.DeliveryLoginEventSource
import app.common.util.ToastUtil

class DralaRelLoginViewModel(
    private val dralaRelRepository: DralaRelRepository,
) : DeliveryBaseLoginViewModel() {

    /**
     * Null until requestOtp succeeds; verifyCode ends early while it is null.
     */
    private var validateModel: DralaRelValidateModel? = null

    override fun onStart() {
        // Reset any stored DralaRel login data before a new login
        viewModelScope.launch {
            DralaRelUserManager.savePhoneNum("")
            DeliveryLoginEventSource.notifyLoggedOut(Platform.dralarel)
            DralaRelUserManager.clear()
            DralaRelUserManager.saveUserConfig(null)
            DralaRelUserManager.saveUuid("")
            // The event is emitted only after all the clears above, because they run in sequence
            // in one coroutine.
            EventFlowPair.primaryEvents.emitLogged(
                EventModel(
                    event = "event_delete_account_login_tips_show"
                )
            )
        }
    }

    override fun onError() {
        super.onError()
        viewModelScope.launch {
            DralaRelUserManager.clear()
            // super already set Error synchronously; setting it again here leaves Error as the
            // state once clearSession has finished.
            getLoadState().loadState = LoadState.Error
        }
    }

    override fun onLoginSuccess() {
        super.onLoginSuccess()
        getLoadState().loadState = LoadState.Completed
        viewModelScope.launch {
            // Saves the number captured by setPhoneNumber, which onStart had blanked.
            DralaRelUserManager.savePhoneNum(getPhoneNumber())
        }
    }

    override fun verifyCode(validateCode: String) {
        viewModelScope.launch {
            getLoadState().loadState = LoadState.Loading
            // A missing or empty token ends the coroutine here.
            if (validateModel?.otp_token.isNullOrEmpty()) {
                ToastUtil.showPlainRes(R.string.account_is_incorrect)
                onError()
                return@launch
            }
            val model = validateModel ?: return@launch
            dralaRelRepository.checkValidateCode(
                otpToken = model.otp_token ?: "",
                validateCode = validateCode
            ).onSuccess {
                // Success continues the chain: merchant config, then user config, then
                // submitLogin.
                fetchMerchantConfig()
            }.onFailure {
                onError()
                // Set after onError, so the error flag accompanies the Error state.
                getLoadState().error = true
            }
        }
    }

    override fun requestCode() {
        viewModelScope.launch {
            // Load state is not changed here.
            dralaRelRepository.sendValidateCode(getPhoneNumber()).onSuccess {
                validateModel = it.data
            }.onFailure {
                if (it is AccountException) {
                    ToastUtil.showPlainRes(R.string.account_is_incorrect)
                } else {
                    ToastUtil.showPlainRes(R.string.account_unavailable)
                }
            }
        }
    }

    fun fetchUserConfig() {
        viewModelScope.launch {
            dralaRelRepository.userConfig().onSuccess {
                // The last step: the shared login reads the account and outlet name stored in
                // DralaRelService.
                submitLogin()
            }.onFailure {
                onError()
            }
        }
    }

    fun fetchMerchantConfig() {
        viewModelScope.launch {
            dralaRelRepository.merchantConfig().onSuccess {
                fetchUserConfig()
            }.onFailure {
                onError()
            }
        }
    }

    override suspend fun fetchAccount(): String {
        return DralaRelUserManager.getUUID()
    }

    override suspend fun fetchOutletName(): String {
        val merchant = DralaRelService.getMerchant()
        // Empty when no merchant is stored, such as right after onStart saves null.
        return merchant?.outlet_name.orEmpty()
    }

    override fun getPlatform(): Platform {
        return Platform.dralarel
    }

    override fun setPhoneNumber(phoneNumber: String) {
        // super sets hasMore to true at once; if the OTP request fails, hasMore becomes false. An
        // AccountException shows the incorrect-account message, and any other failure shows the
        // unavailable message.
        super.setPhoneNumber(phoneNumber)
        viewModelScope.launch {
            dralaRelRepository.sendValidateCode(phoneNumber = phoneNumber).onSuccess {
                validateModel = it.data
                getLoadState().hasMore = true
            }.onFailure {
                getLoadState().hasMore = false
                if (it is AccountException) {
                    ToastUtil.showPlainRes(R.string.account_is_incorrect)
                } else {
                    ToastUtil.showPlainRes(R.string.account_unavailable)
                }
            }
        }
    }
}
