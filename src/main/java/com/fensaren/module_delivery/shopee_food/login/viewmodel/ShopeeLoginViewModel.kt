/*
 * Runs a Shopee Food merchant login for a Compose screen and exposes its progress as observable
 * state fields. login first queries an encrypted password, then logs in with the returned post
 * data. When that reply asks for an OTP, requestPhone and loginWithValidateCode take over. Both
 * paths pass a nonce to requestCookie, whose 302 reply leads to requestHtml, which saves user info
 * and calls checkStoreCount. With more than one store the UI shows a picker and selectStore
 * resumes the flow; otherwise getShopInfo ends it, either marking the session valid or clearing
 * cookies and marking it invalid.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cookie.CookieKeys
import app.cookie.ShopeeUserUtil
import app.ext.safeRequest
import app.validity.ValidityStatus
import app.common.util.ToastUtil
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_delivery.common.ext.request
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ext.requestShopee
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.shopee_food.login.model.LoginSuccessModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeMerchantInfoModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeePhoneModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeShopModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeValidateModel
import com.fensaren.module_delivery.shopee_food.login.model.Store
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopeeLoginViewModel(
    internal val shopeeFoodRepository: ShopeeFoodRepository,
    private val deliveryRepository: DeliveryRepository
) : ViewModel() {

    /**
     * NoLoading before any attempt, Loading while a request chain runs, then Completed or Error;
     * several failure branches also show a toast.
     */
    var loadState by mutableStateOf<LoadState>(LoadState.NoLoading)
    var hasAccount by mutableStateOf<Boolean>(false)
    /**
     * Holds a copy of the shop list reply taken by checkStoreCount and is read through
     * getStoreList; it stays null until a reply carries a list.
     */
    private var storeList: List<Store>? = null
    /**
     * Set only when login answers 48401102; requestPhone does nothing while this is null.
     */
    private var nonceModel: LoginUserNonceModel? = null
    /**
     * Written by getShopInfo from the store id and not read anywhere else in this class.
     */
    private var merchantId: String = ""
    /**
     * True means the login reply demanded an OTP; getShopInfo and clearLoginInfo reset it.
     */
    var nonceRequired by mutableStateOf(false)
    var loggingIn by mutableStateOf(false)
    var showDialog by mutableStateOf(false)

    /**
     * Passed to sendOtp as the nonce count by requestPhone.
     */
    var count by mutableStateOf(0)

    /**
     * Resumes the flow after the store picker: it saves the chosen id, then getShopInfo sets the
     * final state.
     */
    fun selectStore(storeId: Long) {
        viewModelScope.launch {
            loadState = LoadState.Loading
            ShopeeUserUtil.saveStoreId(storeId.toInt())
            getShopInfo()
        }
    }

    /**
     * 上传商家信息
     */
    fun sendMerchantInfo(merchantId: String, merchantName: String) {
        // The upload is launched and not awaited, and its result is never checked, so a failed
        // upload does not change loadState.
        viewModelScope.launch(Dispatchers.IO) {
            deliveryRepository.uploadShopInfo(
                Platform.shopeefood,
                merchantId,
                merchantName
            )
        }
    }

    /**
     * Only loadState changes here: Completed once the OTP is sent, otherwise Error; nonceRequired
     * keeps its value.
     */
    internal suspend fun sendValidateCode(nonceCount: Int, loginModel: LoginUserNonceModel) {
        withContext(Dispatchers.IO) {
            val result: ShopeeBaseModel<ShopeePhoneModel> =
                request { shopeeFoodRepository.sendOtp(nonceCount, loginModel.phone, loginModel.av_token) }
            loadState = if (result.success()) LoadState.Completed else LoadState.Error
        }
    }

    /**
     * Second step of the OTP path: exchanges the token returned by verifyOtp for a nonce, which
     * then goes to requestCookie just as in the password path.
     */
    private suspend fun startValidateLogin(validateCode: String) {
        withContext(Dispatchers.IO) {
            val result: ShopeeBaseModel<LoginUserNonceModel> =
                request { shopeeFoodRepository.loginOtp(validateCode) }
            if (result.success()) {
                requestCookie(result.data!!.nonce)
            } else {
                // Both branches end in Error and differ only in the toast; for example, code
                // 48401004 shows the incorrect-password message and any other code shows
                // account-unavailable.
                loadState = if (result.error == 48401004 /* 密码错误*/) {
                    ToastUtil.showFailureIcon(R.string.login_incorrect_account_password)
                    LoadState.Error
                } else {
                    ToastUtil.showFailureIcon(R.string.account_unavailable)
                    LoadState.Error
                }
            }
        }
    }

    /**
     * Example: with three stores, showDialog becomes true, loadState becomes NoLoading and
     * getShopInfo waits for selectStore; with one store its id is saved before getShopInfo runs;
     * with an empty list nothing is saved but getShopInfo still runs.
     */
    suspend fun checkStoreCount() {

        val result: ShopeeBaseModel<ShopeeShopModel> =
            requestShopee { shopeeFoodRepository.getShopList() }
        if (result.success()) {
            val storeList = result.data?.store_list
            if (storeList != null) {
                this.storeList = ArrayList(storeList)
                if (this.storeList!!.size > 1) {
                    loadState = LoadState.NoLoading
                    showDialog = true
                } else if (storeList.isNotEmpty()) {
                    ShopeeUserUtil.saveStoreId(storeList[0].store_id.toInt())
                }
            }
        } else {
            // A failed list request clears cookies and marks the session invalid; because
            // showDialog is still false, getShopInfo still runs afterwards.
            loadState = LoadState.Error
            ShopeeUserUtil.clearCookiesAndToken()
            ValidityStatus.setInvalid()
        }

        // getShopInfo is skipped only while the picker is showing.
        if (!this.showDialog) {
            this.getShopInfo()
        }
    }

    fun refreshShop() {
        viewModelScope.launch {
            getShopInfo()
        }
    }

    /**
     * A failed request goes through logFailed, while null data returns and leaves loadState as it
     * was.
     */
    private suspend fun getShopInfo() {
        val result: ShopeeBaseModel<ShopeeMerchantInfoModel> =
            requestShopee { shopeeFoodRepository.getMerchantInfo() }
        if (!result.success()) {
            logFailed()
            return
        }
        val merchantInfoModel = result.data ?: return
        merchantId = merchantInfoModel.store_detail.store_id.toString()
        // A store id of 0 is treated as no usable store.
        if (merchantInfoModel.store_detail.store_id == 0) {
            loadState = LoadState.Error
            ShopeeUserUtil.clearCookiesAndToken()
            ValidityStatus.setInvalid()
        } else {
            this.sendMerchantInfo(
                merchantInfoModel.store_detail.store_id.toString(),
                merchantInfoModel.store_detail.basic_info.store_name
            )
            // On success the OTP and picker flags are reset, the session is marked valid, and the
            // merchant id, store id and name are saved.
            this.hasAccount = false
            this.nonceRequired = false
            this.showDialog = false
            ValidityStatus.setValid()
            this.loadState = LoadState.Completed
            ShopeeUserUtil.saveMerchantId(merchantInfoModel.merchant_detail.merchant_id)
            ShopeeUserUtil.saveStoreId(merchantInfoModel.store_detail.store_id)
            ShopeeUserUtil.saveMerchantName(merchantInfoModel.store_detail.basic_info.store_name)
        }
    }

    /** Puts the login form's state back to before any attempt. */
    fun clearLoginInfo() {
        loadState = LoadState.NoLoading
        nonceRequired = false
        loggingIn = false
    }

    fun getStoreList(): List<Store>? {
        return storeList
    }

    fun getNonceModel(): LoginUserNonceModel? {
        return nonceModel
    }

    /**
     * Launches its own coroutine, so the state change happens after the caller returns.
     */
    fun logFailed() {
        viewModelScope.launch {
            ValidityStatus.setInvalid()
            loadState = LoadState.Error
            ShopeeUserUtil.clearCookiesAndToken()
        }
    }

    /**
     * The account and password are saved only after the encrypted-password query succeeds; if that
     * reply has null data, loadState stays at Loading.
     */
    fun login(account: String, password: String) {
        viewModelScope.launch {
            loadState = LoadState.Loading
            val result: BaseModel<LoginSuccessModel> =
                request { shopeeFoodRepository.queryEncryptedPassword(account, password) }
            if (result.isSuccess()) {
                ShopeeUserUtil.saveAccount(account)
                ShopeeUserUtil.savePassword(password)
                val successModel = result.data
                if (successModel != null) requestUserInfo(successModel)
            } else {
                loadState = LoadState.Error
            }
        }
    }

    /**
     * loadState is set before the launch, so Loading shows at once; a null otp_token leaves it at
     * Loading, and on failure loggingIn becomes true.
     */
    fun loginWithValidateCode(validateCode: String) {
        loadState = LoadState.Loading
        viewModelScope.launch {
            val result: ShopeeBaseModel<ShopeeValidateModel> =
                request { shopeeFoodRepository.verifyOtp(validateCode) }
            if (result.success()) {
                result.data?.otp_token?.let {
                    startValidateLogin(it)
                }
            } else {
                loadState = LoadState.Error
                loggingIn = true
            }
        }
    }

    /**
     * Marks the session invalid before the logout call and clears cookies whatever that call
     * returns.
     */
    fun logout() {
        viewModelScope.launch {
            ValidityStatus.setInvalid()
            requestShopee { shopeeFoodRepository.logout() }
            ShopeeUserUtil.clearCookiesAndToken()
        }
    }

    // A 302 redirect is the expected answer here; any other reply means the account can't be used
    private suspend fun requestCookie(nonce: String) {
        val clientId = ShopeeUserUtil.getCookieValue(CookieKeys.clientIdCookie)
        // A missing nonce or client-id cookie returns without touching loadState, which leaves it
        // at Loading.
        if (nonce.isEmpty() || clientId.isNullOrEmpty()) return

        val result = safeRequest { ApiResult.Success(shopeeFoodRepository.authorize(clientId, nonce)) }
        // A successful fetch counts as a failure: the usable reply comes back as ApiResult.Error
        // carrying the 302 code. Error codes other than 302 set loadState to Error.
        if (result !is ApiResult.Error) {
            ToastUtil.showFailureIcon(R.string.account_unavailable)
            loadState = LoadState.Error
        } else if (result.errorCode == 302) {
            requestHtml()
        } else {
            ToastUtil.showFailureIcon(R.string.account_unavailable)
            loadState = LoadState.Error
        }
    }

    /**
     * A null reply or null data shows the account-unavailable toast and sets Error.
     */
    private suspend fun requestHtml() {
        safeRequest {
            val result = shopeeFoodRepository.requestHtml()
            if (result?.data == null) {
                ToastUtil.showFailureIcon(R.string.account_unavailable)
                loadState = LoadState.Error
            } else {
                // Saving the page data comes before checkStoreCount.
                ShopeeUserUtil.saveUserInfo(result.data)
                checkStoreCount()
            }
            ApiResult.Success(result)
        }
    }

    /**
     * Works only after login has stored a nonceModel, that is, after an OTP was demanded.
     */
    fun requestPhone() {
        val model = nonceModel ?: return
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                sendValidateCode(count, model)
            }
        }
    }

    /**
     * Example: error 48401004 means a wrong password and sets Error, 48401102 means an OTP is
     * needed and switches to the OTP path, and any other code sets Error as account-unavailable.
     */
    private suspend fun requestUserInfo(loginSuccessModel: LoginSuccessModel) {

        val result: ShopeeBaseModel<LoginUserNonceModel> =
            request { shopeeFoodRepository.login(loginSuccessModel.post_data) }
        if (result.success()) {
            requestCookie(result.data!!.nonce)
        } else {
            when (result.error) {
                48401004 -> {
                    ToastUtil.showFailureIcon(R.string.login_incorrect_account_password)
                    loadState = LoadState.Error
                }
                48401102 -> {
                    // The reply data supplies the phone and av_token that sendValidateCode uses;
                    // loadState is left as login set it.
                    nonceModel = result.data
                    nonceRequired = true

                }
                else -> {
                    ToastUtil.showFailureIcon(R.string.account_unavailable)
                    loadState = LoadState.Error
                }
            }
        }
    }
}
