/*
 * Shows a fixed-size modal dialog in which the user picks one of five cancel reasons, then reports
 * the chosen text and its numeric code. The reason list and the code list are parallel, so index i
 * in one matches index i in the other. A single remembered selectedIndex drives the row
 * highlighting and whether the confirm button is enabled; -1 means nothing is selected. Confirm
 * passes (reason, code) to onConfirm, while the cancel button and outside dismissal go to
 * onDismiss; the dialog is shown unconditionally, so closing it is left to the caller.
 */
package dialog2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.common.util.StringResourceUtils
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons
import ui.common.CommonDivider
import com.fensaren.module_common.R

/**
 * Uber订单取消原因弹窗
 * 尺寸: 398x507
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun UberCancelOrderDialog(
    onConfirm: (String, Int) -> Unit, // (cancelReason, cancelReasonCode)
    onDismiss: () -> Unit
) {
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    
    // remember has no keys, so the translated strings are resolved once and kept for as long as
    // the dialog stays in composition. Their order must match cancelReasonCodes.
    val cancelReasons = remember {
        listOf(
            StringResourceUtils.getTranslatedString(R.string.uber_cancel_order_reason_supply_problem),
            StringResourceUtils.getTranslatedString(R.string.uber_cancel_order_reason_store_is_closed),
            StringResourceUtils.getTranslatedString(R.string.uber_cancel_order_reason_cannot_prepare),
            StringResourceUtils.getTranslatedString(R.string.uber_cancel_order_reason_high_density),
            StringResourceUtils.getTranslatedString(R.string.uber_cancel_order_reason_out_of_area)
        )
    }
    
    // 取消原因code映射
    val cancelReasonCodes = remember {
        // Matched to cancelReasons by position; for example, the third reason (index 2) yields
        // 623. Both lists must keep the same length, otherwise cancelReasonCodes[index] throws at
        // confirm time.
        listOf(621, 622, 623, 624, 626)
    }
    
    // 选中 index
    val selectedIndex = remember { mutableStateOf(-1) }
    
    // Keyed on onDismiss, so Dialog receives the same lambda across recompositions until the
    // caller passes a new callback. It handles back-press and outside-tap dismissal.
    val onDismissSafe = remember(onDismiss) {
        { 
            onDismiss()
        }
    }

    // usePlatformDefaultWidth = false lets the fixed 398dp width below take effect instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismissSafe,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // 主容器 - 398x507
        Column(
            modifier = Modifier
                .width(398.dp)
                .height(507.dp)
                .clip(AppShapes.dialogShape())
                .background(Color.White)
                .padding(top = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 标题
            Text(
                text = stringResource(R.string.cancel_order),
                style = AppTypography.title().copy(color = AppColors2.textPrimary())
            )
            
            Spacer(modifier = Modifier.height(24.dp))
            
            // 提示文本
            Text(
                text = stringResource(R.string.uber_cancel_reason),
                style = AppTypography.subtitle().copy(
                    color = AppColors2.textPrimary(),
                ),
                modifier = Modifier
                    .padding(horizontal = 40.dp)
                    .fillMaxWidth()
            )
            
            // 选择项列表
            Column(
                modifier = Modifier
                    .padding(start = 40.dp, end = 40.dp, top = 12.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // selectIndex is the row's position, which is also the index used to look up both
                // the reason and the code on confirm.
                cancelReasons.forEachIndexed { selectIndex, option ->
                    val isSelected = selectedIndex.value == selectIndex

                    // The height is fixed at 46dp, so five rows with four 12dp gaps take 5*46 +
                    // 4*12 = 278dp of the 507dp column. Only the border and text colour change
                    // with isSelected.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp)
                            .border(1.dp, if (isSelected) AppColors2.highlight() else AppColors2.border(), AppShapes.itemShape())
                            .padding(horizontal = 16.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // Read per row and captured by the click handler, so any focused field and
                        // the soft keyboard are dismissed whenever a reason is tapped.
                        val localFocusManager = LocalFocusManager.current
                        val keyboardController = LocalSoftwareKeyboardController.current

                        // Only the Text is clickable, but fillMaxWidth makes its hit area span the
                        // row's width inside the 16dp horizontal padding.
                        Text(
                            text = option,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickableNoIndication (
                                    onClick = {
                                        if (!isSelected) {
                                            // Selecting a different row replaces the previous
                                            // choice, so at most one reason is selected at a time.
                                            selectedIndex.value = selectIndex
                                        } else {
                                            // Tapping the selected row again clears the choice
                                            // back to -1, which disables the confirm button
                                            // through enabled = selectedIndex.value >= 0.
                                            selectedIndex.value = -1
                                        }
                                        keyboardController?.hide()
                                        localFocusManager.clearFocus()
                                    },
                                ),
                            style = AppTypography.body().copy(
                                color = if (selectIndex == selectedIndex.value) AppColors2.highlight() else AppColors2.textPrimary()
                            ),
                        )
                    }

                }
            }

            // 分隔线
            CommonDivider(
                modifier = Modifier.padding(vertical = 24.dp),
                color = AppColors2.divider()
            )
            
            // 按钮行
            DialogActionButtons(
                modifier = Modifier
                    .padding(horizontal = 40.dp)
                    .bringIntoViewRequester(bringIntoViewRequester = bringIntoViewRequester),
                cancelTextRes = R.string.common_no,
                textRes = R.string.close_order,
                enabled = selectedIndex.value >= 0,
                onCancel = {
                    onDismiss()
                },
                onClick = {
                    if (selectedIndex.value >= 0 && selectedIndex.value < cancelReasons.size) {
                        // Read once into a local so the reason and the code come from the same
                        // index. The range check above already excludes -1 and any index past the
                        // list end.
                        val index = selectedIndex.value
                        val reason = cancelReasons[index]
                        val code = cancelReasonCodes[index]
                        // Called while the dialog is still showing; a double tap invokes onConfirm
                        // twice unless the caller stops composing the dialog.
                        onConfirm(reason, code)
                    }
                }
            )
            
            // Bottom margin inside the fixed-height column, below the button row.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
