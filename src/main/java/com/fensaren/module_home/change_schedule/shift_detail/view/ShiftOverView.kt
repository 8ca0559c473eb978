/*
 * Shows an overview of shifts: a header with the number of shifts not yet ended, then a horizontal
 * lazy row of fixed-width cards, one for each item in the shift list of the view model's
 * settlement state. ShiftOverView reads that state from ShiftViewModel, counts the open shifts and
 * hands each ShiftInfoItemModel to ShiftOverItemView. A tap on a card calls startGetOffShift with
 * the IxriToViewModel, the tapped item and its is_end flag. On each card, null fields fall back to
 * empty text or a zero value instead of being hidden.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import app.print2.DurationFormatter

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import ui.common.CommonDivider

/**
 * Builds one 240 dp card for a single shift, and the whole card is the tap target without a
 * ripple. The top row holds the creator and a status badge, the middle column holds three label
 * and value rows, and the footer holds an action label whose text depends on is_end.
 */
@Composable
fun ShiftOverItemView(shiftInfo: ShiftInfoItemModel, onClick:()->Unit) {
    Column(modifier = Modifier
        .width(240.dp)
        .background(Color.White, AppShapes.shape)
        .border(1.dp, AppColors.border, AppShapes.shape)
        .clickableNoIndication(onClick = { onClick() }),
        horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            Image(painter = painterResource(R.drawable.ic_start_shift_staff_icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp))
            // A null creator shows as empty text. The name is capped at 108 dp on one line, so a
            // long name is cut with an ellipsis instead of pushing the badge out of the row.
            Text(text = shiftInfo.creator?:"",
                modifier = Modifier.widthIn(max = 108.dp),
                style = AppTypography.bodyMedium.copy(color = AppColors.textPrimary),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                )
            // The weighted spacer takes the leftover width, which pins the status badge to the
            // right edge of the card.
            Spacer(modifier = Modifier.weight(1f))
            // An unfinished shift gets the ongoing badge in ongoing colors, and an ended one gets
            // the ended badge with secondary text color. Both badges are 24 dp high, so the card
            // keeps the same height in either state.
            if(shiftInfo.is_end.not()){
                Box(modifier = Modifier
                    .height(24.dp)
                    .background(AppColors.ongoingBackground, AppShapes.shape),
                    contentAlignment = Alignment.Center ){
                    Text(text = stringResource(id = R.string.end_ongoing),
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                        style = AppTypography.labelMedium.copy(color = AppColors.ongoingText)
                    )
                }
            } else {
                Box(modifier = Modifier
                    .height(24.dp)
                    .background(AppColors.endedBackground, AppShapes.shape),
                    contentAlignment = Alignment.Center ){
                    Text(text = stringResource(id = R.string.end_ended),
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                        style = AppTypography.labelMedium.copy(color = AppColors.textSecondary)
                    )
                }
            }

        }
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp)
            .padding(bottom = 12.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                Text(text = stringResource(id = R.string.shift_actual_sales)+":",
                    style = AppTypography.titleMedium.copy(color = AppColors.textSecondary)
                )
                // A missing summary or a missing netSales both format as a zero amount.
                Text(text = MoneyFormatter.formatAmount(shiftInfo.summary?.netSales ?: 0L),
                    style = AppTypography.titleMedium.copy(color = AppColors.textTertiary)
                )
            }
            // The raw duration is cut to whole minutes by integer division before it is formatted.
            // For example, 5,430,000 ms becomes 5,430 s and then 90 minutes, and any leftover
            // seconds are dropped. A missing duration becomes 0 minutes, and a null result from
            // the formatter becomes empty text.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                Text(text = stringResource(id = R.string.shift_shift_duration)+":",
                    style = AppTypography.titleMedium.copy(color = AppColors.textSecondary)
                )
                // duration is in milliseconds, shown in minutes
                Text(text =  DurationFormatter.formatDaysHoursMinutes(((shiftInfo.shiftDuration?:0L)/1000/60), false).orEmpty(),
                    style = AppTypography.titleMedium.copy(color = AppColors.textTertiary)
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                Text(text = stringResource(id = R.string.shift_start_shift)+":",
                    style = AppTypography.titleMedium.copy(color = AppColors.textSecondary)
                )
                // A missing start time is passed to the formatter as 0 millis instead of leaving
                // the field blank.
                Text(text =   TimezoneDateManager.formatMillis(shiftInfo.startTime?:0L,"yyyy-MM-dd HH:mm" ),
                    style = AppTypography.titleMedium.copy(color = AppColors.textTertiary)
                )
            }
        }
        // The footer has a fixed height of 32 dp, and the 1 dp divider comes first. The label box
        // is given the full height so that its text is centred vertically in the footer.
        Column(modifier = Modifier
            .height(32.dp)
            .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally) {
            CommonDivider(Modifier
                .fillMaxWidth()
                .height(1.dp), AppColors.border)

            Box(modifier = Modifier.fillMaxHeight(),
                contentAlignment = Alignment.Center ) {
                // An ended shift shows the detail label, and a shift that is still running shows
                // the ending-shift label.
                Text(text = stringResource(id = if (shiftInfo.is_end) R.string.shift_detail else R.string.shift_ending_shift),
                    style = AppTypography.titleSmall.copy(color = AppColors.shiftDetailText)
                )
            }
        }

    }
}

