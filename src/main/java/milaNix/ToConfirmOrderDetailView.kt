/*
 * Draws a side panel for one pending sub-order: a dimmed strip on the left and a 364dp white
 * column holding a title bar, the dish list, payment and order details, and a bottom action bar.
 * Every piece reads the same OrderDetailViewModel, and each one looks up the shown sub-order on
 * its own as newSubOrders at index orderCount. The panel is drawn only while submitting is true.
 * Closing it from the back icon or the mask clears submitting and dialogVisible and then calls
 * loadOrder. dialogVisible switches the panel into its abnormal mode, which changes the title, the
 * colors and the action buttons. The print choices open local dialogs, which call printOrder or
 * printDishes on the view model.
 */
package milaNix

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.format.TimezoneDateManager
import app.settings.ShopSettingsState
import ext.orFalse
import printer.dialog.PrintOptionsDialog
import printer.dialog.PrintSelectDishDialog
import order.dialog.RemarkTextField
import ui.common.ActionButton
import ui.common.CommonDivider
import ui.PrimaryButton
import ui.common.commonDialog
import ui.common.CommonDashDivider
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.blankj.utilcode.util.ClipboardUtils
import com.fensaren.data.user.model.permissionAbnormal
import com.fensaren.data.user.model.permissionCancelOrder
import com.fensaren.data.user.model.permissionToNormal
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.R

/**
 * Emits sibling elements with no container of its own, so the caller's Column stacks them: the
 * table number, a dash divider, one row per dish with plain dividers between rows, an optional
 * remark, and a closing dash divider. The selected flag passed to each row tests the sub-order's
 * id against selectedIdList, so every row of one sub-order gets the same value.
 */
@Composable
fun OrderDetailView(
    viewModel: OrderDetailViewModel
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = viewModel.tableNo.value,
            style = AppTypography.header(),
            color = AppColors2.textTitle(),
        )
    }

    CommonDashDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
    )


    // getOrNull turns an out-of-range orderCount into null. The dish and remark section is then
    // skipped, but the table number and both dash dividers are still drawn.
    val orders = viewModel.orderDetail.value?.newSubOrders?.getOrNull(viewModel.orderCount)
    orders?.let { subOrderModel ->
        subOrderModel.dishesItems?.forEachIndexed { index, item ->
            OrderListItem(
                item,
                index,
                viewModel.selectedIdList.contains(orders.id)
            )
            // Puts a divider only between rows. With 3 dishes, indices 0 and 1 get one, and index
            // 2 (equal to 3 - 1) does not.
            if (index != (subOrderModel.dishesItems?.size
                    ?: 1) - 1
            ) {
                CommonDivider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = AppColors2.divider(),
                )
            }
        }

        // A null, empty or whitespace-only remark hides the whole remark block. The divider before
        // it separates the remark from the last dish row.
        if (!subOrderModel.remark.isNullOrBlank()) {
            CommonDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
                color = AppColors2.divider(),
            )
            RemarkTextField(
                modifier = Modifier.padding(16.dp),
                remark = subOrderModel.remark,
            )
        }
    }

    CommonDashDivider(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp),
    )
}

/**
 * Shows the payment total, order type, order id with a copy action, creation time and an optional
 * creator row, stacked with 16dp spacing. Nothing is emitted when either the order detail or the
 * selected sub-order is missing.
 */
