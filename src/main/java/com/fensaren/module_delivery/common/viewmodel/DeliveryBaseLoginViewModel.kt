/*
 * Shared login flow for delivery platforms. Subclasses supply the platform, account and outlet
 * name, and submitLogin passes them to deliveryRepository.uploadShopInfo inside viewModelScope. On success
 * the shared ListLoadState is marked completed and a login event goes out; on failure onError runs
 * and a logout event goes out. deliveryRepository is lateinit, so it must be assigned before
 * submitLogin is called.
 */
package com.fensaren.module_delivery.common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import kotlinx.coroutines.launch
import app.loadstate.ListLoadState
import loginstate.DeliveryLoginEventSource

abstract class DeliveryBaseLoginViewModel : ViewModel() {

    /**
     * Must be set externally before submitLogin, or the login call throws on access.
     */
    lateinit var deliveryRepository: DeliveryRepository

    private var account = ""

    private var phoneNumber = ""

    private val loadState = ListLoadState()

    open fun onStart() {

    }

    open fun login(account: String, password: String) {

    }

    open fun onError() {
        loadState.loadState = LoadState.Error
    }

    open fun onLoginSuccess() {
        // Clears every in-progress flag so no refresh or load-more indicator stays active after
        // login.
        loadState.loadState = LoadState.Completed
        loadState.refreshing = false
        loadState.loadingMore = false
        loadState.empty = false
        DeliveryLoginEventSource.notifyLoggedIn(getPlatform())
    }

    open fun verifyCode(validateCode: String) {
    }

    abstract suspend fun fetchOutletName(): String

    abstract suspend fun fetchAccount(): String

    abstract fun getPlatform(): Platform

    open fun requestCode() {

    }

    fun submitLogin() {
        viewModelScope.launch {
            // Arguments are evaluated in order, so getPlatform, then fetchAccount, then
            // fetchOutletName run (the last two suspending) before the repository call starts.
            val result = deliveryRepository.uploadShopInfo(
                platform = getPlatform(),
                merchantId = fetchAccount(),
                merchantName = fetchOutletName()
            )
            if (result.isSuccess()) {
                onLoginSuccess()
            } else {
                onError()
                // Logout is announced after onError, so subclass cleanup in onError runs first.
                DeliveryLoginEventSource.notifyLoggedOut(getPlatform())
            }
        }
    }

    fun getPhoneNumber(): String = phoneNumber

    open fun setPhoneNumber(phoneNumber: String) {
        this.phoneNumber = phoneNumber
        // Subclasses may overwrite hasMore later, such as after an asynchronous request fails.
        loadState.hasMore = true
    }

    fun getLoadState(): ListLoadState = loadState
}
