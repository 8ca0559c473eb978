/*
 * Renders the workbench's bottom bar: a logo-and-version row on the left, a flexible empty gap,
 * and an accept-status button on the right whose action depends on the shop settings loading flag.
 * Two hidden multi-tap gestures are built on remembered counters. Rapid taps on the logo row
 * toggle PrinterLog logging, and rapid taps on the empty gap toggle the auto print local trigger.
 * Both gestures share one last-tap timestamp, so a pause of more than five seconds after a tap on
 * either area resets the counter of whichever area is tapped next.
 */
package app.payment.terminal

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.format.AppConfig
import app.log.MBLogUtils
import app.eventflow.ToastState
import app.printer.tag2.PrinterLog
import app.router.RouterMainNavigation
import app.settings.ShopSettingsState
import app.analytics.PinLoginEventTracker
import theme.AppColors2
import theme.AppTypography
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.calrilio.main.ui.view.borderColor
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import tablet.hoxxes.ps.R

@Composable
fun WorkBenchBottomAreaView() {
    val workBenchViewModel = viewModel<V2WorkBenchViewModel>()
    // Coroutines launched from this scope are tied to this composable and are cancelled when it
    // leaves composition.
    val scope = rememberCoroutineScope()
    //上传log 操作
    val clickUploadLogCount = remember { mutableStateOf(0) }
    //连续点击是否间断（两个隐藏入口共用）
    val clickUploadLogTime = remember { mutableStateOf(System.currentTimeMillis()) }
    //切换 auto print local trigger  操作
    val autoPrintLocalTriggerCount = remember { mutableStateOf(0) }

    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement
            .Start,
    ) {
        Row(
            modifier = Modifier
                .height(32.dp)
                .clickableNoIndication {
                    // Measures the gap since the previous tap on either hidden area. The timestamp
                    // starts at first composition, so the first tap's gap is measured from then.
                    val t = System.currentTimeMillis() - clickUploadLogTime.value
                    if (t > 5 * 1000) {
                        clickUploadLogCount.value = 0
                    }
                    clickUploadLogTime.value = System.currentTimeMillis()
                    // The count is checked before it is raised. Taps one to three bring it to 3,
                    // so the fourth tap in a row, each within five seconds of the last, fires the
                    // toggle and resets the count to 0.
                    if (clickUploadLogCount.value >= 3) {
                        MBLogUtils.logDates(TimeUtils.getNowString())
                        clickUploadLogCount.value = 0
                        scope.launch {
                            // toggleLog finishes before the toast reads isLogOpen, so the toast
                            // reports the state after the toggle.
                            PrinterLog.toggleLog()
                            ToastUtils.showLong("Upload log success! log status: ${if (PrinterLog.isLogOpen()) "Open" else "Close"} log")
                        }
                    } else {
                        clickUploadLogCount.value++
                    }
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Image(
                painter = painterResource(R.drawable.home_workbench_logo),
                contentDescription = null,
            )
            Text(
                text = stringResource(id = R.string.app_version) + " 4.2.0",
                style = AppTypography.versionTextStyle().copy(color = borderColor)
            )
            // The build-info line appears only in dev builds. Tapping it writes the current time
            // through logDates and leaves the hidden counters untouched.
            if (AppConfig.isDevBuild()) {
                //Test Buildi 环境
                Text(
                    text = "2025-06-20 00:05" + (if ("release_pad_4.2.0" != "null") "  release_pad_4.2.0" else "") + (if ("169" != "null") "  169" else ""),
                    modifier = Modifier
                        .clickableNoIndication {
                            MBLogUtils.logDates(TimeUtils.getNowString())
                        },
                    style = AppTypography.devTextStyle().copy(color = AppColors2.devTextColor())
                )
            }

        }


        // weight(1f) makes the spacer take all the width left between the logo row and the accept
        // view, so the empty gap becomes the second hidden tap target.
        Spacer(
            modifier = Modifier
                .weight(1f)
                .clickableNoIndication {
                    val t = System.currentTimeMillis() - clickUploadLogTime.value
                    if (t > 5 * 1000) {
                        autoPrintLocalTriggerCount.value = 0
                    }
                    clickUploadLogTime.value = System.currentTimeMillis()
                    // Uses the same pattern with a higher threshold: taps one to six raise the
                    // count to 6, and the seventh consecutive tap toggles the trigger.
                    if (autoPrintLocalTriggerCount.value >= 6) {
                        autoPrintLocalTriggerCount.value = 0
                        scope.launch {
                            // The returned boolean is the new trigger state. It feeds both the
                            // toast and the logged event, together with the shop name and a local
                            // timestamp.
                            var res = PrinterLog.toggleAutoPrintLocalTrigger()
                            ToastUtils.showLong("auto print local trigger status: ${if (res) "Open" else "Close"}")
                            MBLogUtils.writeEvent(
                                "switch auto print local trigger", params = mapOf(
                                    "autoPrintLocalTrigger" to res,
                                    "shop_name" to workBenchViewModel.shopName,
                                    "time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().time)
                                )
                            )
                        }
                    } else {
                        autoPrintLocalTriggerCount.value++
                    }
                }
        )
        // Reads the flag's current value during composition, and the button and its action are
        // chosen from that value.
        if (ShopSettingsState.loadingFlow.value) {
            // When the flag is set, accepting navigates to main, announces the "home" page change,
            // and records that the login was shown, in that order inside one coroutine.
            ToAcceptStatusView(onAccept = {
                scope.launch {
                    RouterMainNavigation.navigateToMain()
                    ToastState.sendPageChangeEvent("home")
                    PinLoginEventTracker.trackLoginShown()
                }
            }, tips = R.string.login_with_switch_account)
        } else {
            // Here no tips argument is passed, and accepting only sets quickSwitchVisible to true,
            // which per the comment below shows the quick shop-switch dialog.
            ToAcceptStatusView(onAccept = {
                // 点击后显示快速切换门店弹窗
                workBenchViewModel.quickSwitchVisible.value = true
            })
        }
    }
}
