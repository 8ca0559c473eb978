/*
 * Shows a modal checkout dialog that displays a payable amount and offers two choices for a bar
 * tab pre-authorization: capture it or void it. The dialog keeps no state of its own. Each button
 * and the close icon only call the callback the caller passed in, so the caller decides when the
 * dialog is shown and when it is removed.
 */
package checkout.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.SecondaryActionButton
import com.fensaren.module_checkout.R

/**
 * Neither button dismisses the dialog, so the caller must hide it in its capture or void handler.
 * onDismissRequest is used both for platform dismissal, such as a back press or an outside tap,
 * and for the close icon.
 */
@Composable
fun BarTabPreAuthCaptureSelectDialog(
    amount: Long,
    preAuthCaptureOnClick: () -> Unit,
    voidPreAuthOnClick: () -> Unit,
    onDismissRequest: () -> Unit
) = Dialog(
    onDismissRequest = onDismissRequest,
    properties = DialogProperties(usePlatformDefaultWidth = false)
) {
    // The fixed 400dp width takes effect only because usePlatformDefaultWidth is false; otherwise
    // the platform's default dialog width would apply instead.
    Box(
        modifier = Modifier
            .width(400.dp)
            .background(Color.White, AppShapes.dialogShape()),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(40.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.checkout_payable),
                style = AppTypography.labelTextStyle().copy(color = AppColors2.labelTextColor()),
                textAlign = TextAlign.Center,
            )
            // The amount is formatted with its currency by PriceFormatter, and the dialog does no
            // conversion of its own.
            Text(
                text = PriceFormatter.formatWithCurrency(amount),
                style = AppTypography.valueTextStyle().copy(color = AppColors2.valueTextColor()),
                textAlign = TextAlign.Center,
            )
            // The inner spacing of 12dp keeps the two buttons closer together than the 24dp gaps
            // between the texts and the button group.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                ActionButton(
                    modifier = Modifier.fillMaxWidth(),
                    contentModifier = Modifier.padding(6.dp),
                    text = stringResource(R.string.bar_tab_pre_auth_capture),
                    onClick = preAuthCaptureOnClick,
                )
                SecondaryActionButton(
                    modifier = Modifier.fillMaxWidth(),
                    contentModifier = Modifier.padding(6.dp),
                    text = stringResource(R.string.bar_tab_void_pre_auth),
                    onClick = voidPreAuthOnClick,
                )
            }
        }
        // The icon is declared after the Column, so it draws on top at the top-right corner.
        // Because clickable comes before padding in the modifier chain, taps on the 24dp padding
        // also dismiss the dialog.
        Image(
            painter = painterResource(R.drawable.ic_quickly_login_pin_close),
            contentDescription = null,
            modifier = Modifier
                .clickableNoIndication(onClick = onDismissRequest)
                .align(Alignment.TopEnd)
                .padding(end = 24.dp, top = 24.dp)
        )
    }
}