@Composable
fun OtherDetailView(
    viewModel: OrderDetailViewModel
) {
    // Maps the sub-order's type code to a translated label. A code that is not one of these two
    // keys shows as blank text below.
    val orderTypeMap = mapOf(
        "in-store" to StringResourceUtils.getTranslatedString(R.string.order_dine_in),
        "take-away" to StringResourceUtils.getTranslatedString(R.string.order_takeaway)
    )

    val orderDetailModel = viewModel.orderDetail.value
    val orders = viewModel.orderDetail.value?.newSubOrders?.getOrNull(viewModel.orderCount)

    // Both early returns come before any UI is emitted, so a missing detail or sub-order leaves no
    // empty "Payment info" heading behind.
    orderDetailModel ?: return
    orders ?: return

    Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {

        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Payment info ", style = AppTypography.sectionTitle().copy(color = AppColors2.textTitle()))
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.order_total_amount),
                    style = AppTypography.body().copy(color = AppColors2.textTitle())
                )
                // A null fare or receivable_total shows as a formatted 0. weight(1f) gives the
                // value the width left after the label, so a long amount is cut with an ellipsis
                // on one line while the label keeps its full width.
                Text(
                    text = PriceFormatter.formatWithCurrency(orders.fare?.receivable_total ?: 0),
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.End,
                    style = AppTypography.body().copy(color = AppColors2.textPrice())
                )
            }
        }
        CommonDashDivider()
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                stringResource(R.string.order_type),
                style = AppTypography.body().copy(color = AppColors2.textTitle())
            )
            // A null type is looked up as the key "", which is not in the map, so the text falls
            // back to empty. Any unmapped code behaves the same way.
            Text(
                text = orderTypeMap[orders.type ?: ""] ?: "",
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
                style = AppTypography.body().copy(color = AppColors2.textContent())
            )
        }
        // The whole row is the copy target. The click re-reads the id from the view model when
        // tapped, instead of using the orders value captured at composition, and copies "" when
        // none is found. The success toast is shown either way.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.clickableNoIndication(onClick = {
                ClipboardUtils.copyText(
                    viewModel.orderDetail.value?.newSubOrders
                        ?.getOrNull(viewModel.orderCount)?.id ?: ""
                )
                ToastUtil.showPlainRes(R.string.order_copy_success)
            })
        ) {
            Text(
                stringResource(R.string.order_id),
                style = AppTypography.body().copy(color = AppColors2.textTitle())
            )
            Text(
                text = viewModel.orderDetail.value?.newSubOrders
                    ?.getOrNull(viewModel.orderCount)?.id ?: "",
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
                style = AppTypography.body().copy(color = AppColors2.textContent())
            )
            // The separator glyph and the copy icon only mark the row as copyable; the icon has no
            // content description.
            Text(
                text = "｜",
                style = AppTypography.body().copy(color = AppColors2.textContent()),
                modifier = Modifier.padding(horizontal = 2.dp)
            )
            Image(
                painter = painterResource(R.drawable.ic_copy),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .background(Color.White),
                colorFilter = ColorFilter.tint(AppColors2.outline())
            )
        }
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                stringResource(R.string.order_time),
                style = AppTypography.body().copy(color = AppColors2.textTitle())
            )
            // createAt is formatted through TimezoneDateManager with a fixed year-to-second
            // pattern, and the value is ellipsized like the other rows.
            Text(
                text = TimezoneDateManager.formatMillis(orders.createAt, pattern = "yyyy-MM-dd HH:mm:ss"),
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
                style = AppTypography.body().copy(color = AppColors2.textContent())
            )
        }
        // The creator row appears only when order_by is non-null and has non-whitespace text.
        orders.order_by?.let {
            if (it.isNotBlank()) {
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        stringResource(R.string.order_creator),
                        style = AppTypography.body().copy(color = AppColors2.textTitle())
                    )
                    Text(
                        it,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.End,
                        style = AppTypography.body().copy(color = AppColors2.textContent())
                    )
                }
            }
        }
    }
}

/**
 * Builds the 60dp header. When dialogVisible is true it uses the abnormal background and title;
 * otherwise it uses the primary color and the to-confirm title. The back icon closes the panel.
 * The print box only calls printOnClick, so the caller owns the print dialog state.
 */
@Composable
fun TitleBar(
    viewModel: OrderDetailViewModel,
    printOnClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(if (viewModel.dialogVisible.value) AppColors2.abnormal() else AppColors2.primary())
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Image(
            painter = painterResource(R.drawable.ic_toconfirm_back),
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
                .clickableNoIndication {
                    // Clearing submitting makes ToConfirmOrderDetailView return early on its next
                    // composition, which hides the panel. Clearing dialogVisible restores the
                    // normal mode before loadOrder refreshes the data. This is the same sequence
                    // the mask tap runs.
                    viewModel.submitting.value = false
                    viewModel.dialogVisible.value = false
                    viewModel.loadOrder()
                }
        )

        Text(
            if (viewModel.dialogVisible.value) stringResource(R.string.order_abnormal) else {
                stringResource(
                    R.string.order_status_toConfirm
                )
            }, style = AppTypography.toolbarTitle().copy(
                color = Color.White
            )
        )

        // The print box takes the bar's background, so only its border and label stand out. The
        // border turns to the content color in abnormal mode and stays white otherwise.
        Box(
            modifier = Modifier
                .width(66.dp)
                .height(28.dp)
                .clip(AppShapes.small())
                .background(if (viewModel.dialogVisible.value) AppColors2.abnormal() else AppColors2.primary())
                .border(
                    width = 1.dp,
                    color = if (viewModel.dialogVisible.value) AppColors2.textContent() else Color.White,
                    shape = AppShapes.small()
                )
                .clickableNoIndication {
                    printOnClick()
                },

            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.common_print), style = AppTypography.buttonLabel()
                        .copy(
                            color = Color.White
                        )
                )
            }
        }


    }
}

