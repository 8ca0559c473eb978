/*
 * Draws the right-hand pane of the online payment screen from state held on OnlinePayViewModel.
 * The value of payStatusCode picks what the centred column shows below the title and price: 0
 * shows the channel list, 1 a QR code and 2 the cashier scan view. Any value above zero also shows
 * a back control and the selected channel's logo at the top left. The back control resets the
 * status to 0 and snaps qrAnimation back to 0. The exit button finishes the activity at status 0
 * or below, and otherwise only sets isLoading.
 */
package app.checkout.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.ui.base.BaseActivity
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography
import ui.common.ActionButton
import app.common.util.PriceFormatter
import kotlinx.coroutines.launch

/**
 * Being a RowScope extension, this can only be called inside a Row, which is what makes
 * Modifier.weight available.
 */
@Composable
fun RowScope.OnlinePayRightView() {
    val model = viewModel<OnlinePayViewModel>()
    // The hosting context must be a BaseActivity; any other context makes this cast throw
    // ClassCastException.
    val activity = LocalContext.current as BaseActivity
    val coroutineScope = rememberCoroutineScope()

    // With weight(1f), the pane takes the Row width left after unweighted siblings, shared with
    // any other weighted children.
    Box(modifier = Modifier.weight(1f)) {
        if (model.payStatusCode > 0) {
            Row(
                modifier = Modifier
                    .padding(start = 24.dp, top = 55.dp)
                    .align(Alignment.TopStart),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back Icon
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(AppColors.primary, CircleShape)
                        .clickableNoIndication {
                            // Setting the status to 0 puts the channel list back in the centre
                            // column.
                            model.payStatusCode = 0
                            // snapTo is a suspend call, so it runs in the composition-scoped
                            // coroutine; it jumps straight to 0 without animating.
                            coroutineScope.launch {
                                model.qrAnimation.snapTo(0f)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    androidx.compose.foundation.Image(
                        painter = painterResource(R.drawable.ic_return),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp)
                    )
                }

                // A missing channel or logo becomes an empty string; a blank logo skips the suffix
                // and goes to the painter unchanged. For example, "a.png" becomes
                // "a.png?x-oss-process=style/type_5".
                val logo = model.selectedChannel?.logo ?: ""
                val processedLogo = if (logo.isNotBlank()) {
                    val url = "$logo?x-oss-process=style/type_5"
                    LogUtils.i(url)
                    url
                } else logo

                val painter = rememberAsyncImagePainter(
                    model = processedLogo,
                    filterQuality = FilterQuality.High
                )

                androidx.compose.foundation.Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .height(50.dp)
                        .width(125.dp),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // Exit Button
        if (model.payStatusCode != 2 || model.qrAnimation.value * 60 >= 30) {
            // This is hidden only while the status is 2 and qrAnimation.value * 60 is below 30,
            // that is, below 0.5. At 0.4, 24 < 30 hides it; at 0.5, 30 ≥ 30 shows it.
            Box(
                modifier = Modifier
                    .padding(top = 60.dp, end = 36.dp)
                    .align(Alignment.TopEnd),
                contentAlignment = Alignment.CenterEnd
            ) {
                ActionButton(
                    Modifier.sizeIn(minWidth = 153.dp),
                    Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    stringResource(R.string.common_exit),
                    onClick = {
                        if (model.payStatusCode > 0) {
                            // While any payment step is open, exiting only raises the loading flag
                            // and does not close the activity.
                            model.isLoading.value = true
                        } else {
                            model.finishActivity(activity)
                        }
                    }
                )
            }
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only the exact string "merchantQRCode" picks the customer-scan title; any other
            // payType, including an empty one, gets the cashier-scan title.
            val title = if (model.payType == "merchantQRCode")
                stringResource(R.string.pay_customer_qr_scan)
            else
                stringResource(R.string.pay_cashier_qr_scan)

            Text(text = title, style = AppTypography.title, color = AppColors.primary)
            Text(
                text = PriceFormatter.formatWithCurrency(model.price),
                modifier = Modifier.padding(top = 24.dp),
                style = AppTypography.body,
                color = AppColors.textSecondary
            )

            // The when has no else branch, so a status below 0 or above 2 leaves only the title
            // and price in the column.
            when (model.payStatusCode) {
                0 -> PayChannelList()
                1 -> QRCodeView()
                2 -> CashierQRScanView()
            }

        }
    }
}
