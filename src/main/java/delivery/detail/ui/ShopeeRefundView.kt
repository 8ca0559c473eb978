/*
 * Shows a dialog for picking a reason to reject an order and submitting it. ShopeeRefundView reads
 * and writes reasonCode and cancelRemark on a ShopeeOperationViewModel. Each fixed reason in
 * refundReasons is a RefundSelectItem whose code is its list index. A final "other" row,
 * RefundSelectItemWithInput, uses the code equal to refundReasons.size and shows a free-text field
 * capped at 50 characters. Confirm passes the platform order id from DeliveryOrderDetailViewModel
 * to rejectShopeeOrder, while both close paths reset the selection to 0 and clear the remark
 * before hiding the dialog.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package delivery.detail.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.AppTextField
import ui.common.CommonDivider

/**
 * A tappable option row with no ripple whose selection only changes colours: primary border and
 * text on a white fill when selected, border colour and secondary text on the surface fill
 * otherwise. The caller owns the selected state and must update it in onSelect.
 */
@Composable
fun RefundSelectItem(
    modifier: Modifier = Modifier,
    label: String,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    Box(
        modifier.fillMaxWidth().clickableNoIndication { onSelect() }
            .border(1.dp,
                if (selected) AppColors2.primary else AppColors2.border,
                AppShapes.roundedShape)
            .background(if (selected) Color.White else AppColors2.surface)
    ) {
        // The padding leaves 16dp above and below the label, so the row height follows the text
        // height plus 32dp.
        Text(
            text = label,
            modifier = Modifier.align(Alignment.CenterStart)
                .padding(start = 16.dp, end = 4.dp).padding(vertical = 16.dp),
            style = AppTypography.body.copy(
                color = if (selected) AppColors2.primary else AppColors2.secondaryText,
            )
        )
    }
}

/**
 * Behaves like RefundSelectItem, but when selected it grows a text field under the label. The
 * caller supplies value and enforces its length, and this row only displays the count against 50.
 */
@Composable
fun RefundSelectItemWithInput(
    modifier: Modifier = Modifier,
    label: String,
    selected: Boolean,
    value: String,
    bringIntoViewRequester: BringIntoViewRequester,
    onValueChange: (String) -> Unit,
    onSelect: () -> Unit,
) {
    // The scope is tied to this row's composition, so a pending scroll is cancelled if the row
    // leaves composition.
    val scope = rememberCoroutineScope()
    Box(
        modifier.fillMaxWidth().clickableNoIndication { onSelect() }
            .border(1.dp,
                if (selected) AppColors2.primary else AppColors2.border,
                AppShapes.roundedShape
            )
            .onFocusEvent { focusState ->
                // Scroll the focused input into view after a short delay.
                if (focusState.isFocused) {
                    // Each focus gain launches its own coroutine. The requester passed in is the
                    // one attached to the confirm button, so the dialog scrolls until that button,
                    // below this field, is visible.
                    scope.launch {
                        delay(300)
                        bringIntoViewRequester.bringIntoView()
                    }
                }
            }
            .background(if (selected) Color.White else AppColors2.surface)
    ) {
        Column(modifier = Modifier.align(Alignment.CenterStart)) {
            // When selected, the bottom padding drops to 0 because the text field below adds its
            // own 8dp top padding.
            Text(
                text = label,
                modifier = Modifier.padding(start = 16.dp, top = 16.dp,
                    bottom = if (selected) 0.dp else 16.dp),
                style = AppTypography.body.copy(
                    color = if (selected) AppColors2.primary else AppColors2.secondaryText,
                )
            )

            // The field is composed only while this row is selected, so an unselected row shows
            // just its label.
            if (selected) {
                AppTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth().height(72.dp)
                        .background(Color.White)
                        .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
                    placeholder = stringResource(R.string.please_enter_the_reason),
                    placeholderStyle = AppTypography.body.copy(
                        color = AppColors2.hint,
                    ),
                    textStyle = AppTypography.body.copy(
                        color = AppColors2.secondaryText,
                    ),
                    bottomItem = {
                        Box(
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Shows the current length, for example "12/50". The counter does not
                            // truncate, because the cap is applied by the caller's onValueChange.
                            Text(
                                text = "${value.length}/50",
                                modifier = Modifier.align(Alignment.BottomEnd),
                                style = AppTypography.caption.copy(
                                    color = AppColors2.hint,
                                )
                            )
                        }
                    }
                )
            }
        }
    }
}

