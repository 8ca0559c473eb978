/*
 * Shows a fixed-size modal that reports a failed printer connection and offers two buttons,
 * visible only while the caller's `isShow` flag is true. Both ways of dismissing, the outside tap
 * or back request and the "later" button, clear the flag and call `onDismiss`. The "connect now"
 * button calls `onConnect` at once. It then emits "connection" on `PrintStateFlows.connectionFlow`
 * from a coroutine and closes the dialog only after that emit call returns.
 */
package feedback

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndicationPreventQuick
import app.ext.emitAndAwait
import app.printing.PrintStateFlows
import com.fensaren.module_printer.R
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * The caller owns `isShow`, and this composable only ever writes false to it. Either callback may
 * be null, and the `?.invoke()` calls then skip it.
 */
@Composable
fun PrinterNotConnectDialog(
    isShow: MutableState<Boolean>,
    onConnect: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
) {
    // The scope is tied to this composable's place in the composition, so a pending connect
    // coroutine is cancelled if the caller stops composing the dialog.
    val coroutineScope = rememberCoroutineScope()

    // Setting `isShow` to false recomposes this branch away, which removes the `Dialog` window.
    if (isShow.value) {
        // With `usePlatformDefaultWidth = false`, the fixed 398dp width below is applied instead
        // of the platform's default dialog width.
        Dialog(
            onDismissRequest = { isShow.value = false; onDismiss?.invoke() },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // The 40dp padding leaves 318×186dp for content. The icon, the spacers and the button
            // row use 48+8+16+40+40 = 152dp, which leaves 34dp for the title and body text.
            Column(
                modifier = Modifier
                    .size(398.dp, 266.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .padding(40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null content description marks the icon as decorative for accessibility
                // services.
                Image(
                    painterResource(R.drawable.ic_red_failed),
                    null, modifier = Modifier.size(48.dp)
                )

                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    stringResource(R.string.printer_failed_title),
                    style = AppTypography.titleStyle()
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    stringResource(R.string.printer_failed_content),
                    style = AppTypography.bodyStyle(),
                )

                Spacer(modifier = Modifier.height(40.dp))
                // Both boxes have weight 1f, so each gets half of 318 − 12dp, which is 153dp.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // This button does the same as the dialog's dismiss request, so both paths
                    // leave the caller in the same state.
                    Box(
                        modifier = Modifier
                            .height(40.dp)
                            .weight(1f)
                            .clip(AppShapes.buttonShape())
                            .clickableNoIndicationPreventQuick(onClick = {
                                isShow.value = false
                                onDismiss?.invoke()
                            })
                            .background(Color.White)
                            .border(1.dp, AppColors2.primaryColor(), AppShapes.buttonShape()),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            stringResource(R.string.printer_connect_later),
                            style = AppTypography.buttonTextStyle().copy(color = AppColors2.primaryColor())
                        )
                    }

                    Spacer(modifier = Modifier.width(12.dp))
                    // `onConnect` runs synchronously before the coroutine starts, so it fires even
                    // if the emit is later cancelled.
                    Box(
                        modifier = Modifier
                            .height(40.dp)
                            .weight(1f)
                            .clip(AppShapes.buttonShape())
                            .background(AppColors2.primaryColor())
                            .clickableNoIndicationPreventQuick(onClick = {
                                onConnect?.invoke()
                                coroutineScope.launch{
                                    // `isShow` is set on the next line, so the dialog stays
                                    // visible until `emitAndAwait` returns.
                                    PrintStateFlows.connectionFlow.emitAndAwait("connection")
                                    isShow.value = false
                                }
                            }),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            stringResource(R.string.printer_connect_now),
                            style = AppTypography.buttonTextStyle().copy(color = Color.White)
                        )
                    }
                }
            }
        }
    }
}