/**
 * Shows the full overview screen. It gets its two view models from the nearest
 * ViewModelStoreOwner, so they are the same instances that other composables under that owner get.
 */
@Composable
fun ShiftOverView() {
    val shiftViewModel: ShiftViewModel = viewModel()

    val ixriToViewModel: IxriToViewModel = viewModel()

    val galneZaModel = shiftViewModel.settlementState.value
    // Only items with is_end false are counted. A list of three shifts with one ended gives 2. A
    // null state or a null list gives 0, so the header still shows a number.
    val count = galneZaModel?.shift_list?.filter { !it.is_end }?.size?:0
    Column(modifier = Modifier
        .fillMaxSize()
        .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp)
            .padding(top = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start) {
            Text(text = stringResource(id = R.string.end_shift_overview) ,
                modifier = Modifier.wrapContentSize(),
                style = AppTypography.titleLarge.copy(color = AppColors.textPrimary),
                textAlign = TextAlign.Start
            )
            Text(text = buildAnnotatedString {
                withStyle(style = SpanStyle(color = AppColors.textSecondary)) {
                    append(stringResource(id = R.string.end_still_shifts_not_ended1))
                }

                withStyle(style = SpanStyle(color = AppColors.countText)) {
                    // The spaces around the count keep it apart from the text pieces before and
                    // after it, and the count is styled in its own color.
                    append(" $count ")
                }

                withStyle(style = SpanStyle(color = AppColors.textSecondary)) {
                    append(stringResource(id = R.string.end_still_shifts_not_ended2))
                }
            },
                style = AppTypography.titleMedium)

        }

        // The state is read again here instead of reusing galneZaModel. When the list is null, no
        // row is drawn at all, but the header above is still shown.
        shiftViewModel.settlementState.value?.shift_list?.let { list ->
            LazyRow(modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top,
                contentPadding = PaddingValues(12.dp)
            ) {
               // With a null key, items are tracked by their position, so a change to the list
               // order moves the per-item state along with the index.
               items(count = list.size, key = null, contentType = {null}) { index ->
                    val shiftInfo = list[index]
                    ShiftOverItemView(shiftInfo){
                        // The tap hands over the shared IxriToViewModel, the tapped item and its
                        // ended flag, and leaves any further handling to startGetOffShift.
                        shiftViewModel.startGetOffShift(ixriToViewModel, shiftInfo, shiftInfo.is_end)
                    }
                }
            }
        }

    }
}
