/*
 * Drives the login screen's two entry paths, account-and-password login and four-digit PIN login,
 * and keeps Compose state and flows in step with each stage. An account login authenticates
 * through the repository, saves the user, then loads shop configuration while reporting progress;
 * a PIN login switches the operator on an already configured device. After a saved-password auto
 * login, the config load does not emit login success; it sets hasEnsuredSettings and switches to
 * the PIN step, and the next PIN login consumes that flag and emits the event. Configuration
 * failures that allow a retry are stored with an optional success callback, so the dialog's retry
 * actions can rerun the load and finish the right flow.
 */
package com.fensaren.module_login

import android.content.Context
import android.os.Build
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import attendance.AttendanceStateStore
import app.analytics.PinLoginEventTracker
import com.fensaren.data.change_schedule.model.isOnBreak
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.repository.resetSocket
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.UserInfo
import app.print2.DataCacheUtil
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_common.utils.ShopUtil.LoadConfigFailedWithRetryOptionException
import com.fensaren.module_common.ws.WebSocketHub
import com.fensaren.project_common.net.NetworkManager
import com.fensaren.project_common.net.TokenManager
import config.ApiHosts
import delivery.DeliveryAction
import event.AppEventHub
import ext.orFalse
import gate.ResumeGate
import helper.LoginHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import login.util.LoginUtils
import logout.LogoutHandler
import region.CountryCodeProvider
import reporting.ErrorReporter
import login.LoginService
import session.SessionManager
import app.common.util.ToastUtil
import user.UserRepository
import com.fensaren.module_login.ui.view.CollectPinLoginEvents

/**
 * 登录 ViewModel
 */
