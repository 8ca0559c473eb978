/*
 * Hosts the Compose login screen and turns events from LoginViewModel into navigation, token
 * storage and toasts. onCreate registers the view model as a lifecycle observer, prepares its
 * state and sets the content, then starts collecting loginEventFlow in lifecycleScope. Each event
 * is matched by its string name. A failure while handling one event is reported, and collection
 * goes on. Back presses depend on the cached automatic batch settlement setting.
 */
package com.fensaren.module_login.ui

import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.login2.LoginComposables
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import app.print2.DataCacheUtil
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.R
import com.fensaren.project_common.net.TokenManager
import dagger.hilt.android.AndroidEntryPoint
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import reporting.ErrorReporter
import router.AppRouter
import session.SessionManager
import app.common.util.ToastUtil

/**
 * 登录页Activity
 */
@AndroidEntryPoint
@Route(path = "/module_login/login_page")
class LoginActivity : Hilt_LoginActivity() {

    /**
     * Resolved by the viewModels delegate, so the same instance survives configuration changes of
     * this activity.
     */
    val viewModel: LoginViewModel by viewModels()

    /**
     * The default back action runs only when the cached setting is missing or its enable flag is
     * not true. When enable is true, the press is swallowed. The check runs in a coroutine on
     * viewModelScope, so super.onBackPressed is called after the cache read, not within this call.
     */
    override fun onBackPressed() {
        viewModel.viewModelScope.launch {
            val autoBatchSettlementSetting = DataCacheUtil.getAutoBatchSettlementSetting()
            if (autoBatchSettlementSetting?.enable != true) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered first so the view model observes this activity's lifecycle from creation
        // onward.
        lifecycle.addObserver(viewModel)
        viewModel.resetShopConfigState()
        // With false, the window lays content out edge to edge, behind the status and navigation
        // bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        viewModel.loadSavedAccount()
        setContent(content = LoginComposables.loginInsetsComposable)
        // Started after setContent. The collector lives in lifecycleScope, so it is cancelled when
        // the activity is destroyed.
        collectLoginEvent()
    }

    override fun configureStatusBar() {
        BarUtils.setStatusBarColor(this, Color.parseColor("#00000000"))
        BarUtils.setStatusBarLightMode(this, false)
    }

    /**
     * Events are handled one at a time in emission order, because collect runs the block for each
     * value before taking the next.
     */
    fun collectLoginEvent() {
        val loginEventFlow = viewModel.eventFlow
        lifecycleScope.launch {
            loginEventFlow.collect { value ->
                // 调试模式下记录收到的事件
                if (DebugFlags.isEnabled()) {
                    // Values that are not EventModel are logged by toString. An EventModel with a
                    // null event logs an empty name.
                    val event = if (value is EventModel) value.event ?: "" else value.toString()
                    ErrorReporter.report(
                        "DEBUG.collected",
                        "<-- collected $event in ${ErrorReporter.stackTrace()}",
                        isDebug = true
                    )
                }
                try {
                    // A value that is not an EventModel throws ClassCastException here, and the
                    // catch below reports it. A null value is skipped.
                    val model = value as EventModel?
                    if (model != null) {
                        // login_failed and any name not listed show the default error toast. An
                        // EventModel whose event is null also ends up in else.
                        when (model.event) {
                            "login_success" -> {
                                // Called before the token check, so it runs on both branches.
                                TokenManager.markTokenValid()
                                // The signed-in shop's delivery platforms start their work.
                                viewModel.initDeliveryService()
                                val accessToken = model.data as? String
                                // A blank or non-String payload goes straight to home. A non-blank
                                // one is the id of a user on break (LoginViewModel's
                                // getRequireProcessUserId), handed to SessionManager instead.
                                if (accessToken.isNullOrBlank()) {
                                    AppRouter.navigateToHome(source = "login")
                                } else {
                                    SessionManager.handleBreakUser(accessToken)
                                }
                            }

                            "event_login_open_shift" ->{
                                AppRouter.navigateToHome(source = "login")
                            }

                            "event_login_pin_will_logout1" -> {
                                ToastUtil.showPlainRes(R.string.pin_login_will_logout1)
                            }
                            "event_login_pin_will_logout2" -> {
                                ToastUtil.showPlainRes(R.string.pin_login_will_logout2)
                            }
                            "event_login_pin_auto_logout" -> {
                                ToastUtil.showPlainRes(R.string.pin_login_auto_logout)
                            }
                            "event_login_pin_code_invalid" -> {
                                ToastUtil.showPlainRes(R.string.pin_code_invalid)
                            }
                            "event_login_net_error" -> {
                                ToastUtil.showNetworkError()
                            }
                            "retrieve_store_info_failed" -> {
                                ToastUtil.showPlainRes(R.string.login_failed_to_retrieve_store_info)
                            }
                            "store_no_pos" -> {
                                ToastUtil.showPlainRes(R.string.login_store_no_pos)
                            }
                            "account_unavailable" -> {
                                ToastUtil.showPlainRes(R.string.login_account_unavailable)
                            }
                            "operation_too_frequent" -> {
                                ToastUtil.showPlainRes(R.string.login_operation_too_frequent)
                            }
                            "incorrect_account" -> {
                                ToastUtil.showPlainRes(R.string.login_incorrect_account_password)
                            }
                            "account_not_exist" -> {
                                ToastUtil.showPlainRes(R.string.login_error_account_not_exist_tips)
                            }
                            "user_no_permission" -> ToastUtil.showPlainRes(R.string.user_no_permission)
                            "login_failed" -> ToastUtil.showFailure()
                            else -> ToastUtil.showFailure()
                        }
                    }
                } catch (e: Exception) {
                    // 处理事件失败时上报异常信息
                    val isCancellation = e is CancellationException &&
                        (e.cause == null || e.cause is CancellationException)
                    // A CancellationException whose cause is null or is itself a
                    // CancellationException is tagged Cancellation, and anything else is tagged
                    // Exception. The report carries the value's class and event name and is
                    // uploaded.
                    ErrorReporter.report(
                        if (isCancellation) "Cancellation" else "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (value?.javaClass?.simpleName ?: "null"),
                            "data2" to (if (value is EventModel) value.event else value.toString()),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ),
                        isDebug = false,
                        upload = true
                    )
                }
            }
        }
    }

}
