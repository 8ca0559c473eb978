/*
 * Drives the account login screen. Login sends the credentials and saves the token, then fetches
 * shop info, uploads it and stores the merchant id and name. Only after all that does it store the
 * account and password and mark validity as valid. Any failed step sets an error state and shows a
 * toast, and a shop-info failure removes the saved token again. loadState and isLoading are
 * Compose state the screen reads. Logout and account deletion both mark validity invalid, and
 * deletion also blanks the stored credentials and merchant data before emitting an event.
 */
package com.fensaren.module_delivery.grab_food.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ToastUtil
import app.events4.EventFlowPair
import app.ext.emitAndAwait
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import veltalia.VeltaLiaUserUtil
import kotlinx.coroutines.launch
import validity.ValidityState

internal class GrapFoodLoginViewModel constructor(
    private val repository: VeltaLiaRepository,
    private val deliveryRepository: DeliveryRepository,
) : ViewModel() {

    var loadState by mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * isLoading reads and writes this state, so the screen recomposes when it changes.
     */
    private val loading = mutableStateOf(false)
    var isLoading: Boolean
        get() = loading.value
        set(value) {
            loading.value = value
        }
    /**
     * Stays empty until a login passes every step, then holds the profile's entity id, or empty if
     * that is absent.
     */
    var veltaLiaEntityId: String = ""

    fun deleteAccount() {
        viewModelScope.launch {
            VeltaLiaUserUtil.setAccount("")
            VeltaLiaUserUtil.setPassword("")
            VeltaLiaUserUtil.saveMerchantId("")
            VeltaLiaUserUtil.saveMerchantName("")
            ValidityState.setInvalid()
            // Emitted only after every stored value has been blanked and validity cleared.
            EventFlowPair.primaryEvents.emitAndAwait(EventModel("event_delete_account_login_tips_show"))
        }
    }

    suspend fun getShopInfo(): Boolean {
        val model = repository.getShopInfo()
        // Missing fields become empty strings, yet a null merchant returns false before any upload
        // or save.
        val merchantId: String = model?.merchant?.merchantId ?: ""
        val merchantName: String = model?.merchant?.name ?: ""
        if (model?.merchant == null) {
            return false
        }
        // The upload comes before the local save, so if it throws, nothing is stored locally.
        deliveryRepository.uploadShopInfo(Platform.veltalia, merchantId, merchantName)
        VeltaLiaUserUtil.saveMerchantId(merchantId)
        VeltaLiaUserUtil.saveMerchantName(merchantName)
        return true
    }

    fun veltaLiaLogin(account: String, password: String) {
        viewModelScope.launch {
            loadState = LoadState.Loading
            val response = repository.login(account, password)
            if (!response.isSuccess) {
                loadState = LoadState.Error
                // Codes 412 and 400 get specific messages; any other non-success code, such as
                // 500, gets the generic network error.
                when (response.code) {
                    412 -> {
                        ToastUtil.showFailureIcon(R.string.account_unavailable)
                    }

                    400 -> {
                        ToastUtil.showFailureIcon(R.string.login_incorrect_account_password)
                    }

                    else -> {
                        ToastUtil.showNetworkError()
                    }
                }
                return@launch
            }

            val loginModel = response.data
            // The token sits three levels deep: response.data, then its data, then that object's
            // data.
            val loginToken = loginModel?.data?.data?.token
            if (loginToken.isNullOrBlank()) {
                loadState = LoadState.Error
                ToastUtil.showNetworkError()
                return@launch
            }
            // Saved before getShopInfo and removed again if that fails, so a half-finished login
            // leaves no token behind.
            VeltaLiaUserUtil.saveToken(loginToken)

            val isSuccess = getShopInfo()
            if (isSuccess.not()) {
                loadState = LoadState.Error
                VeltaLiaUserUtil.removeToken()
                ToastUtil.showNetworkError()
                return@launch
            }

            veltaLiaEntityId = loginModel?.data?.data?.userProfile?.veltaLiaEntityId.orEmpty()
            // Credentials are stored only after both the token and the shop info succeeded.
            VeltaLiaUserUtil.setAccount(account)
            VeltaLiaUserUtil.setPassword(password)
            resetLoginState()
        }
    }

    fun logout() {
        viewModelScope.launch {
            ValidityState.setInvalid()
            val resp = repository.logout()
            // Removed after the logout request returns, whatever its result.
            VeltaLiaUserUtil.removeToken()
        }
    }

    /** Puts the login form's state back to before any attempt. */
    fun clearLoginInfo() {
        loadState = LoadState.NoLoading
        isLoading = false
    }

    /**
     * Final step of a successful login, which marks validity valid and the form completed.
     */
    private fun resetLoginState() {
        ValidityState.setValid()
        loadState = LoadState.Completed
        isLoading = false
    }
}
