/*
 * Shows a closeable dialog with the selected shift's count of orders that have no tip entered, and
 * offers two choices: end the shift through the view model's pending get-off action, or go enter
 * tips. The dialog reads its visibility flag and selected shift from ShiftViewModel. Entering tips
 * clears the dialog, busy and pay flags, may finish the host activity, and then sends a
 * jump-to-orders event through two separate event flows, one after the other.
 */
package app.schedule.filter

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import app.schedule.EventFlowHolder
import app.ext.emitAndAwait
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonCloseableDialog
import ui.OutlinedActionButton
import ui.common.PrimaryActionButton

/**
 * 订单结账提示
 */
@Composable
fun TipsCheckoutDialog() {

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this dialog
    // shares the visibility flag and selected shift with other composables under that owner.
    val model =
        viewModel<ShiftViewModel>()

    // The scope is created outside the visibility check. A coroutine launched from a button
    // therefore keeps running after the dialog hides itself in the same click, until this
    // composable leaves composition.
    val scope = rememberCoroutineScope()

    // The dialog is composed only while the tips dialog flag is set. visible below reads the same flag.
    if (model.isTipsDialogVisible.value) {
        // The safe cast yields null when the context is not an Activity, and the later finish() is
        // then skipped.
        val act = LocalContext.current as? Activity
        // Reading through the delegate makes this block recompose whenever the selected shift
        // changes.
        val shiftInfoItemModel by model.selectedShiftState
        // Nothing is shown while no shift is selected, even if the flag is set.
        shiftInfoItemModel?.let {

            // Width is fixed at 395dp, and height grows with content up to 450dp.
            CommonCloseableDialog(
                modifier = Modifier
                    .width(395.dp)
                    .heightIn(max = 450.dp),
                showDialog = model.isTipsDialogVisible.value,
                onDismissRequest = { model.setTipsDialogVisible(false) },
            ) {
                Column(
                    modifier = Modifier
                        .padding(40.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = AppColors2.secondaryText(),
                                    fontSize = AppTypography.captionStyle().fontSize,
                                    fontWeight = AppTypography.captionStyle().fontWeight
                                )
                            ) {
                                // Label and count share the caption size and weight; only the
                                // colour differs, so the number stands out from its label.
                                append(stringResource(R.string.tips_orders_without_tips_entered) + ": ")
                            }
                            withStyle(
                                style = SpanStyle(
                                    color = AppColors2.primaryText(),
                                    fontSize = AppTypography.captionStyle().fontSize,
                                    fontWeight = AppTypography.captionStyle().fontWeight
                                )
                            ) {
                                // A missing tips object or a null count both show "0". For
                                // example, tips = null renders the label followed by "0".
                                append(
                                    (it.tips?.un_enter_tips_count ?: 0L).toString()
                                )
                            }
                        },
                        textAlign = TextAlign.Center,
                    )

                    Text(
                        text = stringResource(R.string.tips_recommended_tip_before_ending_shift),
                        modifier = Modifier.padding(top = 16.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.bodyStyle().copy(
                            color = AppColors2.hintText()
                        )
                    )

                    // Both buttons take weight 1f, so they split the row evenly, with 6dp padding
                    // on each side giving a 12dp gap.
                    Row(
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Unlike the other button, this one does not hide the dialog or change any
                        // flag itself.
                        OutlinedActionButton(
                            modifier = Modifier
                                .padding(end = 6.dp)
                                .weight(1f),
                            text = stringResource(R.string.shift_end_title),
                            onClick = {
                                scope.launch {
                                    // Without a pending get-off action, this button does nothing.
                                    model.getAfterGetOffAction()?.invoke()
                                }
                            }
                        )
                        PrimaryActionButton(
                            modifier = Modifier
                                .padding(start = 6.dp)
                                .weight(1f),
                            text = stringResource(R.string.tips_enter_tip),
                            onClick = {
                                scope.launch {
                                    // All three flags are cleared before the navigation event is
                                    // emitted. Closing the dialog also calls
                                    // setTipsDialogVisible(false).
                                    model.setTipsDialogVisible(false)
                                    // setBusy(false) clears the busy state, so it does not stay
                                    // set after leaving for the order list.
                                    model.setBusy(false)
                                    model.payFlagVisible = false
                                    // The activity is finished only while a shift load is in
                                    // progress, and this happens before either event is sent.
                                    if (model.isShiftLoading) {
                                        act?.finish()
                                    }
                                    // 跳转到订单列表
                                    EventFlowHolder.eventFlow.emitAndAwait(
                                        EventModel("event_jump_in_store_orders")
                                    )
                                    // The same event name goes to a second holder in another
                                    // package. It is sent only after the first emitAndAwait call
                                    // returns.
                                    app.refresh.EventFlowHolder.eventFlow.emitAndAwait(
                                        EventModel("event_jump_in_store_orders")
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
