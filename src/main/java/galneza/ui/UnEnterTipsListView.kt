/*
 * Draws a right-aligned panel for entering staff tips before a forced settlement, shown only while
 * ShiftViewModel reports that settlement is running. When it opens, the content asks
 * ShiftTipsListViewModel to load tips for the settlement time window, then shows a spinner, an
 * empty message, or a lazy list with one block per staff. Each block has a title row with a
 * batch-entry button, a header row and a paged set of order rows; each row's tip cell shows the
 * settled value, the entered value, a placeholder or an entry box. viewModel() returns the
 * instance held by the nearest ViewModelStoreOwner, so every composable here shares the same
 * ShiftViewModel, ShiftTipsListViewModel, BillViewModel and CalculatorViewModel, and state changes
 * made in one show up in all of them. The bottom bar either clears the running flag, which removes
 * the whole panel, or calls saveEnterTips.
 */
package galneza.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import com.fensaren.data.change_schedule.model.EnterTipsItemModel
import com.fensaren.data.change_schedule.model.StaffEnterTipsModel
import com.fensaren.data.order.model.detail_v2.getTipsPaymentMethodName
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import util.BooleanUtils
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonDivider
import ui.common.CommonLoadingView
import ui.common.EmptyStateView
import ui.common.PrimaryActionButton

@Composable
fun UnEnterTipsListView() {
    // Both view models are also used by the content and bottom bar, so the flag read here and the
    // flag cleared by Cancel are the same state.
    val viewModel = viewModel<ShiftViewModel>()
    val shiftTipsViewModel = viewModel<ShiftTipsListViewModel>()

    // The whole overlay exists only while the flag is true, so clearing it anywhere tears down the
    // panel and every composable under it.
    if (viewModel.isCompelSettleRunning) {
        Box(modifier = Modifier
            .fillMaxWidth()
            .background(AppColors2.background())
            .clickableNoIndication {
                // The panel itself has an empty click handler, so only taps on the backdrop
                // outside the 652 dp panel reach this point. They dismiss the overlay only while
                // the list is loading or empty, so a populated list can only be left through the
                // Cancel button.
                if (shiftTipsViewModel.loadState.value == LoadState.Loading || shiftTipsViewModel.staffEnterTipsList.isEmpty()) {
                    viewModel.setCompelSettleRunning(false)
                }
            }, contentAlignment = Alignment.TopEnd) {
            // The backdrop is full width with TopEnd alignment, so the fixed-width panel sits at
            // the top end of the screen.
            UnEnterTipsListContentView()
        }
    }
}

//小费录入List Compose
@Composable
fun UnEnterTipsListContentView() {
    // These are the same instances the parent obtained, because they come from the same store
    // owner.
    val viewModel = viewModel<ShiftViewModel>()
    val shiftTipsViewModel = viewModel<ShiftTipsListViewModel>()

    // This is keyed on the running flag, and the parent composes this view only while that flag is
    // true, so the load runs each time the panel opens. If the settlement state or its times are
    // null, both bounds fall back to 0L.
    LaunchedEffect(viewModel.isCompelSettleRunning) {
        shiftTipsViewModel.initTipsScreen(
            viewModel.settlementState.value?.times?.start_time ?: 0L,
            viewModel.settlementState.value?.times?.end_time ?: 0L
        )
    }
    //容器
    Scaffold(modifier = Modifier
        .width(652.dp)
        .fillMaxHeight()
        .background(Color.White)
        .clickableNoIndication {},
        topBar = { UnEnterTipsListTopView() },
        bottomBar = {
            if (shiftTipsViewModel.loadState.value != LoadState.Loading) {
                // The bottom bar is hidden while loading, so Cancel and Save cannot act before the
                // list exists.
                UnEnterTipsListBottomView()
            }
        }) {
        // Any state other than loading with an empty staff list falls through to the empty view.
        if (shiftTipsViewModel.loadState.value == LoadState.Loading) {
            // While this spinner shows, the bottom bar is also absent.
            CommonLoadingView()
        } else if (shiftTipsViewModel.staffEnterTipsList.isNotEmpty()) {
            // The extra bottom padding from the Scaffold keeps the last rows clear of the 72 dp
            // bottom bar. The 24 dp spacing separates the staff blocks.
            LazyColumn(
                modifier = Modifier
                    .padding(12.dp)
                    .padding(bottom = it.calculateBottomPadding())
                    .fillMaxSize(), verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // Each staff entry becomes exactly one lazy item, and all of its visible order
                // rows are composed inside that item.
                StaffTipsListContent(shiftTipsViewModel)
            }
        } else {
            // This also covers a finished load that returned no staff. Backdrop taps can close the
            // panel in this state.
            EmptyStateView(text = stringResource(R.string.common_empty))
        }
    }
}

