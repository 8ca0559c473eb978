/*
 * Shows a dialog for refunding part or all of the selected dish in an order, using the shared
 * OrderDetailViewModel both as the source of the dish and as the store for the chosen reason and
 * free-text reason. RefundDialog reads the selected dish, keeps a local quantity that can move
 * between 1 and the dish quantity, and lists fixed reasons through RefundSelectItem plus a last
 * free-text option through RefundSelectItemWithInput. One BringIntoViewRequester is created in the
 * dialog, attached to the buttons row, and handed to the free-text item, so focusing that item
 * scrolls the buttons into view. Confirming passes the quantity to the view model's refund
 * permission check, while cancelling clears the selected dish.
 */
package milaNix

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import ui.common.CommonDivider
import ui.common.AppTextField
import com.fensaren.module_common.ui.view.DialogButtons
import app.ext.clickableNoIndication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.order.view2.NewDishAttrOpenPriceInputView
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RefundDialog(
    isShow: MutableState<Boolean>,
) {
    // When hidden, nothing below is composed, so every remembered value is dropped and the
    // quantity starts again from the dish quantity the next time the dialog opens.
    if (!isShow.value) return

    // checkNotNull throws IllegalStateException with this message if no owner is provided, so the
    // dialog only works inside a ViewModelStoreOwner and then shares the same view model instance
    // as its other users.
    val viewModel: OrderDetailViewModel =
        viewModel(viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        })

    // The selected reason index lives in the view model rather than in remember, so it is not
    // reset when the early return above drops this composition.
    val selectedReason = viewModel.refundReasonIndex

    // The lazy wrapper is created again on every recomposition, and the list itself is only built
    // when reasons.value is first read below.
    val reasons = lazy { listOf(
        R.string.order_cancel_sold_out,
        R.string.order_cancel_dont_wanna_eat,
        R.string.order_cancel_serving_too_long,
        R.string.order_cancel_order_wrong
    ) }

    // This one requester is both attached to DialogButtons and passed to the free-text reason
    // item, which links focus in that item to scrolling the buttons.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }

    // With dismissOnClickOutside off, only the back press through onDismissRequest or the two
    // buttons can close the dialog, and turning off the platform width lets the fixed 396 dp width
    // apply.
    Dialog(
        onDismissRequest = { isShow.value = false },
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.Center
        ) {
            val selectedDishItem = viewModel.selectedDish.value
            // remember keeps this first value while the Box stays composed, whereas maxQuantity is
            // read again on each recomposition; with a dish of quantity 3 the counter starts at 3,
            // and with no selected dish both values are 1.
            val quantityState = remember { mutableStateOf(selectedDishItem?.quantity ?: 1) }
            val maxQuantity = selectedDishItem?.quantity ?: 1

            Column(
                modifier = Modifier
                    .width(396.dp)
                    .height(521.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Spacer(modifier = Modifier.height(40.dp))
                    Text(
                        text = stringResource(R.string.order_cancel_product),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        style = AppTypography.title().copy(color = AppColors2.textPrimary())
                    )
                    Spacer(modifier = Modifier.height(24.dp))

                    selectedDishItem?.let { dish ->
                        Text(
                            text = dish.spuName,
                            style = AppTypography.body().copy(color = AppColors2.textPrimary())
                        )
                    }

                    Spacer(modifier = Modifier.height(12.dp))
                    Row(
                        modifier = Modifier.width(156.dp).height(44.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Decrease is enabled only above 1, so the count never drops below 1; from
                        // 3 the taps give 2, then 1, and then the button turns disabled.
                        Image(
                            painter = painterResource(
                                if (quantityState.value > 1) R.drawable.ic_decrease_enable else R.drawable.ic_decrease_disable
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(44.dp)
                                .clickableNoIndication(quantityState.value > 1) {
                                    quantityState.value -= 1
                                }
                        )
                        Text(
                            text = quantityState.value.toString(),
                            style = AppTypography.numberText()
                        )
                        // Increase is enabled only below maxQuantity, so the count can climb back
                        // to the dish quantity but never past it; with no selected dish both
                        // buttons stay disabled at 1.
                        Image(
                            painter = painterResource(
                                if (quantityState.value < maxQuantity) R.drawable.ic_increase_enable else R.drawable.ic_increase_disable
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(44.dp).clickableNoIndication(enabled = quantityState.value < maxQuantity) {
                                quantityState.value += 1
                            }
                        )
                    }
                    Spacer(modifier = Modifier.height(24.dp))

                    // The price input is shown only for open-price dishes and receives the view
                    // model itself, so any price it edits is kept there and not in this dialog.
                    selectedDishItem?.let { dish ->
                        if (dish.is_open_price) {
                            NewDishAttrOpenPriceInputView(
                                showTitle = false,
                                valueStyle = AppTypography.priceText().copy(color = AppColors2.textPrimary()),
                                viewModel = viewModel,
                            )
                            Spacer(modifier = Modifier.height(24.dp))
                        }
                    }

                    Text(
                        text = stringResource(R.string.order_cancel_reason),
                        style = AppTypography.body().copy(color = AppColors2.textPrimary())
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    val reasonList = reasons.value

                    // Each fixed reason's position in the list is its index in refundReasonIndex,
                    // so reordering the list changes what a stored index means.
                    for (i in reasonList.indices) {
                        RefundSelectItem(
                            text = stringResource(reasonList[i]),
                            selected = selectedReason.value == i,
                            onClick = { selectedReason.value = i }
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                    }

                    // The index right after the fixed reasons stands for the free-text reason.
                    RefundSelectItemWithInput(
                        text = stringResource(R.string.order_other_reason),
                        selected = selectedReason.value == reasonList.size,
                        input = if (selectedReason.value == reasonList.size) viewModel.refundOtherReason.value else "",
                        onInputChange = {
                            viewModel.refundOtherReason.value = it
                            if (it.length > 50) {
                                // Input is cut to its first 50 characters, matching the "/50"
                                // counter in the input item; pasting 60 characters keeps the first
                                // 50.
                                viewModel.refundOtherReason.value = it.substring(0, 50)
                            } else {
                                viewModel.refundOtherReason.value = it
                            }
                        },
                        onClick = { selectedReason.value = reasonList.size },
                        requester = bringIntoViewRequester
                    )
                }

                CommonDivider(
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                // The requester is attached to the buttons row, so bringIntoView from the
                // free-text item scrolls the scrollable parents until the buttons are visible.
                DialogButtons(
                    modifier = Modifier.padding(horizontal = 40.dp).padding(bottom = 24.dp).bringIntoViewRequester(bringIntoViewRequester),
                    cancelText = R.string.common_cancel,
                    confirmText = R.string.common_confirm,
                    onCancel = {
                        isShow.value = false
                        viewModel.selectedDish.value = null
                        viewModel.clearDishHistory()
                    },
                    onConfirm = {
                        isShow.value = false
                        viewModel.checkPermissionDishRefund(quantityState.value)
                    }
                )
            }
        }
    }
}

/**
 * Draws one selectable reason row: when selected it uses the primary colour for border and text on
 * a white background, and otherwise the border colour with a light background and primary text
 * colour.
 */
@Composable
fun RefundSelectItem(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The click modifier comes before border and background, so the whole row, padding included,
    // reacts to a tap.
    Box(
        modifier = Modifier.fillMaxWidth().clickableNoIndication(onClick = onClick)
            .border(1.dp, if (selected) AppColors2.primary() else AppColors2.border(), AppShapes.itemShape())
            .background(if (selected) Color.White else AppColors2.lightBackground())
        ) {
        Text(
            text = text,
            modifier = Modifier.align(Alignment.CenterStart)
                .padding(start = 16.dp, end = 4.dp)
                .padding(vertical = 16.dp),
            style = AppTypography.body().copy(color = if (selected) AppColors2.primary() else AppColors2.textPrimary())
        )
    }
}

/**
 * Draws the free-text reason row, which shows a text field with a length counter only while
 * selected, and scrolls the requester's target into view whenever focus enters the row.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RefundSelectItemWithInput(
    text: String,
    selected: Boolean,
    input: String,
    requester: BringIntoViewRequester,
    onInputChange: (String) -> Unit,
    onClick: () -> Unit
) {
    // The scope belongs to this composition, so a pending scroll job is cancelled if the row
    // leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    Box(
        modifier = Modifier.padding(bottom = 24.dp)
            .fillMaxWidth()
                .clickableNoIndication(onClick = onClick)
                .border(1.dp, if (selected) AppColors2.primary() else AppColors2.border(), AppShapes.itemShape())
                .onFocusEvent {
                    // onFocusEvent on the Box also reports focus held by children, so focusing the
                    // text field inside triggers this branch.
                    if (it.isFocused) {
                        coroutineScope.launch {
                            // Waits 300 ms before the request, so the scroll is based on the
                            // layout as it stands after that pause, for example once a soft
                            // keyboard has resized the window.
                            delay(300)
                            requester.bringIntoView()
                        }
                    }
                }
                .background(if (selected) Color.White else AppColors2.lightBackground())

        ) {
        Column(modifier = Modifier.align(Alignment.CenterStart)) {
            // When selected, the bottom padding is removed because the text field follows directly
            // below the label.
            Text(
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = if (selected) 0.dp else 16.dp),
                text = text,
                style = AppTypography.body().copy(color = if (selected) AppColors2.primary() else AppColors2.textPrimary())
            )
            // The caller passes an empty input when this row is not selected, so the text field
            // only appears, and only shows the view model text, while the row is chosen.
            if (selected) {
                AppTextField(
                    value = input,
                    onValueChange = onInputChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(Color.White)
                        .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
                    placeholder = stringResource(R.string.enter_other_reason),
                    placeholderStyle = AppTypography.body().copy(color = AppColors2.textHint()),
                    textStyle = AppTypography.body().copy(color = AppColors2.textPrimary()),
                    bottomItem = {
                        Box {
                            // The counter counts every character, spaces included, but uses the
                            // hint colour while the input is blank; "abc" shows "3/50" in the
                            // primary text colour, and three spaces show "3" in the hint colour.
                            val str = buildAnnotatedString {
                                withStyle(SpanStyle(color = if (input.isNotBlank()) AppColors2.textPrimary() else AppColors2.textHint())) {
                                    append(input.length.toString())
                                }
                                withStyle(SpanStyle(color = AppColors2.textHint())){
                                    append("/50")
                                }
                            }
                            Text(
                                text = str,
                                modifier = Modifier.align(Alignment.BottomEnd),
                                style = AppTypography.caption()
                            )
                        }

                    }
                )
            }
        }
    }
}
