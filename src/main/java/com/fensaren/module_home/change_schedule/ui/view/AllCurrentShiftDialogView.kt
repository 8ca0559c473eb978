/*
 * Shows a dialog that lists the shifts currently open, reading them from a ShiftViewModel that
 * every composable here fetches with viewModel(), so they all share the instance held by the
 * nearest ViewModelStoreOwner. The dialog is visible while isBusy is true; dismissing it or
 * tapping a shift clears that flag. A tapped shift is passed to IxriToViewModel.loadStat. When
 * shiftList is empty, an illustrated placeholder takes the list's place. The bottom bar offers
 * starting a shift, hidden while isSyncing is true, and a link to past shift records whose address
 * comes from remote config. AllCurrentShiftItemView is a second row layout that shows the creator,
 * duration and start time with an end-shift button.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import config.RemoteConfig
import app.ext.clickableNoIndication
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import link.LinkHandler
import app.print2.DurationFormatter
import app.settings.ShopSettingsState
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import kotlin.math.abs

@Composable
fun AllCurrentShiftDialogView() {
    val shiftViewModel: ShiftViewModel = viewModel()
    val ixriToViewModel: IxriToViewModel = viewModel()
    // The list state is remembered across recompositions, so the scroll position holds while
    // shiftList updates in place.
    val lazyListState = rememberLazyListState()
    // Finds the first shift whose creatorId equals the signed-in user's id, read once per
    // composition from userFlow.value. Only its null or non-null state matters: it picks the
    // height cap for the Scaffold below.
    val creatorIsMe = shiftViewModel.shiftList.firstOrNull { it.creatorId == ShopSettingsState.userFlow.value?.userId }

    // The dialog is fixed at 494dp wide and may grow from 304dp to 570dp tall to fit its content.
    // Its visibility is driven entirely by isBusy, so every way of closing it goes through
    // setBusy(false).
    CommonCloseableDialog(
        modifier = Modifier
            .width(494.dp)
            .heightIn(min = 304.dp, max = 570.dp),
        content = {
            Column(
                modifier = Modifier
                    .padding(top = 40.dp)
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.shift_ongoing_shifts),
                    style = AppTypography.titleStyle().copy(color = AppColors2.titleTextColor()),
                    modifier= Modifier.padding(bottom = 24.dp))
                // The bottom bar sits inside this Scaffold, and the cap leaves the list whatever
                // room the bar does not use. An empty list gets 300dp. If one of the shifts
                // belongs to the current user, the cap is 345dp. Otherwise it is 395dp.
                Scaffold(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .heightIn(
                            max = if (shiftViewModel.shiftList.isEmpty()) 300.dp else
                                if (creatorIsMe != null) 345.dp else
                                    395.dp,
                        ),
                    bottomBar = { AllCurrentShiftBottomBar() }
                ) { paddingValues ->
                    Column(
                        modifier = Modifier
                            .padding(paddingValues)
                            .padding(horizontal = 16.dp)
                            .fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // With no shifts, the placeholder gets no bottom padding while a sync is
                        // running. Otherwise it gets 100dp, which together with its fixed 200dp
                        // height fills the 300dp cap.
                        if (shiftViewModel.shiftList.isEmpty()) {
                            EmptyCurrentShiftView(
                                if (shiftViewModel.isSyncing)
                                    0.dp
                                else 100.dp)
                        } else {
                            LazyColumn(
                                state = lazyListState,
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Items are keyed by the shift id, so each row keeps its state tied to
                                // its shift when the list changes. Compose rejects duplicate keys,
                                // so the id must be unique within shiftList. Tapping a row
                                // clears the busy flag first and then opens the stat dialog for
                                // that shift.
                                itemsIndexed(
                                    items = shiftViewModel.shiftList,
                                    key = { _, item -> item.id }
                                ) { _, item ->
                                    ShiftSummaryItemView(
                                        shiftInfo = item,
                                        onClick = {
                                            shiftViewModel.setBusy(false)
                                            ixriToViewModel.loadStat(item)
                                        })
                                }
                            }
                        }
                    }
                }
            }
        },
        onDismissRequest = { shiftViewModel.setBusy(false) },
        showDialog = shiftViewModel.isBusy,)
}

/**
 * Lays out the no-shifts placeholder as a centred image over a message. The caller's padding is
 * applied before the 200dp height, so it adds to that height rather than eating into it. For
 * example, 100dp of padding makes the view take 300dp in total.
 */
@Composable
fun EmptyCurrentShiftView(bottomPadding: Dp,) {
    Column(
        modifier = Modifier
            .padding(bottom = bottomPadding)
            .fillMaxWidth()
            .height(200.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image is decorative, so it has no content description. It is 160dp wide, with 8dp of
        // space below it before the message.
        Image(
            painter = painterResource(R.drawable.ic_empty_shift),
            contentDescription = null,
            modifier = Modifier
                .width(160.dp)
                .padding(bottom = 8.dp))
        Text(
            text = stringResource(R.string.shift_no_ongoing_shifts),
            style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryTextColor()),
        )
    }
}
/**
 * Draws one shift as a white bordered card showing net sales and expected cash. Tapping anywhere
 * on the card and tapping the detail button both run the same onClick, so the caller handles a
 * single action.
 */