//小费Title
@Composable
fun UnEnterTipsListTopView() {
    //容器
    Column(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This is the fixed panel title. It is centered and padded to a 14 dp band above the
        // divider.
        Text(
            modifier = Modifier
                .padding(vertical = 14.dp)
                .fillMaxWidth(),
            text = stringResource(id = R.string.end_tips_entry),
            textAlign = TextAlign.Center,
            style = AppTypography.title().copy(color = AppColors2.textPrimary())
        )
        // The 1 dp divider separates the title from the scrolling list.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp), color = AppColors2.divider()
        )
    }
}

/**
 * This is a plain LazyListScope extension rather than a composable, so it can only add items. Each
 * item's position in staffEnterTipsList becomes the staffIndex that the row views pass back to the
 * view model to address that staff.
 */
fun LazyListScope.StaffTipsListContent(shiftTipsListViewModel: ShiftTipsListViewModel) {
    // apply makes staffEnterTipsList read from the given view model and not from a new lookup.
    shiftTipsListViewModel.apply {
        // Items are addressed by position only, so staffIndex stays valid only while the list
        // keeps its order.
        items(staffEnterTipsList.size) { index ->
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                // The staff's name is passed into the parameter named shiftName. Only a name is
                // shown here.
                UnEnterTipsListTitleView(index, staffEnterTipsList[index].staffName)
                // The column header repeats inside every staff block, so each block reads as its
                // own table.
                UnEnterTipsListHeaderView()
                // The whole staff model is passed so the row view can read both enterTipsList and
                // the visible-count state.
                UnEnterTipsListItemView(index, staffEnterTipsList[index])
            }
        }
    }
}

//小費Title
@Composable
fun UnEnterTipsListTitleView(staffIndex: Int, shiftName: String) {
    // This view gets its own handles to the shared view models instead of taking them as
    // parameters.
    val shiftTipsListViewModel = viewModel<ShiftTipsListViewModel>()
    val shiftBillViewModel = viewModel<BillViewModel>()
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    //容器
    Row(
        modifier = Modifier
            .height(36.dp)
            .fillMaxWidth()
            .background(Color.White), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The staff icon is fixed at 24 dp and has no content description.
        Image(
            modifier = Modifier.size(24.dp),
            painter = painterResource(id = R.drawable.ic_start_shift_staff_icon),
            contentDescription = null
        )
        // Long names are cut to one line within 400 dp, so the batch button always keeps its
        // space.
        Text(
            modifier = Modifier.widthIn(max = 400.dp),
            text = shiftName,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.title().copy(color = AppColors2.textPrimary())
        )
        // The weighted spacer pushes the batch button to the far end of the row.
        Spacer(Modifier.weight(1f))
        // Batch entry calls showEnterTipsDialog with true, this staffIndex and row 0, then calls
        // capToMax(0L, amountOutput). Each dialog-opening tap in this file uses the same pair of
        // calls, differing only in the flag and the row index.
        ActionButton(modifier = Modifier
            .height(24.dp),
            contentModifier = Modifier.padding(horizontal = 8.dp),
            text = stringResource(id = R.string.end_batch_entry),
            size = ButtonSize.Small,
            onClick = {
                shiftTipsListViewModel.showEnterTipsDialog(true, staffIndex, 0, shiftBillViewModel)
                calculatorViewModel.capToMax(0L, calculatorViewModel.amountOutput)
            })
    }
}

