/*
 * Restores two cached log filters and applies them to ErrorReporter, then listens to ConfigStore
 * events to decide where the splash screen leads. The first coroutine reruns its block each time
 * the lifecycle reaches CREATED. Each run reads one key per filter from CacheStore and parses it
 * as a LogFilter with GsonUtils. The second coroutine collects events: "success" runs
 * routeFromSplash, which checks the view model and LoginService before opening login or finishing,
 * and "failure" shows a toast. Parsing and routing failures are reported rather than thrown, so
 * the screen keeps running.
 */
package com.fensaren.calrilio.splash

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_common.model.EventModel
import com.fensaren.calrilio.R
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.log.LogFilter
import config.ConfigStore
import debug.DebugFlags
import dagger.hilt.android.AndroidEntryPoint
import delays.Delays
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch
import login.LoginService
import reporting.ErrorReporter
import router.AppRouter
import app.common.util.ToastUtil

@SuppressLint("CustomSplashScreen")
@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {
  @Inject lateinit var loginService: LoginService
  private val viewModel by viewModels<SplashViewModel>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    lifecycleScope.launch {
      repeatOnLifecycle(Lifecycle.State.CREATED) {
        // Restore both cached log filters, falling back to empty defaults
        val application = Utils.getApp()
        val key = DebugFlags.primaryFilterKey()
        // Starts as the default, so when StringUtils.isEmpty(json) is true or parsing throws, the default is
        // what gets applied.
        var filter: LogFilter? = LogFilter(0, 0, ArrayList())
        val json = CacheStore.getString(application, key, "", false)
        if (StringUtils.isEmpty(json)) {
          // CacheStore.reportEmpty is called only when the store actually holds an entry for this
          // key.
          if (CacheStore.hasEntry(application, key)) {
            CacheStore.reportEmpty(key, "getModel")
          }
        } else {
          try {
            filter = GsonUtils.fromJson(json, LogFilter::class.java)
          } catch (e: Exception) {
            // Parse errors are reported only when CacheStore.shouldReport allows it for this key;
            // either way the default filter stays in place.
            if (CacheStore.shouldReport(key)) {
              ErrorReporter.report(
                event = "Exception",
                data =
                  mapOf(
                    "func" to "getModel",
                    "key" to key,
                    "errName" to e.javaClass.simpleName,
                    "errMsg" to e.message,
                    "stackTrace" to ErrorReporter.stackTrace()
                  )
              )
            }
          }
        }
        // GsonUtils.fromJson can return null, for example for the JSON text null, so the elvis
        // keeps the applied filter non-null.
        ErrorReporter.applyPrimaryFilter(filter ?: LogFilter(0, 0, ArrayList()))
        val secondaryApplication = Utils.getApp()
        // Same steps for the secondary key; the two reads are independent, so a failure in one
        // does not affect the other.
        val secondaryKey = DebugFlags.secondaryFilterKey()
        var secondaryFilter: LogFilter? = LogFilter(0, 0, ArrayList())
        val secondaryJson = CacheStore.getString(secondaryApplication, secondaryKey, "", false)
        if (StringUtils.isEmpty(secondaryJson)) {
          if (CacheStore.hasEntry(secondaryApplication, secondaryKey)) {
            CacheStore.reportEmpty(secondaryKey, "getModel")
          }
        } else {
          try {
            secondaryFilter = GsonUtils.fromJson(secondaryJson, LogFilter::class.java)
          } catch (e: Exception) {
            if (CacheStore.shouldReport(secondaryKey)) {
              ErrorReporter.report(
                event = "Exception",
                data =
                  mapOf(
                    "func" to "getModel",
                    "key" to secondaryKey,
                    "errName" to e.javaClass.simpleName,
                    "errMsg" to e.message,
                    "stackTrace" to ErrorReporter.stackTrace()
                  )
              )
            }
          }
        }
        ErrorReporter.applySecondaryFilter(secondaryFilter ?: LogFilter(0, 0, ArrayList()))
      }
    }
    lifecycleScope.launch {
      ConfigStore.events().collect { value: Any? ->
        if (DebugFlags.isEnabled()) {
          // Debug-only trace: an EventModel logs its event, with null shown as an empty string,
          // and any other value logs its toString.
          val eventKey: Any = if (value is EventModel) value.event ?: "" else value.toString()
          ErrorReporter.report(event = "DEBUG.collected", data = "<-- collected $eventKey in " + ErrorReporter.stackTrace(), isDebug = true)
        }
        try {
          // Values other than these two strings are ignored; routeFromSplash suspends inside
          // collect, so later events wait until it returns.
          when (value) {
            "success" -> routeFromSplash()
            "failure" -> ToastUtil.showPlainRes(R.string.common_fail)
          }
        } catch (e: Exception) {
          // A CancellationException with no cause, or whose cause is also a CancellationException,
          // counts as Cancellation; everything else, including a cancellation wrapping another
          // cause, counts as Exception. The report is marked suppressed and collection continues.
          val category = if (e is CancellationException && (e.cause == null || e.cause is CancellationException)) {
            "Cancellation"
          } else {
            "Exception"
          }
          ErrorReporter.report(
            category,
            data = kotlin.collections.mapOf(
              "func" to "collectWithLifecycle",
              "exception" to e.javaClass.simpleName,
              "msg" to (e.message ?: "null"),
              "data1" to (value?.let { it::class.java.simpleName } ?: "null"),
              "data2" to if (value is EventModel) value.event else value.toString(),
              "stackTrace" to ErrorReporter.stackTrace()
            ),
            isDebug = false,
            upload = true
          )
        }
      }
    }
  }

  private suspend fun routeFromSplash() {
    // A shop set up for PIN login opens the login screen (its PIN pad) without consulting
    // LoginService.
    if (viewModel.isSupportPinLogin()) {
      AppRouter.openLogin()
      finish()
      return
    }
    val isLoggedIn =
      try {
        loginService.isLoggedIn()
      } catch (cancellation: CancellationException) {
        throw cancellation
      } catch (error: Exception) {
        ErrorReporter.report(
          event = "RuntimeRecovery",
          data =
            mapOf(
              "phase" to "splash_read_failed",
              "errorType" to error.javaClass.simpleName
            )
        )
        // On a failed read only the error type is reported, the login screen opens and the
        // activity finishes after Delays.awaitTransition.
        AppRouter.openLogin()
        Delays.awaitTransition()
        finish()
        return
      }
    if (isLoggedIn) {
      // When logged in, the view model restores the region and timezone, the main screen opens and
      // finish waits for Delays.awaitTransition, whereas the login path finishes immediately.
      viewModel.updateInfo()
      AppRouter.navigateToHome(source = "splash")
      Delays.awaitTransition()
      finish()
    } else {
      AppRouter.openLogin()
      finish()
    }
  }
}
