/*
 * Shows a fixed-size card in the top-right corner telling the user a cloud printer failed to
 * connect, with a "later" button and a "now" button. The caller owns the isShow flag: the card is
 * drawn only while it is true, and both buttons set it to false. The "now" button also launches a
 * coroutine that sends the string "connection" through PrintStateFlows.connectionFlow with
 * emitAndAwait.
 */
package feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndicationPreventQuick
import app.ext.emitAndAwait
import app.printing.PrintStateFlows
import com.fensaren.module_printer.R
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun CloudPrinterNotConnectDialog(isShow: MutableState<Boolean>) {
    // The scope is remembered outside the isShow check, so hiding the card does not cancel an emit
    // already launched from it. Only removing this whole composable from composition cancels that
    // work.
    val scope = rememberCoroutineScope()
    if (isShow.value) {
        // The box fills the parent so the Surface can be aligned to its TopEnd corner; without the
        // full size, TopEnd would have no area to place against.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Surface(
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.TopEnd),
                shape = AppShapes.dialog(),
                elevation = 8.dp
            ) {
                // The card is a fixed 324 by 128 dp, and 24 dp padding on every side leaves 276 by
                // 80 dp for content. In height, the 24 dp spacer and the 32 dp button row take 56
                // dp, so the message text gets 24 dp. Clip is applied before background, so the
                // white fill follows the dialog shape.
                Column(
                    modifier = Modifier
                        .size(324.dp, 128.dp)
                        .clip(AppShapes.dialog())
                        .background(Color.White)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Text(
                        text = stringResource(R.string.printer_failed_content),
                        style = AppTypography.bodyMedium()
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both buttons have weight 1f, so they split the width left after the 12
                        // dp spacer equally: (276 - 12) / 2 = 132 dp each. The border comes after
                        // the background, so it is drawn over the white fill.
                        Box(
                            modifier = Modifier
                                .height(32.dp)
                                .weight(1f)
                                .clip(AppShapes.small())
                                .clickableNoIndicationPreventQuick {
                                    // Dismissing here only hides the card; nothing is emitted.
                                    isShow.value = false
                                }
                                .background(Color.White)
                                .border(
                                    width = 1.dp,
                                    color = AppColors2.primary(),
                                    shape = AppShapes.small()
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(R.string.printer_connect_later),
                                style = AppTypography.labelLarge().copy(color = AppColors2.primary())
                            )
                        }

                        Spacer(modifier = Modifier.width(12.dp))

                        Box(
                            modifier = Modifier
                                .height(32.dp)
                                .weight(1f)
                                .clip(AppShapes.small())
                                .background(AppColors2.primary())
                                .clickableNoIndicationPreventQuick {
                                    // The emit runs in its own coroutine, and the next line runs
                                    // without waiting for it. The card therefore closes at once
                                    // while emitAndAwait is still pending.
                                    scope.launch {
                                        PrintStateFlows.connectionFlow.emitAndAwait(
                                            "connection"
                                        )
                                    }
                                    isShow.value = false
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(R.string.printer_connect_now),
                                style = AppTypography.labelLarge().copy(color = Color.White)
                            )
                        }
                    }
                }
            }
        }
    }
}
