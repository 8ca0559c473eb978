/*
 * Shows a modal guide for connecting a LAN printer: an illustration, a title, three labelled steps
 * and a single confirm button. The caller's MutableState alone controls visibility. Nothing is
 * composed while it is false, and each close path (dismiss request, button) writes false back, so
 * the next recomposition removes the dialog.
 */
package app.printer.connectiondialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.DialogActionButtons

/**
 * The caller sets isShow to true to open the dialog. This function only ever sets it back to
 * false.
 */
@Composable
fun LanConnectTipsDialog(
    isShow: MutableState<Boolean>,
) {
    // Returning early keeps Dialog out of composition entirely, so no dialog window exists while
    // hidden.
    if (!isShow.value) {
        return
    }
    val mViewModel = viewModel<PrinterSettingViewModel>()
    // Turning off usePlatformDefaultWidth lets the fixed 398.dp width below take effect instead of
    // the platform's default dialog width limit.
    Dialog(
        onDismissRequest = {
            isShow.value = false
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The card width equals the image width, so the illustration spans the full card edge to
        // edge.
        Column(
            modifier = Modifier
                .width(398.dp)
                .background(Color.White, AppShapes.dialogShape()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The image background reuses the card's dialogShape so its corners line up with the
            // card. A null contentDescription makes it decorative for accessibility services.
            Image(
                modifier = Modifier
                    .size(398.dp, 270.dp)
                    .background(AppColors2.background(), AppShapes.dialogShape()),
                painter = painterResource(R.drawable.ic_lan_connect_guide),
                contentDescription = null,
            )
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = stringResource(R.string.connect_lan_printer),
                modifier = Modifier.padding(start = 40.dp),
                style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()),
            )
            Spacer(modifier = Modifier.height(16.dp))
            // One annotated string holds all three steps. Each step label plus ": " uses
            // secondaryText colour and each tip uses textBody colour. Every tip except the last
            // ends in "\n", so the result is three lines of the form "<step 1>: <tip 1>".
            Text(
                text = buildAnnotatedString {
                    withStyle(style = SpanStyle(color = AppColors2.secondaryText())) {
                        append(stringResource(R.string.printer_step_1) + ": ")
                    }
                    withStyle(style = SpanStyle(color = AppColors2.textBody())) {
                        append(stringResource(R.string.connect_lan_printer_tip1) + "\n")
                    }
                    withStyle(style = SpanStyle(color = AppColors2.secondaryText())) {
                        append(stringResource(R.string.printer_step_2) + ": ")
                    }
                    withStyle(style = SpanStyle(color = AppColors2.textBody())) {
                        append(stringResource(R.string.connect_lan_printer_tip2) + "\n")
                    }
                    withStyle(style = SpanStyle(color = AppColors2.secondaryText())) {
                        append(stringResource(R.string.printer_step_3) + ": ")
                    }
                    withStyle(style = SpanStyle(color = AppColors2.textBody())) {
                        // The last tip has no trailing newline, so no empty line sits above the
                        // following spacer.
                        append(stringResource(R.string.connect_lan_printer_tip3))
                    }
                },
                modifier = Modifier.padding(horizontal = 40.dp, vertical = 0.dp),
                fontSize = 24.sp,
                style = AppTypography.bodyStyle(),
            )
            Spacer(modifier = Modifier.height(24.dp))
            // With showCancel false only the confirm action is offered. Both callbacks clear
            // isShow, so either one closes the dialog.
            DialogActionButtons(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 40.dp)
                    .padding(bottom = 40.dp),
                showCancel = false,
                textRes = R.string.common_get_it,
                onCancel = {
                    isShow.value = false
                },
                onClick = {
                    isShow.value = false
                },
            )
        }
    }
}