//小費Header
@Composable
fun UnEnterTipsListHeaderView() {
    // The header labels come from the view model's tableHeaders, not from string resources here.
    val shiftTipsListViewModel = viewModel<ShiftTipsListViewModel>()
    //容器
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(AppColors2.headerBackground()), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
    ) {
        // Each label takes equal weight, as do the six cells of every order row: table, bill,
        // status, amount, tip and time. The columns line up only when tableHeaders holds six
        // labels.
        shiftTipsListViewModel.tableHeaders.forEach { item ->
            Text(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                text = item,
                color = AppColors2.textPrimary(),
                textAlign = TextAlign.Start,
                style = AppTypography.body()
            )
        }
    }
}

@Composable
fun UnEnterTipsListItemView(staffIndex: Int, model: StaffEnterTipsModel) {
    // This reads the same shared instances so that taps in a row reach the view model behind the
    // title row.
    val shiftTipsListViewModel = viewModel<ShiftTipsListViewModel>()
    val shiftBillViewModel = viewModel<BillViewModel>()
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    //容器
    model.apply {
        // Only the first showEnterTipsListIndex.value orders are drawn, so that value must not
        // exceed enterTipsList.size. For example, with 12 orders and a value of 5, rows 0 to 4
        // appear and the "more" link is shown.
        for (index in 0..<showEnterTipsListIndex.value) {
            // Each row is followed by its own divider inside this column.
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                // The cells are, in order: table/meal label, bill number, entry status, paid
                // amount, tip cell, and checkout time. A null checkout_time is formatted as 0
                // millis.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
                ) {
                    //带桌号，带外卖单号
                    val tableString = with(StringBuilder()) {
                        // This combines table and meal numbers. With table "A3" and meal "12" the
                        // label is "A3(#12)", with only meal "12" it is "#12", and with neither it
                        // falls back to "-". Blank values count as missing.
                        if (enterTipsList[index].item.table_num.isNullOrBlank()) {
                            if (!enterTipsList[index].item.meal_number.isNullOrBlank()) {
                                append("#${enterTipsList[index].item.meal_number}")
                            }
                        } else {
                            append(enterTipsList[index].item.table_num)
                            if (!enterTipsList[index].item.meal_number.isNullOrBlank()) {
                                append("(#${enterTipsList[index].item.meal_number})")
                            }
                        }
                        toString().ifEmpty {
                            "-"
                        }
                    }
                    // The empty click handler with a clickKey absorbs taps on this cell and does
                    // nothing else.
                    Text(
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .weight(1f)
                            .clickableNoIndication(clickKey = "UnEnterTipsListItemView") { },
                        text = tableString,
                        color = AppColors2.textPrimary(),
                        style = AppTypography.body()
                    )
                    // A null or empty bill number both display as "-".
                    Text(
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .weight(1f),
                        text = enterTipsList[index].item.bill_no.orEmpty().ifEmpty { "-" },
                        color = AppColors2.textPrimary(),
                        style = AppTypography.body()
                    )
                    //是否录入
                    Row(
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .weight(1f), verticalAlignment = Alignment.CenterVertically
                    ) {
                        // enter_status goes through BooleanUtils.isTrue, so a null status is
                        // treated as not entered. The same test picks the background, the label
                        // and the text color.
                        Box(modifier = Modifier
                            .clip(AppShapes.medium())
                            .height(24.dp)
                            .background(if (BooleanUtils.isTrue(enterTipsList[index].item.enter_status)) AppColors2.enteredBackground() else AppColors2.notEnteredBackground()),
                            contentAlignment = Alignment.TopStart) {
                            // The status label is centered in a 24 dp rounded chip that is as wide
                            // as its text plus 8 dp on each side.
                            Text(
                                modifier = Modifier
                                    .padding(horizontal = 8.dp)
                                    .align(Alignment.Center),
                                text = stringResource(if (BooleanUtils.isTrue(enterTipsList[index].item.enter_status)) R.string.tips_already_entered else R.string.tips_not_entered),
                                style = AppTypography.caption().copy(color = if (BooleanUtils.isTrue(enterTipsList[index].item.enter_status)) AppColors2.enteredText() else AppColors2.notEnteredText())
                            )
                        }
                    }
                    //支付金额
                    Text(
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .weight(1f),
                        text = MoneyFormatter.formatAmount(enterTipsList[index].item.amount ?: 0),
                        color = AppColors2.textPrimary(),
                        style = AppTypography.body()
                    )
                    //小费信息
                    if (BooleanUtils.isTrue(enterTipsList[index].item.is_settled()) || BooleanUtils.isTrue(enterTipsList[index].item.tips?.is_settled())) {
                        //已封账：直接展示
                        Text(
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 12.dp),
                            text = if ((enterTipsList[index].item.tips?.amount ?: -1L) > -1L) "${
                                MoneyFormatter.formatAmount(
                                    enterTipsList[index].item.tips?.amount ?: 0
                                )
                            } / ${getTipsPaymentMethodName(enterTipsList[index].item.tips?.payment_method) ?: ""}"
                            else "--",
                            color = AppColors2.textPrimary(),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = AppTypography.body()
                        )
                    } else {
                        //未封账：录入View
                        if (enterTipsList[index].tips_show.value.isNotEmpty()) {
                            // Only orders where neither the order nor its tip is settled reach
                            // this branch. Settled ones show the tip amount and payment method
                            // name, or "--" when the tip amount is null or below zero. A non-empty
                            // tips_show means a value was already entered, so it is shown even if
                            // editing is no longer allowed.
                            AlreadyEditedEnterTipView(Modifier.weight(1f), enterTipsList[index]) {
                                // This uses the same call as batch entry, but with false and this
                                // row's index.
                                shiftTipsListViewModel.showEnterTipsDialog(false, staffIndex, index, shiftBillViewModel)
                                calculatorViewModel.capToMax(0L, calculatorViewModel.amountOutput)
                            }
                        } else {
                            // If nothing has been entered and the row cannot be edited, a "--"
                            // placeholder with no click action is shown.
                            if (enterTipsList[index].isTipsNotAllowEdit()) {
                                NotAllowTipsView(Modifier.weight(1f))
                            } else {
                                // An editable row with no value shows the "0" entry box. Tapping
                                // it opens entry for this staff and row.
                                NormalEnterTipView(Modifier.weight(1f)) {
                                    shiftTipsListViewModel.showEnterTipsDialog(false, staffIndex, index, shiftBillViewModel)
                                    calculatorViewModel.capToMax(0L, calculatorViewModel.amountOutput)
                                }
                            }
                        }
                    }
                    //时间
                    Text(
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .weight(1f),
                        text = TimezoneDateManager.formatMillis(enterTipsList[index].item.checkout_time ?: 0, "yyyy-MM-dd HH:mm"),
                        color = AppColors2.textPrimary(),
                        style = AppTypography.body()
                    )

                }
                // The divider sits under each rendered row, including the last visible one.
                CommonDivider()
            }
        }
        // The link appears whenever the visible count differs from the list size. Tapping it calls
        // showMoreStaff with this staff's index, and that call must change showEnterTipsListIndex
        // for more rows to appear.
        if (showEnterTipsListIndex.value != enterTipsList.size) {
            //加载更多
            Box(modifier = Modifier
                .height(28.dp)
                .fillMaxWidth()
                .clickableNoIndication {
                    // The whole 28 dp strip is the tap target, not just the text and arrow.
                    shiftTipsListViewModel.showMoreStaff(staffIndex)
                }, contentAlignment = Alignment.BottomCenter) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The label and the arrow share the accent color, so they read as one link.
                    Text(
                        text = stringResource(id = R.string.end_more), color = AppColors2.accent(), style = AppTypography.caption()
                    )
                    // The down arrow is tinted to the accent color and has no content description.
                    Image(
                        painter = painterResource(id = R.drawable.ic_drop_arrow_down),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(AppColors2.accent())
                    )
                }
            }
        }
    }
}

