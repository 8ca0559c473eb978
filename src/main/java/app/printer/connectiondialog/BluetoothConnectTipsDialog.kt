/*
 * Shows a modal tips dialog: a header image, a title, three labeled steps and a pair of action
 * buttons, laid out top to bottom on a fixed-width white card. Whether it is visible is decided
 * only by the caller-owned isShow state. Each way of closing it (back press, outside tap, confirm
 * or cancel button) sets that state to false, and the next recomposition then removes the dialog.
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

@Composable
fun BluetoothConnectTipsDialog(
    isShow: MutableState<Boolean>
) {
    // When the flag is false nothing below is composed, so the Dialog leaves the composition and
    // closes; setting it to true again composes a fresh dialog.
    if (!isShow.value) return

    val vm: PrinterSettingViewModel = viewModel()
    // Turning off usePlatformDefaultWidth lets the card keep its own 398dp width instead of being
    // sized by the platform's default dialog width.
    Dialog(
        onDismissRequest = {
            isShow.value = false
        },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        )

    ) {
        // The card width matches the image width, so the image spans the card edge to edge; the
        // white background is drawn in the card shape.
        Column(
            modifier = Modifier
                .width(398.dp)
                .background(
                    color = Color.White,
                    shape = AppShapes.cardShape()
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The image uses the same card shape for its background as the card, so its corners
            // line up with the card's; the null content description marks it as decorative for
            // accessibility.
            Image(
                painter = painterResource(R.drawable.ic_guide_2),
                contentDescription = null,
                modifier = Modifier
                    .size(
                        width = 398.dp,
                        height = 270.dp
                    )
                    .background(
                        color = AppColors2.imageBackgroundColor(),
                        shape = AppShapes.cardShape()
                    )
            )
            Spacer(
                modifier = Modifier.height(24.dp)
            )

            // The 40dp start inset matches the 40dp horizontal padding of the step text and the
            // buttons, so all three share one left edge.
            Text(
                stringResource(R.string.connect_the_printer),
                modifier = Modifier.padding(start = 40.dp),
                style = AppTypography.titleStyle().copy(color = AppColors2.titleColor()),
            )
            Spacer(
                modifier = Modifier.height(16.dp)
            )
            // All three steps go into one annotated string. Each step is a label in the label
            // colour followed by ": ", then its content in the content colour. A newline after
            // steps 1 and 2 puts each step on its own line, and the 24sp line height spaces those
            // lines evenly.
            Text(
                text = buildAnnotatedString {
                    withStyle(
                        SpanStyle(
                            color = AppColors2.labelColor()
                        )
                    ) {
                        append(stringResource(R.string.printer_step_1) + ": ")
                    }
                    withStyle(
                        SpanStyle(color = AppColors2.contentColor())
                    ) {
                        append(stringResource(R.string.printer_step_1_content) + "\n")
                    }
                    withStyle(
                        SpanStyle(
                            color = AppColors2.labelColor()
                        )
                    ) {
                        append(stringResource(R.string.printer_step_2) + ": ")
                    }
                    withStyle(
                        SpanStyle(color = AppColors2.contentColor())
                    ) {
                        append(stringResource(R.string.printer_step_2_content) + "\n")
                    }
                    withStyle(
                        SpanStyle(
                            color = AppColors2.labelColor()
                        )
                    ) {
                        append(stringResource(R.string.printer_step_3) + ": ")
                    }
                    withStyle(
                        SpanStyle(color = AppColors2.contentColor())
                    ) {
                        // The last step has no trailing newline, so the text does not end with an
                        // empty line.
                        append(stringResource(R.string.printer_step_3_content))
                    }
                },
                modifier = Modifier.padding(
                    horizontal = 40.dp
                ),
                lineHeight = 24.sp,
                style = AppTypography.bodyStyle()
            )
            Spacer(
                modifier = Modifier.height(24.dp)
            )

            // Loading is fixed at false, and both the confirm and cancel callbacks only clear the
            // visibility flag. The two padding calls add up, giving 40dp on each side and 40dp
            // below the buttons.
            DialogActionButtons(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 40.dp)
                    .padding(bottom = 40.dp),
                isLoading = false,
                textRes = R.string.common_get_it,
                onClick = {
                    isShow.value = false
                },
                onCancel = {
                    isShow.value = false
                })
        }
    }

}