/**
 * Visibility comes entirely from the caller's isShow state. Both view models are obtained before
 * the early return, from the nearest ViewModelStoreOwner, so they are the same instances other
 * composables under that owner use, which is how the order detail is reached here.
 */
@Composable
fun ShopeeRefundView(isShow: MutableState<Boolean>) {
    val model = androidx.lifecycle.viewmodel.compose.viewModel<ShopeeOperationViewModel>()
    val detailModel = androidx.lifecycle.viewmodel.compose.viewModel<DeliveryOrderDetailViewModel>()
    if (!isShow.value) {
        return
    }
    // onDismissRequest runs on back press or outside tap. usePlatformDefaultWidth = false lets the
    // inner box set its own 398dp width instead of the platform dialog width.
    Dialog(
        onDismissRequest = {
            model.reasonCode = 0
            model.cancelRemark = ""
            isShow.value = false
        },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        )
    ) {
        // Filling the height and scrolling vertically lets the centred card scroll when it is
        // taller than the window, and bringIntoView needs that scrollable parent.
        Box(
            modifier = Modifier.fillMaxHeight().verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier.width(398.dp).wrapContentHeight(),
                contentAlignment = Alignment.TopStart
            ) {
                // Remembered so the same requester instance connects the text field's focus
                // handler and the confirm button across recompositions.
                val bringIntoViewRequester = remember { BringIntoViewRequester() }

                Column(
                    modifier = Modifier.fillMaxWidth().wrapContentHeight()
                        .background(Color.White, AppShapes.dialogShape)
                        .padding(top = 40.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().wrapContentHeight()
                            .padding(horizontal = 40.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(R.string.delivery_order_reject_order),
                            style = AppTypography.button.copy(
                                color = AppColors2.secondaryText
                            )
                        )

                        // The list index is the reason code. With three reasons, codes 0 to 2
                        // select them and 3 selects "other". Code 0, the reset value, preselects
                        // the first reason.
                        model.refundReasons.forEachIndexed { index, item ->
                            RefundSelectItem(
                                label = item,
                                selected = model.reasonCode == index,
                                onSelect = {
                                    model.reasonCode = index
                                }
                            )
                        }

                        // The remark stays in the model when a fixed reason is picked and
                        // reappears if "other" is selected again. Input longer than 50 characters,
                        // such as a 60-character paste, keeps only its first 50.
                        RefundSelectItemWithInput(
                            label = stringResource(R.string.common_notes_other),
                            selected = model.reasonCode == model.refundReasons.size,
                            value = if (model.reasonCode == model.refundReasons.size)
                                model.cancelRemark else "",
                            bringIntoViewRequester = bringIntoViewRequester,
                            onValueChange = {
                                model.cancelRemark = if (it.length > 50)
                                    it.substring(0, 50) else it
                            },
                            onSelect = {
                                model.reasonCode = model.refundReasons.size
                            }
                        )
                    }

                    CommonDivider(
                        modifier = Modifier.padding(top = 24.dp),
                        color = AppColors2.divider,
                    )

                    // Confirm neither hides the dialog nor resets the selection here. If the order
                    // detail is null, an empty id is sent.
                    ActionButton(
                        modifier = Modifier.padding(horizontal = 40.dp, vertical = 24.dp)
                            .fillMaxWidth()
                            .bringIntoViewRequester(bringIntoViewRequester),
                        text = stringResource(R.string.common_confirm),
                        onClick = {
                            model.rejectShopeeOrder(
                                detailModel.orderDetailState.value?.platformOrderId ?: ""
                            )
                        }
                    )
                }

                // Declared after the column inside the same Box, so the close icon is drawn over
                // the card's top-end corner.
                Image(
                    painter = painterResource(
                        id = com.fensaren.module_common.R.drawable.icon_common_dialog_close,
                    ),
                    contentDescription = null,
                    modifier = Modifier.padding(24.dp)
                        .size(22.dp)
                        .align(Alignment.TopEnd)
                        .clickableNoIndication {
                            // Mirrors onDismissRequest, so both close paths leave the same reset
                            // state for the next time the dialog opens.
                            model.reasonCode = 0
                            model.cancelRemark = ""
                            isShow.value = false
                        }
                )
            }
        }
    }
}