//查看录入的小费
@Composable
fun AlreadyEditedEnterTipView(
    modifier: Modifier,
    tip: EnterTipsItemModel,
    onClick: () -> Unit
) {
    // The cell accepts taps and shows the edit icon only if the order is unsettled, the tip is
    // unsettled and not pre-authorized, and editing is allowed. Because the caller checks
    // tips_show before isTipsNotAllowEdit, an entered but non-editable tip lands here and is shown
    // read-only.
    val enterTipItemBowOperable =
        !(BooleanUtils.isTrue(tip.item.is_settled()) || BooleanUtils.isTrue(tip.item.tips?.is_settled()) || BooleanUtils.isTrue(
            tip.item.tips?.is_pre_auth()
        ) || tip.isTipsNotAllowEdit())
    //容器
    Column(modifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 12.dp)
        .clickableNoIndication() {
            // When the cell is not operable, the tap is swallowed instead of being passed to the
            // parent.
            if (enterTipItemBowOperable) {
                onClick.invoke()
            }
        }, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // The text takes the remaining width, so the optional 16 dp icon stays at the end.
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top
        ) {
            // This shows the formatted tips_show text prepared by the view model, cut to one line.
            Text(
                modifier = Modifier.weight(1f),
                text = tip.tips_show.value,
                color = AppColors2.textPrimary(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.body()
            )
            // The edit icon appears under the same rule as the click, so a visible icon always
            // means the tap will act.
            if (enterTipItemBowOperable) Image(
                painter = painterResource(id = R.drawable.ic_tips_enter), modifier = Modifier.size(16.dp), contentDescription = null
            )
        }
        // The "already edited" marker is a second line under the value, shown only when
        // is_already_edited is true.
        if (tip.is_already_edited()) {
            Text(
                text = "(${stringResource(id = R.string.end_already_edited)})", color = AppColors2.textSecondary(), style = AppTypography.body()
            )
        }
    }
}


