/*
 * Renders a refund dialog step where the user picks one refund reason from a list of string
 * resources or an "other" option with free text, and can toggle returning inventory. The chosen
 * reason lives in OrderOperationViewModel.reasonIndex: values below the list size point at a
 * preset, and the list size itself means "other", whose text is kept in otherReasonInput. Back
 * decrements the shared currentStep, while Next calls checkPermissionOrderRefund and then clears
 * isRefundDialogShown. RefundSelectItemWithInput draws the "other" card and scrolls it into view
 * when focus arrives there.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package refund

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.AppTextField
import ui.common.Surface
import ui.common.NewCommonDialog
import ext.orFalse
/**
 * Reads and writes view-model state directly, so each selection change recomposes the dialog and
 * re-evaluates whether Next is enabled.
 */
@Composable
fun RefundBillReasonSelectView(currentStep: MutableState<Int>) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so other
    // composables under the same owner share this reason and dialog state.
    val orderOperationViewModel: OrderOperationViewModel = viewModel()

    val viewModel: OrderDetailViewModel = viewModel()

    val context = LocalContext.current

    // The size of this list doubles as the reasonIndex value for the "other reason" option.
    val refundReasonResIds = orderOperationViewModel.refundReasonResIds

    // Remembered so the same requester survives recompositions; it is attached and triggered
    // inside RefundSelectItemWithInput.
    val requester = remember { BringIntoViewRequester() }

    // The dialog is always passed visible = true, and clicks outside do not dismiss it, so it
    // closes only through cancel, the dismiss request or Next, each of which clears
    // isRefundDialogShown.
    NewCommonDialog(
        visible = true,
        title = stringResource(id = R.string.bill_number_refund),
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(dismissOnClickOutside = false),
        onCancel = {
            orderOperationViewModel.isRefundDialogShown = false
        },
        onDismissRequest = {
            orderOperationViewModel.isRefundDialogShown = false
        },
        bottomContent = {
            RefundBillBottomView(
                onBackClick = {
                    currentStep.value = currentStep.value - 1
                },
                onNextClick = {
                    orderOperationViewModel.checkPermissionOrderRefund(context, viewModel)
                    orderOperationViewModel.isRefundDialogShown = false
                },
                nextEnabled = orderOperationViewModel.reasonIndex.value != null
            )
        }
    ) {
        // Fixed 448 dp height, so the header row and the reason cards share this space no matter
        // how many reasons exist.
        Column(
            modifier = Modifier
                .height(448.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .height(60.dp)
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.bill_number_select_a_reason),
                    style = AppTypography.titleStyle().copy(color = Color.White),
                    textAlign = TextAlign.Start
                )

                // The inventory toggle appears only when the inventory link is active and the
                // refund type is not the string "amount".
                if (viewModel.isInventoryLinkActive && orderOperationViewModel.refundType != "amount") {
                    Row(
                        modifier = Modifier.clickableNoIndication {
                            // orFalse treats a null value as false, so the first tap on an unset
                            // value stores true.
                            viewModel.setupSelectRefundInventory(viewModel.selectRefundInventory.value.orFalse().not())
                        },
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The selected icon is drawn with its own colors, while the unselected
                        // icon is tinted with the hint color.
                        Image(
                            painter = painterResource(
                                id = if (viewModel.selectRefundInventory.value.orFalse()) {
                                    R.drawable.ic_print_checkout_selected
                                } else {
                                    R.drawable.ic_print_checkout_unselected
                                }
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            colorFilter = if (viewModel.selectRefundInventory.value.orFalse()) {
                                null
                            } else {
                                ColorFilter.tint(AppColors.hintTextColor())
                            }
                        )
                        Text(
                            text = stringResource(R.string.bill_number_return_inventory),
                            style = AppTypography.labelStyle().copy(
                                color = AppColors.hintTextColor()
                            )
                        )
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each preset gets its position as its index; with three presets the cards use 0,
                // 1 and 2, and "other" uses 3.
                for (index in 0 until refundReasonResIds.size) {
                    // A null reasonIndex means nothing is chosen, so no card is highlighted and
                    // Next stays disabled.
                    val isSelected = orderOperationViewModel.reasonIndex.value == index

                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        selected = isSelected,
                        onClick = {
                            orderOperationViewModel.reasonIndex.value = index
                        }
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxHeight()
                                .padding(horizontal = 20.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(refundReasonResIds[index]),
                                style = AppTypography.bodyStyle().copy(
                                    color = if (isSelected) AppColors.selectedTextColor() else AppColors.normalTextColor()
                                )
                            )
                        }
                    }
                }

                // The "other reason" option uses the index right after the last preset reason
                RefundSelectItemWithInput(
                    text = stringResource(R.string.order_refund_other_reason),
                    isSelect = orderOperationViewModel.reasonIndex.value != null && orderOperationViewModel.reasonIndex.value!! == refundReasonResIds.size,
                    inputValue = if (orderOperationViewModel.reasonIndex.value != null && orderOperationViewModel.reasonIndex.value!! == refundReasonResIds.size) {
                        // The stored text is shown only while "other" is selected; switching to a
                        // preset passes an empty string here but leaves otherReasonInput unchanged
                        // in the view model.
                        orderOperationViewModel.otherReasonInput
                    } else {
                        ""
                    },
                    requester = requester,
                    onInputChanged = {
                        orderOperationViewModel.otherReasonInput = if (it.length > 50) {
                            // Input is capped at 50 characters, so pasting a 60-character string
                            // keeps only its first 50, which matches the "/50" counter.
                            it.substring(0, 50)
                        } else {
                            it
                        }
                    },
                    onSelected = {
                        orderOperationViewModel.reasonIndex.value = refundReasonResIds.size
                    }
                )

            }
        }
    }
}

