/*
 * Shows a modal that confirms an order is ready, with a tappable checkbox row whose value is
 * passed to the caller on confirm. Visibility belongs to the caller through show, and no code here
 * sets it to false, so the caller's callbacks must do that to close the dialog. The checkbox state
 * is created locally with remember and read both when drawing and when confirming.
 */
package accept.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.ext.clickableNoIndication
import com.fensaren.module_delivery.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons

@Composable
fun SetOrderReadyDialog(
    show: Boolean,
    onConfirm: (checked: Boolean) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Returning before remember runs means the checkbox state leaves composition while hidden, so
    // it starts unchecked again each time show becomes true.
    if (!show) return

    // This is the single source of truth for the checkbox, used by the border colour, the check
    // image and onConfirm.
    val cbChecked = remember { mutableStateOf(false) }

    Dialog(onDismissRequest = onDismissRequest) {
        Column(
            modifier = Modifier
                .width(396.dp)
                .wrapContentHeight()
                .clip(AppShapes.dialogShape())
                .background(Color.White)
                .padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 34.dp),
                textAlign = TextAlign.Center,
                text = stringResource(R.string.order_is_ready),
                style = AppTypography.titleStyle()
                    .copy(color = AppColors2.titleColor())
            )
            Row(
                modifier = Modifier.clickableNoIndication {
                    cbChecked.value = !cbChecked.value
                },
                verticalAlignment = Alignment.Top
            ) {
                // The 16dp box draws only a 1dp rounded outline whose colour follows the state,
                // and the 14dp check image inside it is drawn only while checked.
                Box(
                    modifier = Modifier.size(16.dp).border(
                        width = 1.dp,
                        color = if (cbChecked.value) AppColors2.checkedBorderColor() else AppColors2.uncheckedBorderColor(),
                        RoundedCornerShape(3.dp)
                    ),
                    contentAlignment = Alignment.TopStart
                ) {
                    if (cbChecked.value) {
                        Image(
                            modifier = Modifier.size(14.dp),
                            painter = painterResource(R.drawable.ic_order_ready_tip_check),
                            contentDescription = null
                        )
                    }
                }

                Spacer(modifier = Modifier.width(8.dp))

                // This bottom padding also sets the gap between the checkbox row and the buttons
                // below it.
                Text(
                    modifier = Modifier.padding(bottom = 38.dp),
                    text = stringResource(R.string.no_need_2nd_confirmation),
                    style = AppTypography.bodyStyle()
                        .copy(color = AppColors2.bodyColor())
                )
            }

            // Cancel goes through the same onDismissRequest as a back press or an outside tap.
            // Confirm passes the current state, so a single toggle before pressing sends true.
            DialogActionButtons(
                onCancel = onDismissRequest,
                onClick = {
                    onConfirm(cbChecked.value)
                }
            )
        }
    }
}