/**
 * This is the entry box for a row with no value yet. The whole bordered area is the tap target and
 * it always calls onClick.
 */
@Composable
fun NormalEnterTipView(modifier: Modifier, onClick: () -> Unit) {
    //容器
    Row(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp)
            .padding(vertical = 7.dp)
            .border(1.dp, AppColors2.border(), AppShapes.medium())
            .clickableNoIndication() { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The literal "0" is placeholder text in the accent color, not the row's stored amount.
        Text(
            modifier = Modifier
                .padding(start = 8.dp)
                .padding(top = 4.dp),
            text = "0",
            style = AppTypography.body(),
            color = AppColors2.textAccent()
        )
    }
}

//展示不可录入按钮
@Composable
fun NotAllowTipsView(modifier: Modifier) {
    // This mirrors the padding and inner row of AlreadyEditedEnterTipView, so "--" lines up with
    // entered values in the same column.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The placeholder is plain text with no click or icon, so the cell cannot be opened.
            Text(
                modifier = Modifier.weight(1f),
                text = "--",
                color = AppColors2.textPrimary(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.body()
            )
        }
    }
}

/**
 * This bar is shown only after loading ends and is fixed at 72 dp, which the list's bottom padding
 * depends on.
 */
@Composable
fun UnEnterTipsListBottomView() {
    // The same ShiftViewModel as the parent, so clearing the flag here removes the panel.
    val shiftViewModel = viewModel<ShiftViewModel>()
    val shiftTipsViewModel = viewModel<ShiftTipsListViewModel>()
    //容器
    Column(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth()
            .height(72.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The divider separates the bar from the scrolling list above it.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp), color = AppColors2.divider()
        )
        // The buttons split the width equally when both are shown. When the list is empty, Cancel
        // alone fills the row.
        Row(
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Cancel only clears the running flag. Because the parent checks that flag, the
            // overlay disappears and nothing is saved.
            ActionButton(modifier = Modifier.weight(1f), text = stringResource(id = R.string.common_cancel), onClick = {
                shiftViewModel.setCompelSettleRunning(false)
            })
            // Save is offered only when there are staff rows to collect. It passes the shared
            // ShiftViewModel to saveEnterTips together with the tips state already held in
            // ShiftTipsListViewModel.
            if (shiftTipsViewModel.staffEnterTipsList.isNotEmpty()) {
                PrimaryActionButton(modifier = Modifier.weight(1f), text = stringResource(id = R.string.common_save), onClick = {
                    //收集录入小费的信息
                    shiftTipsViewModel.saveEnterTips(shiftViewModel)
                })
            }
        }
    }
}
