/*
 * Shows a confirm/cancel prompt asking whether to refresh the QR code, visible while the view
 * model's isRetryVisible flag is true. Back press and outside taps do not close it. Confirm hides
 * the prompt, calls createOnlineOrder with qrCodeContent, and restarts the view model's
 * qrAnimation from 0 to 1 over 90 seconds. Cancel hides the prompt and finishes the hosting
 * activity.
 */
package app.checkout.dialog

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.ui.base.BaseActivity
import kotlinx.coroutines.launch
import ui.common.commonDialog

@Composable
fun RefreshQRDialog() {
    // viewModel() returns the instance scoped to the current owner, so composables under the same
    // owner read and write the same isRetryVisible and qrAnimation.
    val viewModel: OnlinePayViewModel = viewModel()
    val context = LocalContext.current
    // This scope is tied to composition, so the animation coroutine is cancelled if this
    // composable leaves composition.
    val scope = rememberCoroutineScope()
    // apply lets the callbacks below use isRetryVisible, qrCodeContent, qrAnimation and
    // createOnlineOrder without qualification.
    viewModel.apply {
        commonDialog(
            visible = isRetryVisible.value,
            message = stringResource(R.string.pay_refresh_qr_code),
            cancelText = stringResource(R.string.pay_dialog_cancel),
            confirmText = stringResource(R.string.pay_dialog_confirm),
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            ),
            onConfirm = {
                isRetryVisible.value = false
                createOnlineOrder(qrCodeContent, context = context)
                scope.launch {
                    // Snapping to 0 first makes the restart begin from the start even if a
                    // previous run stopped midway or already reached 1.
                    qrAnimation.snapTo(0f)
                    // Linear easing over 90000 ms advances the value by about 0.011 per second;
                    // for example, it reaches 0.5 after 45 s.
                    qrAnimation.animateTo(
                        targetValue = 1f,
                        animationSpec = tween(
                            durationMillis = 90000,
                            easing = LinearEasing
                        )
                    )
                }
            },
            onCancel = {
                isRetryVisible.value = false
                finishActivity(context as BaseActivity)
            },
            onDismissRequest = {
                isRetryVisible.value = false
            }
        )
    }
}