/**
 * Entry composable for the panel. The suppressed lint check covers the direct reads of
 * ShopSettingsState.userFlow.value below; such reads pick up the current user only when something
 * else triggers recomposition. The print dialogs are composed after the Box, so they are drawn
 * over the panel.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun ToConfirmOrderDetailView(
    viewModel: OrderDetailViewModel,
) {
    // Returning before the remember calls drops their state while the panel is hidden, so the
    // print flags start out false each time it reappears.
    if (!viewModel.submitting.value) return

    val showPrintDialog = remember { mutableStateOf<Boolean>(false) }

    val showPrintSelectDishDialog = remember { mutableStateOf<Boolean>(false) }

    // The Box holds the mask and the panel as one layer.
    Box(contentAlignment = Alignment.TopStart) {

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The mask takes all width left of the 364dp panel. Tapping it closes the panel in the
            // same order as the title bar's back icon.
            Spacer(modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(AppColors2.mask())
                .clickableNoIndication {
                    viewModel.submitting.value = false
                    viewModel.dialogVisible.value = false
                    viewModel.loadOrder()
                })

            // The empty click handler absorbs taps on the panel's own area, so they do nothing
            // instead of reaching what lies beneath the panel.
            Column(
                Modifier
                    .fillMaxHeight()
                    .width(364.dp)
                    .clickableNoIndication {}
                    .background(Color.White),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.SpaceBetween
            ) {

                // weight(1f) gives the scrolling part only the height left after the divider and
                // the 72dp action bar, so the action bar stays pinned at the bottom while the
                // details scroll.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {

                    //title bar
                    TitleBar(viewModel = viewModel, printOnClick = {
                        showPrintDialog.value = true
                    })

                    OrderDetailView(viewModel)

                    // The 72dp bottom padding adds blank space after the last detail row at the
                    // end of the scroll.
                    Column(
                        modifier = Modifier.padding(bottom = 72.dp),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top
                    ) {
                        OtherDetailView(viewModel)
                    }
                }

                CommonDivider(modifier = Modifier.padding(vertical = 16.dp))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {

                    // These dialog flags are remembered inside the action row, so they last only
                    // as long as the panel is composed and reset when it is reopened.
                    val showAbnormalDialog = remember { mutableStateOf<Boolean>(false) }
                    val showNormalDialog = remember { mutableStateOf<Boolean>(false) }
                    val showCancelDialog = remember { mutableStateOf<Boolean>(false) }

                    // Abnormal mode offers only "mark normal", and only when that permission is
                    // held. Normal mode offers the abnormal icon and Cancel, each behind its own
                    // permission, plus Confirm, which has no permission check.
                    if (viewModel.dialogVisible.value) {

                        // With no user loaded, the safe-call chain yields null, and orFalse has to
                        // turn that into a Boolean for the if. The button is hidden in that case.
                        if (ShopSettingsState.userFlow.value?.permissionToNormal().orFalse()) {
                            ActionButton(
                                modifier = Modifier.weight(1f),
                                text = stringResource(id = R.string.order_mark_normal_title),
                                onClick = {
                                    showNormalDialog.value = true
                                },
                            )
                        }

                    } else {

                        // The abnormal action is an icon-only 38x40dp box. It does not take a
                        // weight, so Cancel and Confirm split the remaining width.
                        if (ShopSettingsState.userFlow.value?.permissionAbnormal().orFalse()) {
                            Box(
                                modifier = Modifier
                                    .clip(AppShapes.medium())
                                    .height(40.dp)
                                    .width(38.dp)
                                    .border(1.dp, AppColors2.outline(), AppShapes.medium())
                                    .clickableNoIndication {
                                        showAbnormalDialog.value = true
                                    }, contentAlignment = Alignment.Center
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.ic_abnormal),
                                    contentDescription = null,
                                    modifier = Modifier.size(22.dp)
                                )
                            }
                        }


                        if (ShopSettingsState.userFlow.value?.permissionCancelOrder().orFalse()) {
                            ActionButton(
                                modifier = Modifier.weight(1f),
                                text = stringResource(R.string.common_cancel),
                                onClick = {
                                    showCancelDialog.value = true
                                },
                            )
                        }

                        // acceptSubOrder is called first, and the status check then reads
                        // orderDetail. A missing detail or history list gives -1. An existing
                        // history list of any size, even 0, together with exactly one new
                        // sub-order sets orderStatusState to "to_pay". Example: history of size 0
                        // and one new sub-order gives 0 >= 0, so "to_pay" is set; a null history
                        // gives -1, so the status is left unchanged.
                        PrimaryButton(
                            modifier = Modifier.weight(1f),
                            text = stringResource(id = R.string.common_confirm),
                            onClick = {
                                viewModel.acceptSubOrder()
                                val hisSubOrderSize =
                                    viewModel.orderDetail.value?.hisSubOrders?.size ?: -1
                                if (hisSubOrderSize >= 0 && viewModel.orderDetail.value?.newSubOrders?.size == 1) {
                                    viewModel.orderStatusState.value = "to_pay"
                                }
                            },
                        )
                    }

                    // cancel order confirmation
                    commonDialog(
                        visible = showCancelDialog.value,
                        message = stringResource(R.string.order_cancel_dialog),
                        cancelText = stringResource(R.string.common_cancel),
                        confirmText = stringResource(R.string.common_confirm),
                        onConfirm = {
                            val hisSubOrderSize =
                                viewModel.orderDetail.value?.hisSubOrders?.size ?: -1
                            if (hisSubOrderSize > 0 && viewModel.orderDetail.value?.newSubOrders?.size == 1) {
                                // The cancel test uses > 0, unlike Confirm's >= 0. With an empty
                                // history list and one new sub-order, cancelling leaves the status
                                // unchanged, while confirming sets "to_pay". Here the status is
                                // set before rejectSubOrder is called.
                                viewModel.orderStatusState.value = "to_pay"
                            }
                            viewModel.rejectSubOrder()
                            showCancelDialog.value = false
                        },
                        onCancel = {
                            showCancelDialog.value = false
                        },
                        onDismissRequest = {
                            showCancelDialog.value = false
                        },
                    )

                    // mark as abnormal confirmation
                    commonDialog(
                        visible = showAbnormalDialog.value,
                        title = stringResource(R.string.order_mark_abnormal_title),
                        message = stringResource(R.string.order_mark_abnormal),
                        cancelText = stringResource(R.string.common_cancel),
                        confirmText = stringResource(R.string.common_confirm),
                        onConfirm = {
                            viewModel.markAbnormal()
                            showAbnormalDialog.value = false
                        },
                        onCancel = {
                            showAbnormalDialog.value = false
                        },
                        onDismissRequest = {
                            showAbnormalDialog.value = false
                        },
                    )

                    // mark as normal confirmation
                    commonDialog(
                        visible = showNormalDialog.value,
                        title = stringResource(R.string.order_mark_normal_title),
                        message = stringResource(R.string.order_mark_normal),
                        cancelText = stringResource(R.string.common_cancel),
                        confirmText = stringResource(R.string.common_confirm),
                        onConfirm = {
                            viewModel.markNormal()
                            showNormalDialog.value = false
                        },
                        onCancel = {
                            showNormalDialog.value = false
                        },
                        onDismissRequest = {
                            showNormalDialog.value = false
                        },
                    )
                }
            }
        }
    }

    // "onPreparation" opens the dish picker without clearing showPrintDialog, so the options
    // dialog stays composed alongside it. Only onDismiss clears the flag, and "onOrder" prints
    // without closing it.
    if (showPrintDialog.value) {
        // The kitchen tickets go through the dish picker, whose "all" entry selects every dish
        // of the sub-order; the receipt is the sub-order's.
        PrintOptionsDialog(
            onPreparation = {
                showPrintSelectDishDialog.value = true
            },
            onOrder = {
                viewModel.printOrder(true)
            },
            onDismiss = {
                showPrintDialog.value = false
            },
        )
    }

    // Picking dishes closes the picker before calling printDishes, while the options dialog flag
    // is left as it was. Dismissing the picker only closes the picker.
    if (showPrintSelectDishDialog.value) {
        PrintSelectDishDialog(
            viewModel.getDistinctDishes(true),
            onSelect = {
                showPrintSelectDishDialog.value = false
                viewModel.printDishes(it, true)
            },
            onDismiss = {
                showPrintSelectDishDialog.value = false
            },
        )
    }

}
