/*
 * Shows a dialog asking the user to confirm accepting an order, then composes ListRefreshCompose
 * after it. The caller's showCheckbox flag alone decides whether the dialog exists, and the
 * checkbox state lives only inside that branch. On confirm, a checked box makes a coroutine store
 * false under the preference key in AppCache. The callbacks then run in a fixed order:
 * onDismissRequest, then onConfirm.
 */
package accept.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.cache2.AppCache
import app.ext.clickableNoIndication
import app.orderlist.ui2.ListRefreshCompose
import com.blankj.utilcode.util.Utils
import com.fensaren.module_delivery.R
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons

/**
 * The caller owns visibility: it must clear showCheckbox from onDismissRequest, because this
 * function never hides the dialog itself.
 */
@Composable
fun ToAcceptDialog(
    showCheckbox: Boolean,
    onConfirm: () -> Unit,
    onDismissRequest: () -> Unit
) {
    // Kept at the top level, outside the conditional, so the scope stays tied to this composable
    // rather than to the dialog branch.
    val scope = rememberCoroutineScope()
    if (showCheckbox) {
        // Remembered inside the if, so the state leaves composition when showCheckbox turns false.
        // Each new showing therefore starts unchecked.
        var checked by remember { mutableStateOf(false) }
        // Both a back press and an outside tap go to onDismissRequest without calling onConfirm.
        Dialog(
            onDismissRequest = { onDismissRequest() }
        ) {
            Column(
                modifier = Modifier
                        .width(398.dp)
                        .wrapContentHeight()
                        .clip(AppShapes.dialogShape())
                        .background(Color.White)
                        .padding(40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.go_food_accept_order),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 24.dp),
                    style = AppTypography.dialogTitle().copy(color = AppColors2.titleText()),
                    textAlign = TextAlign.Center,
                )
                // The whole row, box and label together, toggles the flag, with no ripple.
                Row(
                    modifier = Modifier
                        .clickableNoIndication {
                            checked = !checked
                        },
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // A 16dp bordered square acting as the checkbox, and its border colour follows
                    // checked.
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .border(
                                width = 1.dp,
                                color = if (checked) AppColors2.checkedBorder() else AppColors2.uncheckedBorder(),
                                shape = RoundedCornerShape(3.dp)
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The 14dp tick image is drawn only while checked, so an unchecked box
                        // shows just the border.
                        if (checked) {
                            Image(
                                painter = painterResource(R.drawable.ic_order_ready_tip_check),
                                contentDescription = null,
                                modifier = Modifier.size(14.dp)
                            )
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.no_need_2nd_confirmation),
                        modifier = Modifier
                            .padding(bottom = 38.dp),
                        style = AppTypography.body().copy(color = AppColors2.labelText())
                    )
                }
                // Cancel only dismisses. The confirm path launches the save and then calls both
                // callbacks straight away, so they do not wait for the write to finish.
                DialogActionButtons(
                    onCancel = { onDismissRequest() },
                    onClick = {
                        scope.launch {
                            // Opting out stops this dialog from being shown again
                            if (checked) {
                                // Nothing is written when the box is unchecked, so any value
                                // already stored under the key stays as it is.
                                AppCache.saveBool(Utils.getApp(), "preference_key_to_accept_need_dialog", false)
                            }
                        }
                        onDismissRequest()
                        onConfirm()
                    },
                )
            }
        }
    }
    // Composed whether or not the dialog is shown, and called with no arguments.
    ListRefreshCompose(
    )
}