class LoginViewModel(
    val context: Context,
    private val repository: LoginRepository,
    private val deliveryService: DeliveryAction,
    private val loginService: LoginService,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val crmRepository: CRMRepository,
    private val tableRepository: TableRepository,
    private val dishRepository: DishRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val printerRepository: PrinterRepository,
    private val inventoryRepository: InventoryRepository,
    private val changeScheduleRepository: ChangeScheduleRepository
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Starts at ApiHosts.Default and is only written from this class through setDefaultApiHosts,
     * which resets it to the same default.
     */
    var apiHosts = mutableStateOf(ApiHosts.Default)
        private set

    /** 登录事件 - 用于通知导航 */
    val eventFlow = MutableStateFlow<EventModel?>(null)

    /** 用户名（账号登录） */
    val userName = mutableStateOf("")
    /** 密码（账号登录） */
    val password = mutableStateOf("")
    private val shopId = mutableStateOf("")

    /** 加载状态 */
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    /** 用户无登录权限 */
    val noPermission = mutableStateOf(false)

    /** 加载进度 0-100 */
    val progress = MutableStateFlow(0)

    /** 用户名为空 */
    val userNameError = mutableStateOf(false)
    /** 密码为空 */
    val passwordError = mutableStateOf(false)
    /** PIN 错误提示 (set by ShowPinErrorAction) */
    val pinErrorVisible = mutableStateOf(false)

    /**
     * Holds either "login_method_account" or "login_method_pin"; updateLoginMethod picks one from
     * attendanceSetupEnabled.
     */
    val loginMethod = mutableStateOf("login_method_account")

    /**
     * Cached shop used for PIN login; its shopId is sent with the PIN, and its enable flag tracks
     * PIN support and attendance setup.
     */
    val savedAccount = mutableStateOf<PinLoginShopInfoModel?>(null)

    /**
     * Holds at most four entered digits; addPinCode fires the PIN login when the fourth arrives,
     * and both results of that login empty the list.
     */
    val pinCodes: SnapshotStateList<String> = mutableStateListOf()
    /**
     * True from the moment the fourth digit is entered until the PIN login result has been
     * handled, success or failure.
     */
    val needPasteAccountLogin = mutableStateOf(false)
    val showDirectLogin = mutableStateOf(false)
    val attendanceSetupEnabled = mutableStateOf(false)
    private val shopSupportPinCodeLogin = mutableStateOf(false)
    val useCasePinLogin = mutableStateOf(false)
    val isAppLoginRequired = mutableStateOf(false)

    /**
     * Set after a saved-password auto login has loaded shop config, and consumed by the next PIN
     * login, which then emits login success instead of asking the main screen to reload config.
     */
    private var hasEnsuredSettings = false

    val isDummyLoggedIn = mutableStateOf(false)

    /** 登录方式帮助弹窗是否显示 */
    val quickSwitchMode = mutableStateOf(false)

    /** 退出登录确认弹窗是否显示 */
    val showLogoutWarning = mutableStateOf(false)

    /**
     * Layout of the login background: 1 draws the picture in the card's left panel, any other
     * value across the whole page. resetShopConfigState sets it back to 0.
     */
    val shopConfigState = mutableStateOf(0)

    /**
     * The shop's logo (an image URL), shown in the left panel of the login card and of the PIN
     * lock screen in place of the app's logo when not empty. Read from the cached shop on each
     * resume.
     */
    val lastLoginAccount = mutableStateOf("")

    // 配置加载相关状态
    val showLoadConfigFailedDialog = mutableStateOf(false)
    /**
     * Filled from the failure exception's failedApis so the dialog can list the endpoints that
     * failed.
     */
    val failedApiEndpoints = mutableStateOf<List<String>>(emptyList())
    /**
     * Copied from the exception each time the dialog is shown; it defaults to true before any
     * failure.
     */
    val useCacheAvailable = mutableStateOf(true)
    /**
     * Kept so both retry actions can rerun the load with the same repositories, ids and progress
     * callback; each retry returns at once when this is null.
     */
    private var loadConfigFailedException: LoadConfigFailedWithRetryOptionException? = null
    /**
     * One-shot: each retry clears it before invoking it, so a later retry falls back to syncing
     * attendance and emitting login success.
     */
    private var onConfigSuccessCallback: ((Boolean) -> Unit)? = null

    /**
     * Holds the running reload so a new reloadShopConfig call cancels it first and only one reload
     * updates progress at a time.
     */
    private var reloadShopConfigJob: Job? = null

    val customText = mutableStateOf("")

    /**
     * Timestamps of recent taps, pruned to the sliding window on every call to
     * setMultiClickListener.
     */
    private val multiClickTimes = mutableListOf<Long>()

    /**
     * 删除本地数据库
     */
    fun clearDatabase() {
        // The log, file delete and database clear run on the IO dispatcher, while the toast on the
        // caller's thread is shown right after the launch without waiting for them.
        viewModelScope.launch(Dispatchers.IO) {
            ErrorReporter.log(
                "Exception",
                mapOf(
                    "func" to "setMultiClickListener",
                    "message" to "delete database",
                    "stackTrace" to ErrorReporter.stackTrace()
                )
            )
            context.getDatabasePath("app_db.db").delete()
            AppDatabase.clear(context)
        }
        ToastUtil.showPlainToast("cleared")
    }

    private fun clearConfigSuccessCallback() {
        onConfigSuccessCallback = null
    }

    /**
     * 重置店铺配置状态（进入登录页时）
     */
    fun resetShopConfigState() {
        shopConfigState.value = 0
    }

    /**
     * 清除本地保存的当前用户信息（token 失效后回到登录页前）
     */
    suspend fun clearUserInfo() {
        LoginUtils.clearUserInfo(context, deliveryService, false)
    }

    /**
     * Persists the flag first, then mirrors it into the screen state, AttendanceStateStore and
     * ResumeGate so they all read the same value; it also mutates the cached savedAccount in
     * place, and turning it off also hides the PIN login.
     */
    private suspend fun updateAttendanceSetupEnabled(enable: Boolean) {
        shopRepository.setPinLoginEnable(enable)
        attendanceSetupEnabled.value = enable
        AttendanceStateStore.isEnabled.value = attendanceSetupEnabled.value
        ResumeGate.isEnabled.value = attendanceSetupEnabled.value

        savedAccount.value?.enable = enable
        if (!enable) updateUseCasePinLogin(false)
    }

    fun initDeliveryService() {
        viewModelScope.launch {
            LoginHelper.initDelivery(context, deliveryService, false)
        }
    }

    /**
     * Runs [onSwitched] each time a staff member switches in through the quick-switch PIN login,
     * for as long as this view model lives.
     */
    fun initQuickSwitchMode(onSwitched: () -> Unit) {
        viewModelScope.launch { CollectPinLoginEvents(onSwitched, quickSwitchMode) }
    }

    fun updateUseCasePinLogin(isShow: Boolean) {
        useCasePinLogin.value = isShow
        // The store is kept equal to useCasePinLogin so code outside this ViewModel sees whether
        // the PIN login is shown.
        AttendanceStateStore.setShowPinLogin(useCasePinLogin.value)
    }

    /**
     * 显示加载配置失败弹窗
     */
    private fun showLoadConfigFailed(exception: LoadConfigFailedWithRetryOptionException) {
        // Leaves the loading state and zeroes progress before showing the dialog, so no progress
        // bar stays behind it.
        loadState.value = LoadState.NoLoading
        progress.value = 0
        loadConfigFailedException = exception
        // 更新API端点结果用于显示
        failedApiEndpoints.value = exception.failedApis
        // 更新缓存可用状态
        useCacheAvailable.value = exception.useCacheAvailable
        showLoadConfigFailedDialog.value = true
    }

    /**
     * 通知外部登录已成功
     */
    private fun emitLoginSuccessEvent() {
        // The event carries the on-break user id from getRequireProcessUserId, or null when the
        // user isn't on break.
        eventFlow.value = EventModel("login_success", getRequireProcessUserId())
    }

    /**
     * 重试加载配置
     */
    fun retryLoadShopConfig() {
        // Nothing to retry unless showLoadConfigFailed has stored a failure.
        val e = loadConfigFailedException ?: return
        showLoadConfigFailedDialog.value = false

        viewModelScope.launch {
            // 更新进度状态
            loadState.value = LoadState.Loading
            progress.value = 0

            // Unlike retryLoadShopConfigWithNavigation, this passes useCache = true to
            // the loader.
            val result = ShopUtil.loadShopConfigWithRetry(
                shopRepository = e.shopRepository,
                userRepository = e.userRepository,
                crmRepository = e.crmRepository,
                tableRepository = e.tableRepository,
                dishRepository = e.dishRepository,
                cloudPrinterRepository = e.cloudPrinterRepository,
                printerRepository = e.printerRepository,
                inventoryRepository = e.inventoryRepository,
                shopId = e.shopId,
                supplierId = e.supplierId,
                useCache = true,
                onProgress = e.onProgress
            )

            result.onSuccess {
                // 更新进度到100%完成
                loadState.value = LoadState.Completed
                progress.value = 100

                // 如果已注册回调，调用它；否则同步考勤状态并发送登录成功事件
                onConfigSuccessCallback?.let {
                    clearConfigSuccessCallback()
                    it(true)
                    ToastUtil.showSuccess(R.string.login_settings_updated)
                } ?: run {
                    syncAttendanceStatus()
                    emitLoginSuccessEvent()
                }
            }.onFailure {
                loadState.value = LoadState.NoLoading
                progress.value = 0

                // The callback gets false and is dropped, so a later retry won't call it again;
                // unlike the other retry, the dialog isn't shown again.
                onConfigSuccessCallback?.let {
                    clearConfigSuccessCallback()
                    it(false)
                }
                ToastUtil.showFailureIcon(R.string.common_fail)
            }
        }
    }

    /**
     * 显示加载配置失败弹窗（不注册成功回调）
     */
    fun setLoadConfigFailedState(exception: LoadConfigFailedWithRetryOptionException) {
        // Clears any callback left by an earlier reload, so a retry after this failure finishes
        // the login flow instead.
        onConfigSuccessCallback = null
        showLoadConfigFailed(exception)
    }

    /**
     * 显示加载配置失败弹窗
     * @param shouldNavigateToMainAfterReload 重试成功后是否通知主界面重新加载配置
     */
    private fun setLoadConfigFailedState(
        exception: LoadConfigFailedWithRetryOptionException,
        shouldNavigateToMainAfterReload: Boolean
    ) {
        // Success with the flag set asks the main screen to reload its config; failure or a false
        // flag does nothing.
        this.onConfigSuccessCallback = { success ->
            if (success && shouldNavigateToMainAfterReload) {
                viewModelScope.launch {
                    AppEventHub.eventFlow.emitLogged(EventModel("main_event_reload_config"))
                }
            }
        }
        showLoadConfigFailed(exception)
    }

    /**
     * 上报登录相关事件（仅在启用考勤或已确认设置时）
     */
    private suspend fun sendLoginEvent(event: String) {
        // Events are dropped unless attendance is enabled or an auto login is waiting for its PIN
        // step.
        if (!AttendanceStateStore.isEnabled.value && !hasEnsuredSettings) return
        PinLoginEventTracker.trackLoginFailure(event)
    }

    fun setDefaultApiHosts() {
        apiHosts.value = ApiHosts.Default
    }

    /**
     * 加载缓存的账号，若有保存的密码则自动登录
     */
    fun loadSavedAccount() {
        viewModelScope.launch {
            userName.value = userRepository.getLastLoginAccount()
            val savedPassword = userRepository.getLastLoginPassword()
            // A saved password means auto login: isAppLoginRequired makes onLoginSuccess stop at
            // the PIN step instead of emitting login success.
            if (savedPassword.isNotEmpty()) {
                isAppLoginRequired.value = true
                password.value = savedPassword
                performAccountLogin()
            }
        }
    }

    /**
     * 加载 PIN 登录支持状态
     */
    fun loadPinLoginEnableData() {
        // Two independent coroutines: this one sets attendance state from the cached shop info and
        // then refreshes it remotely; the one below loads the custom text.
        viewModelScope.launch {
            savedAccount.value = shopRepository.getPinLoginShopInfo()
            attendanceSetupEnabled.value = savedAccount.value?.enable.orFalse()
            AttendanceStateStore.isEnabled.value = attendanceSetupEnabled.value
            ResumeGate.isEnabled.value = attendanceSetupEnabled.value

            val savedShopId = savedAccount.value?.shopId
            // With no cached shop id there is nothing to refresh, so the cached flags stay as they
            // are.
            if (savedShopId == null || savedShopId.isBlank()) return@launch
            // 从远程刷新 PIN 登录支持状态
            val loginShopId = ShopUtil.getLoginShopId(shopRepository)
            val pin = ShopUtil.loadPinLoginSupport(loginShopId, shopRepository)
            // A null remote answer keeps the cached flags; otherwise PIN support becomes the
            // attendance setting and also picks the login method.
            if (pin != null) {
                updateAttendanceSetupEnabled(pin.is_support.orFalse())
                updateLoginMethod()
            }
        }

        // 获取自定义文本配置
        viewModelScope.launch {
            val settings = ShopUtil.loadOrgSetting(shopRepository, true)
            if (settings != null) {
                // A null custom_text shows as an empty string; when the settings themselves are
                // null, the previous text is kept.
                customText.value = settings.custom_text ?: ""
            }
        }
    }

    /**
     * 添加 PIN 码
     */
    fun addPinCode(code: String) {
        // Digits beyond the fourth are ignored; the fourth digit starts the login right away, with
        // no separate confirm step.
        if (pinCodes.size < 4) {
            pinCodes.add(code)
            if (pinCodes.size == 4) {
                needPasteAccountLogin.value = true
                performPinLogin()
            }
        }
    }

    /**
     * Error state zeroes progress and clears isAppLoginRequired, so the next successful account
     * login emits success directly; a null message shows an empty toast.
     */
    private fun setLoadState(error: Throwable) {
        loadState.value = LoadState.Error
        progress.value = 0
        isAppLoginRequired.value = false
        viewModelScope.launch {
            ToastUtil.showPlainToast(error.message.orEmpty())
        }
    }

    /**
     * 根据登录结果更新状态并加载店铺配置
     */
    suspend fun onLoginSuccess(user: UserInfo?, isSwitchPin: Boolean = false) {
        // A null user also fails the check, which is why the forced unwrap below can't throw.
        if (!checkPermission(user)) {
            noPermission.value = true
            loadState.value = LoadState.Completed
            sendLoginEvent("user_no_permission")
            return
        }
        val info = user!!

        // When switching via PIN, the previous session's sockets and login are dropped before the
        // new user is saved.
        if (isSwitchPin) {
            WebSocketHub.get().disconnectAll()
            loginService.logout(true)
        }
        LoginHelper.saveUserInfo(context, info)
        shopRepository.resetSocket()

        var country = info.user.country
        // Null or empty country becomes null, is logged, and falls back to "US" before being
        // stored.
        if (!country?.isNotEmpty().orFalse()) country = null
        if (country == null) {
            ErrorReporter.log(
                "Exception",
                mapOf(
                    "fun" to "loginSuccess",
                    "country" to info.user.country,
                    "stackTrace" to ErrorReporter.stackTrace()
                )
            )
            country = "US"
        }
        CountryCodeProvider.setCountryCode(country)

        // Account login stores the shop so a later PIN login can send its shopId; the PIN branch
        // instead resets the operator and finishes without loading shop config again.
        if (!isSwitchPin) {
            val item = PinLoginShopInfoModel(
                shopId = info.user.shopId,
                shopName = info.user.shopName,
                enable = info.shop_support_pin_code_login.orFalse()
            )
            // 保存店铺信息（shopId + shopName）
            shopRepository.savePinLoginShopInfo(item)
        } else {
            userRepository.saveLoginPasswordExpiration()

            loadState.value = LoadState.Completed
            syncAttendanceStatus()

            // First PIN login after an auto login: clears the flag, hides the PIN pad unless the
            // user is on break, and emits login success.
            if (hasEnsuredSettings) {
                hasEnsuredSettings = false
                if (getRequireProcessUserId() == null) {
                    updateUseCasePinLogin(false)
                }
                emitLoginSuccessEvent()
                return
            }

            // Any later PIN switch asks the main screen to reload config, hands an on-break user
            // to SessionManager and reports the login.
            viewModelScope.launch {
                AppEventHub.eventFlow.emitLogged(EventModel("main_event_reload_config"))
            }
            val userId = getRequireProcessUserId()
            if (userId != null) {
                SessionManager.handleBreakUser(userId)
            }
            PinLoginEventTracker.trackLoginSuccess()
            return
        }

        ShopUtil.updatePinLoginSupport(info.shop_support_pin_code_login.orFalse())
        // The account login request itself covers 0 to 25; the config load maps onto the remaining
        // 25 to 100.
        progress.value = 25
        val result = ShopUtil.loadShopConfigWithRetry(
            shopRepository = shopRepository,
            userRepository = userRepository,
            crmRepository = crmRepository,
            tableRepository = tableRepository,
            dishRepository = dishRepository,
            cloudPrinterRepository = cloudPrinterRepository,
            printerRepository = printerRepository,
            inventoryRepository = inventoryRepository,
            shopId = info.user.shopId ?: "",
            supplierId = info.user.supplierId ?: "",
            onProgress = { i, total ->
                progress.value = i * 75 / total + 25
            })

        result.onSuccess {
            progress.value = 100
            loadState.value = LoadState.Completed
            // A normal account login finishes here; an auto login instead reloads the cached shop
            // info and shows the PIN pad, and the flow ends in the PIN branch above.
            if (!isAppLoginRequired.value) {
                syncAttendanceStatus()
                emitLoginSuccessEvent()
            } else {
                // 需要再次通过 PIN 登录
                isAppLoginRequired.value = false
                hasEnsuredSettings = true
                savedAccount.value = shopRepository.getPinLoginShopInfo()
                attendanceSetupEnabled.value = savedAccount.value?.enable.orFalse()
                AttendanceStateStore.isEnabled.value = attendanceSetupEnabled.value
                loadState.value = LoadState.Completed
                updateUseCasePinLogin(true)
            }
        }.onFailure {
            // Progress is left at 30; retry-option failures open the dialog with no callback, so a
            // retry completes the login flow, and other errors go to the error state.
            progress.value = 30
            if (it is LoadConfigFailedWithRetryOptionException) {
                setLoadConfigFailedState(it)
            } else {
                setLoadState(it)
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        viewModelScope.launch {
            lastLoginAccount.value = shopRepository.getShopLogoLocal()
        }
    }

    /**
     * 执行账号登录
     */
    fun performAccountLogin() {
        // 验证输入
        if (isAccountInputInvalid()) return

        viewModelScope.launch {
            loadState.value = LoadState.Loading
            progress.value = 0

            NetworkManager.log("account_login_start")
            // The request runs as a Deferred so the sibling coroutine can watch isActive and move
            // the bar while it is in flight.
            val loginDeferred = async {
                repository.login(userName.value, password.value, "tablet")
            }
            launch {
                // 登录请求进行中时推进进度
                while (loginDeferred.isActive) {
                    // Adds 1 every 100 ms and stops at 24, so the bar reaches 24 after about 2.4
                    // seconds and waits there for the reply.
                    if (progress.value < 24) {
                        progress.value = progress.value + 1
                    }
                    delay(100)
                }
            }
            val result = loginDeferred.await()
            result.onSuccess { userInfo ->
                if (userInfo != null) {
                    // Cached data from a previous session is cleared before the new user's name is
                    // saved.
                    DataCacheUtil.clear()
                    // 保存用户名
                    userRepository.saveLastLoginAccount(userName.value)
                    // The password is kept as PIN credentials only when the shop supports PIN
                    // login.
                    if (userInfo.shop_support_pin_code_login.orFalse()) {
                        userRepository.saveLastLoginPassword(password.value)
                    }
                    onLoginSuccess(userInfo)
                    ErrorReporter.log(
                        "Login",
                        "login with account " + userInfo.user.nickname,
                        upload = true
                    )
                }
            }.onFailure {
                setLoadState(it)
            }
        }
    }

    /**
     * 验证账号登录输入，有空项时返回 true
     */
    private fun isAccountInputInvalid(): Boolean {
        // Both fields are always checked, so each error flag is refreshed; the result is true when
        // either field is empty.
        var hasError: Boolean
        if (userName.value.isEmpty()) {
            userNameError.value = true
            hasError = true
        } else {
            userNameError.value = false
            hasError = false
        }
        if (password.value.isEmpty()) {
            passwordError.value = true
            return true
        }
        passwordError.value = false
        return hasError
    }

    /**
     * 执行 PIN 登录
     */
    fun performPinLogin() {
        viewModelScope.launch {
            NetworkManager.log("pin_login_start")
            // Token refresh stays on only for this request and its handling; finally turns it off
            // again even on failure or cancellation.
            TokenManager.enableRefresh()
            try {
                val result = repository.loginByPin(
                    pinCodes.joinToString(separator = ""), savedAccount.value?.shopId ?: "", "tablet"
                )
                result.onSuccess { userInfo ->
                    onLoginSuccess(userInfo, true)
                    pinCodes.clear()
                    needPasteAccountLogin.value = false
                }.onFailure {
                    setLoadState(it)
                    pinCodes.clear()
                    needPasteAccountLogin.value = false
                }
            } finally {
                TokenManager.disableRefresh()
            }
        }
    }

    /**
     * 退出当前登录并切换到账号登录
     */
    fun switchToAccountLogin() {
        viewModelScope.launch {
            // Clears stored credentials before dropping sockets and logging out, then hands off to
            // LogoutHandler.
            userRepository.removeLastLoginPassword()
            isAppLoginRequired.value = false
            WebSocketHub.get().disconnectAll()
            loginService.logout()
            LogoutHandler.handle(true)
        }
    }

    /**
     * 当前用户处于休息状态时返回其 userId
     */
    fun getRequireProcessUserId(): String? {
        // Returns null when there is no current user or no status; only an on-break status yields
        // the id.
        val userId = AttendanceStateStore.currentUser.value?.userId ?: return null
        val status = AttendanceStateStore.currentStatus.value
        if (status != null && status.isOnBreak()) {
            return userId
        }
        return null
    }

    /**
     * 删除 PIN 码
     */
    fun deletePinCode() {
        if (pinCodes.isNotEmpty()) {
            // removeLast is used on API level 35 and above, and removeAt(lastIndex) elsewhere;
            // both drop the last digit, and an empty list is left as is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                pinCodes.removeLast()
            } else {
                pinCodes.removeAt(pinCodes.lastIndex)
            }
        }
    }

    /**
     * 刷新当前用户的考勤状态
     */
    private suspend fun syncAttendanceStatus() {
        // Cleared first, so getRequireProcessUserId returns null whenever attendance is inactive
        // or there is no current user.
        AttendanceStateStore.currentStatus.value = null
        if (!AttendanceStateStore.isEntryEnabled()) return
        val user = AttendanceStateStore.currentUser.value ?: return
        val loginShopId = ShopUtil.getLoginShopId(shopRepository)
        val supplierId = ShopUtil.getSupplierId(shopRepository)
        changeScheduleRepository.refreshAttendanceStatus(loginShopId, supplierId, user.userId)
    }

    private fun updateLoginMethod() {
        if (attendanceSetupEnabled.value) {
            loginMethod.value = "login_method_pin"
        } else {
            loginMethod.value = "login_method_account"
        }
    }

    /**
     * 重新加载店铺配置（用于更新设置）
     * @param navigateFlag 成功后是否通知主界面重新加载配置
     */
    fun reloadShopConfig(navigateFlag: Boolean) {
        // Cancels the previous reload so two loads never write progress at the same time.
        reloadShopConfigJob?.cancel()
        reloadShopConfigJob = viewModelScope.launch {
            val savedShopId = ShopUtil.getLoginShopId(shopRepository)
            val savedSupplierId = ShopUtil.getSupplierId(shopRepository)

            // 缓存的 ID 缺失时提示重新登录
            if (savedShopId.isEmpty() || savedSupplierId.isEmpty()) {
                ToastUtil.showFailureIcon(R.string.login_shop_id_lost_relogin)
                return@launch
            }

            loadState.value = LoadState.Loading
            progress.value = 0

            val result = ShopUtil.loadShopConfigWithRetry(
                shopRepository = shopRepository,
                userRepository = userRepository,
                crmRepository = crmRepository,
                tableRepository = tableRepository,
                dishRepository = dishRepository,
                cloudPrinterRepository = cloudPrinterRepository,
                printerRepository = printerRepository,
                inventoryRepository = inventoryRepository,
                shopId = savedShopId,
                supplierId = savedSupplierId,
                onProgress = { i, total ->
                    progress.value = i * 100 / total
                })

            result.onSuccess {
                // 更新进度到完成
                loadState.value = LoadState.Completed
                progress.value = 100

                ToastUtil.showSuccess(R.string.login_settings_updated)
                if (navigateFlag) {
                    AppEventHub.eventFlow.emitLogged(EventModel("main_event_reload_config"))
                }
            }.onFailure {
                loadState.value = LoadState.NoLoading
                progress.value = 0

                if (it is LoadConfigFailedWithRetryOptionException) {
                    // Retry-option failures register a callback carrying navigateFlag, so a
                    // successful retry shows the settings toast and emits the reload event only
                    // when the flag was set.
                    setLoadConfigFailedState(it, navigateFlag)
                } else {
                    ToastUtil.showFailureIcon(R.string.common_fail)
                }
            }
        }
    }

    /**
     * 重试加载店铺配置，失败时重新显示失败弹窗
     */
    fun retryLoadShopConfigWithNavigation() {
        // Same as retryLoadShopConfig except useCache is false and a repeat failure
        // shows the dialog again.
        val e = loadConfigFailedException ?: return
        showLoadConfigFailedDialog.value = false

        viewModelScope.launch {
            // 更新进度状态
            loadState.value = LoadState.Loading
            progress.value = 0

            val result = ShopUtil.loadShopConfigWithRetry(
                shopRepository = e.shopRepository,
                userRepository = e.userRepository,
                crmRepository = e.crmRepository,
                tableRepository = e.tableRepository,
                dishRepository = e.dishRepository,
                cloudPrinterRepository = e.cloudPrinterRepository,
                printerRepository = e.printerRepository,
                inventoryRepository = e.inventoryRepository,
                shopId = e.shopId,
                supplierId = e.supplierId,
                useCache = false,
                onProgress = e.onProgress
            )

            result.onSuccess {
                // 更新进度到100%完成
                loadState.value = LoadState.Completed
                progress.value = 100

                // 如果已注册回调，调用它；否则同步考勤状态并发送登录成功事件
                onConfigSuccessCallback?.let {
                    clearConfigSuccessCallback()
                    it(true)
                    ToastUtil.showSuccess(R.string.login_settings_updated)
                } ?: run {
                    syncAttendanceStatus()
                    emitLoginSuccessEvent()
                }
            }.onFailure {
                // 仍失败：再次显示对话框并更新 API 端点
                val exception = it as? LoadConfigFailedWithRetryOptionException
                // A new retry-option failure updates the endpoints and cache flag; any other error
                // shows the previous failure again.
                showLoadConfigFailed(exception ?: e)
            }
        }
    }

    /**
     * Sliding window: with the defaults, taps at 0, 200, 400, 600 and 800 ms make five within 1000
     * ms, which fires the action on the IO dispatcher and clears the record so the next burst
     * starts from zero.
     */
    fun setMultiClickListener(clickTimes: Int = 5, interval: Long = 1000L, action: () -> Unit) {
        val now = System.currentTimeMillis()
        // 添加点击时间
        multiClickTimes.add(now)
        // 清理在时间窗口外的点击记录
        multiClickTimes.removeAll { it < now - interval }

        // 检查是否达到触发条件
        if (multiClickTimes.size >= clickTimes) {
            multiClickTimes.clear()
            viewModelScope.launch(Dispatchers.IO) {
                action()
            }
        }
    }

    /**
     * 检查用户权限
     */
    fun checkPermission(info: UserInfo?): Boolean {
        // A null user, user or permission list gives false; true only when some entry equals
        // "login".
        return info?.user?.permissions?.any { it == "login" } ?: false
    }
}