/**
 * Draws a selectable card whose text field is present only while selected, and asks enclosing
 * scrollable parents to bring the card into view when focus is reported on it.
 */
@Composable
private fun RefundSelectItemWithInput(
    text: String,
    isSelect: Boolean,
    inputValue: String,
    requester: BringIntoViewRequester,
    onInputChanged: (String) -> Unit,
    onSelected: () -> Unit
) {
    // This scope is cancelled when the card leaves composition, which also cancels any pending
    // scroll request.
    val scope = rememberCoroutineScope()
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .bringIntoViewRequester(requester)
            .onFocusEvent { focusState ->
                if (focusState.isFocused) {
                    // Each focus event reporting focused launches a new coroutine; none of the
                    // earlier ones are cancelled here.
                    scope.launch {
                        // Waits 300 ms before requesting the scroll, so the request uses the
                        // layout as it stands after that delay.
                        delay(300)
                        // Uses the requester attached to this Surface, so the whole card,
                        // including the text field, is the area brought into view.
                        requester.bringIntoView()
                    }
                }
            },
        selected = isSelect,
        onClick = onSelected
    ) {
        // The label sits on top, and the input appears below it only while the card is selected.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When selected, the bottom padding drops to 0 dp because the text field below
            // supplies its own top padding.
            Text(
                modifier = Modifier.padding(
                    start = 20.dp,
                    top = 20.dp,
                    bottom = if (isSelect) {
                        0.dp
                    } else {
                        20.dp
                    }
                ),
                text = text,
                style = AppTypography.bodyStyle().copy(
                    color = if (isSelect) AppColors.selectedTextColor() else AppColors.normalTextColor()
                )
            )
            // The text field exists only while selected, so deselecting removes it from
            // composition and with it any focus it held.
            if (isSelect) {
                AppTextField(
                    value = inputValue,
                    onValueChange = onInputChanged,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .padding(
                            start = 20.dp,
                            top = 10.dp,
                            end = 8.dp,
                            bottom = 8.dp
                        ),
                    placeholder = stringResource(R.string.enter_other_reason),
                    placeholderStyle = AppTypography.bodyStyle().copy(color = AppColors.hintTextColor()),
                    textStyle = AppTypography.bodyStyle().copy(color = AppColors2.inputTextColor()),
                    trailingIcon = {
                        Box(contentAlignment = Alignment.TopStart) {
                            // The child's own align(BottomEnd) overrides the Box's TopStart
                            // default and places the counter in the corner; because input is
                            // capped at 50, it reads at most "50/50".
                            Text(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd),
                                text = "${inputValue.length}/50",
                                style = AppTypography.captionStyle().copy(color = AppColors.hintTextColor())
                            )
                        }
                    }
                )
            }
        }
    }
}
