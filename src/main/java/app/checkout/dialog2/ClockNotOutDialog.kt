/*
 * Shows a modal alert with a failure icon, a single-line title, a body message and two full-width
 * buttons: one to edit the time clock record and one to cancel. The dialog holds no state of its
 * own. Each user action is passed to the caller through one of two callbacks. The layout is a
 * fixed-width white card: an outer column places a message group above a button group, and each
 * inner column sets its own spacing.
 */
package app.checkout.dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_checkout.R as CheckoutR
import com.fensaren.module_home.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

/**
 * The caller owns visibility. The dialog only reports clicks through onEdit and onCancel and never
 * hides itself, so it stays on screen until the caller stops composing it. Both callbacks may run
 * more than once if the user taps repeatedly before the caller removes the dialog.
 */
@Composable
fun ClockNotOutDialog(
    onEdit: () -> Unit,
    onCancel: () -> Unit
) {
    // usePlatformDefaultWidth = false lets the 398.dp width below take effect instead of the
    // platform's default dialog width. Height starts at 228.dp and grows with the text. Worked
    // width: 398dp minus 40dp of padding on each side leaves 318dp for the columns. The texts'
    // extra 12dp horizontal padding then leaves 294dp per line. The title is limited to one line
    // and ends in an ellipsis when longer. The body has no line limit, so it wraps and pushes the
    // card taller. The default dismiss properties are kept, so a back press or a tap outside the
    // card calls onDismissRequest.
    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(usePlatformDefaultWidth = false),
        content = {
            Box(
                modifier = Modifier
                    .width(398.dp)
                    .defaultMinSize(minHeight = 228.dp)
                    .clip(AppShapes.large())
                    .background(Color.White),
                contentAlignment = Alignment.TopStart,
                content = {
                    Column(
                        modifier = Modifier.padding(40.dp),
                        verticalArrangement = Arrangement.spacedBy(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        content = {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                content = {
                                    Image(
                                        modifier = Modifier.size(44.dp),
                                        painter = painterResource(id = CheckoutR.drawable.ic_fail_tips),
                                        contentDescription = null
                                    )
                                    Text(
                                        modifier = Modifier
                                            .padding(horizontal = 12.dp)
                                            .padding(top = 4.dp),
                                        text = stringResource(id = R.string.bar_tab_notice),
                                        style = AppTypography.title().copy(
                                            color = AppColors2.primaryText()
                                        ),
                                        textAlign = TextAlign.Center,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                    Text(
                                        modifier = Modifier.padding(horizontal = 12.dp),
                                        text = stringResource(id = R.string.attendance_employees_not_clock_out),
                                        style = AppTypography.body().copy(
                                            color = AppColors2.primaryText()
                                        ),
                                        textAlign = TextAlign.Center,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            )
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                content = {
                                    PrimaryActionButton(
                                        text = stringResource(id = R.string.attendance_edit_time_clock_record),
                                        modifier = Modifier.fillMaxWidth()
                                    ) {
                                        // The edit button only forwards the click. Any navigation,
                                        // and closing the dialog, are left to the caller.
                                        onEdit()
                                    }
                                    SecondaryActionButton(
                                        text = stringResource(id = R.string.common_cancel),
                                        modifier = Modifier.fillMaxWidth()
                                    ) {
                                        // The cancel button calls the same callback as
                                        // onDismissRequest. A back press, a tap outside the card
                                        // and this button all reach one handler, so the caller
                                        // cannot tell them apart.
                                        onCancel()
                                    }
                                }
                            )
                        }
                    )
                }
            )
        }
    )
}