@Composable
fun ShiftSummaryItemView(
    shiftInfo: ShiftInfoItemModel,
    onClick: () -> Unit,
) {
    // A shift without a cash drawer summary shows an expected cash of zero instead of failing.
    val expectedCash = shiftInfo.cashDrawerSummary?.expectedCash ?: 0L
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = AppShapes.cardShape()
            )
            .border(
                width = 1.dp,
                color = AppColors2.borderColor(),
                shape = AppShapes.cardShape())
            .clickableNoIndication { onClick() }
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The 24dp icon matches the 24dp height of the title row, so the two line up at the top.
        Image(
            painter = painterResource(R.drawable.ic_shift_summary),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )

        Column(
            modifier = Modifier
                .weight(1f)  // Take up remaining space
                .fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The label is capped at 200dp and set to end with an ellipsis when it does not
                // fit. This keeps room free for the button column on the right.
                Text(
                    text = stringResource(R.string.shift_shift_summary),
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.widthIn(max = 200.dp),
                    style = AppTypography.titleStyle().copy(color = AppColors2.titleTextColor())
                )

            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.shift_actual_sales) + ":",
                    style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryTextColor())
                )
                // A missing summary falls back to 0, so the card shows a zero amount rather than
                // no value.
                Text(
                    text = MoneyFormatter.formatCurrency(shiftInfo.summary?.netSales ?: 0L),
                    style = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor())
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.print_expected_cash) + ":",
                    style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryTextColor())
                )
                // Negative amounts are shown as a minus sign and a space in front of the formatted
                // absolute value. For example, -1500 is shown as "- " followed by
                // formatCurrency(1500), so the formatter only ever sees amounts of zero or more.
                Text(
                    text = if (expectedCash >= 0)
                        MoneyFormatter.formatCurrency(expectedCash)
                    else
                        "- ${MoneyFormatter.formatCurrency(abs(expectedCash))}",
                    style = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor())
                )
            }
        }
        // The 35dp top padding pushes the button down, away from the title line and next to the
        // figures.
        Column(
            modifier = Modifier.padding(top = 35.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ActionButton(
                text = stringResource(R.string.shift_detail),
                onClick = { onClick() },
                size = ButtonSize.Medium,
                modifier = Modifier
                    .widthIn(min = 80.dp)
                    .padding(horizontal = 12.dp)
            )
        }
    }
}
/**
 * Draws an open shift as a card showing its creator, net sales, elapsed duration and start time,
 * with an end-shift button. Like the summary card, tapping the whole card and tapping the button
 * run the same onClick.
 */
@Composable
fun AllCurrentShiftItemView(
    shiftInfo: ShiftInfoItemModel,
    onClick: () -> Unit
) {
    val viewModel: ShiftViewModel = viewModel()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = AppShapes.cardShape()
            )
            .border(
                width = 1.dp,
                color = AppColors2.borderColor(),
                shape = AppShapes.cardShape())
            .clickableNoIndication { onClick() }
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_start_shift_staff_icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )

        Column(
            modifier = Modifier
                .weight(1f)  // Take up remaining space
                .fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A null creator shows as empty text. The name is limited to 150dp so the "my
                // shift" tag still fits in the row.
                Text(
                    text = shiftInfo.creator ?: "",
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.widthIn(max = 150.dp),
                    style = AppTypography.titleStyle().copy(color = AppColors2.titleTextColor())
                )
                // The "(my shift)" tag appears only when the signed-in user's id equals the
                // shift's creatorId.
                if (ShopSettingsState.userFlow.value?.userId == shiftInfo.creatorId) {
                    Text(
                        text = "(${stringResource(R.string.shift_my_shift)})",
                        style = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor())
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.shift_actual_sales) + ":",
                    style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryTextColor())
                )
                Text(
                    text = MoneyFormatter.formatCurrency(shiftInfo.summary?.netSales ?: 0L),
                    style = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor())
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.shift_shift_duration) + ":",
                    style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryTextColor())
                )
                // Integer division cuts the value down to whole minutes. For example, 5,400,000 ms
                // becomes 90 minutes, while 119,999 ms becomes 1 minute. A missing duration
                // becomes 0 minutes, and if the formatter returns null the text is blank.
                Text(
                    // duration is in milliseconds, shown in minutes
                    text = DurationFormatter.formatDuration(
                        (shiftInfo.shiftDuration ?: 0L) / 1000 / 60
                    ).orEmpty(),
                    style = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor())
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.shift_start_shift) + ":",
                    style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryTextColor())
                )
                // A missing start time is formatted as epoch millisecond 0, using the pattern
                // year-month-day with 24-hour hours and minutes, through TimezoneDateManager.
                Text(
                    text = TimezoneDateManager.formatMillis(shiftInfo.startTime ?: 0L, "yyyy-MM-dd HH:mm"),
                    style = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor())
                )
            }
        }

        Column(
            modifier = Modifier.padding(top = 35.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The padding is given as contentModifier, so it applies inside the button around its
            // label, not around the button itself.
            ActionButton(
                text = stringResource(R.string.shift_ending_shift),
                onClick = { onClick() },
                size = ButtonSize.Medium,
                contentModifier = Modifier.padding(horizontal = 12.dp)
            )
        }
    }
}

/**
 * Renders the Scaffold's bottom bar with a start-shift button and a records link. Its own
 * viewModel() call returns the same ShiftViewModel the dialog reads, as long as both sit under the
 * same owner.
 */
@Composable
fun AllCurrentShiftBottomBar() {
    val viewModel: ShiftViewModel = viewModel()
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp)
            .padding(bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The start button is removed entirely, not just disabled, while a sync is running.
        // Tapping it asks the view model to show the current-shift dialog.
        if (!viewModel.isSyncing) {
            ActionButton(
                text = stringResource(R.string.start_shift),
                onClick = {
                    viewModel.showCurrentShiftDialog()
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The link's target is read from RemoteConfig each time it is tapped. LinkHandler opens it
        // using the context taken from the composition.
        Text(
            text = stringResource(R.string.shift_historical_shift_records),
            style = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor()),
            modifier = Modifier.clickableNoIndication(
                onClick = {
                    LinkHandler.open(context, RemoteConfig.shiftRecordsLink())
                }
            )
        )
    }
}
