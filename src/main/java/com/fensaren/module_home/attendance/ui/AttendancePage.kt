/*
 * Renders an attendance screen where a user clocks in or out, driven by one AttendanceViewModel
 * that each composable fetches with viewModel(). AttendancePage picks a view from the load state.
 * When loading is complete, AttendanceContentView stacks the name, shift duration, server clock,
 * optional role chips and two action buttons. The selected role index lives only in local
 * remembered state. Tapping an enabled button copies a role into the view model, clears pinDigits
 * and sets pinCompleted to true, so the next step starts from those fields.
 */
package com.fensaren.module_home.attendance.ui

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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import app.attendance.ui.AttendancePageSingletons
import app.ext.clickWithEffect
import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.attendance.AttendanceViewModel
import util.BooleanUtils
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.EmptyStateView
import ui.common.LoadingWithText

/**
 * Clock-in/out status page.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun AttendancePage() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the child
    // composables below that call viewModel<AttendanceViewModel>() share this same object while
    // they sit under that owner.
    val viewModel: AttendanceViewModel = viewModel()

    // The content lambda receives the scaffold padding as pv but never applies it to a modifier.
    // The UnusedMaterialScaffoldPaddingParameter suppression on the function covers that lint
    // check.
    Scaffold(
        modifier = Modifier.fillMaxSize().background(Color.White),
        topBar = AttendancePageSingletons.topBar,
        content = { pv ->
            when (viewModel.statusLoadState.value) {
                // Only Completed and Error have their own branches. Every other LoadState value
                // falls through to the loading indicator in the else branch.
                LoadState.Completed -> {
                    // The outer box paints the page background inside a 12dp margin. The inner
                    // white box fills what remains and centres the content, so the content appears
                    // as a white card.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(AppColors2.pageBackground())
                            .padding(12.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.White)
                                .padding(12.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // If the status is still null after a Completed state, the let block
                            // is skipped and only the empty white card is shown.
                            viewModel.attendanceStatusState.value?.let { model ->
                                AttendanceContentView(model = model)
                            }
                        }
                    }
                }

                // A failed load shows the shared empty-state text, not an error-specific message.
                LoadState.Error -> EmptyStateView(text = stringResource(R.string.common_empty))

                else -> LoadingWithText(text = stringResource(R.string.common_loading))
            }
        },
    )
}

@Composable
fun AttendanceContentView(model: AttendanceStatusModel) {
    val viewModel = viewModel<AttendanceViewModel>()
    // The role list is empty when external or selective_roles is null. That empty list keeps the
    // chip row hidden and makes the clock-in role null.
    val roles = model.external?.selective_roles.orEmpty()
    // roleIndex starts at 0 and is not keyed to model. If a new status arrives with fewer roles,
    // the old index can point past the end, and roles.getOrNull then yields null instead of
    // throwing.
    var roleIndex by remember { mutableStateOf(0) }
    Column(
        modifier = Modifier.width(400.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // Shows nickname first, then account, then an empty string when both are null. The text is
        // limited to one ellipsized line.
        Text(
            text = model.nickname ?: model.account.orEmpty(),
            style = AppTypography.nickname().copy(color = AppColors2.secondaryText()),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        Spacer(modifier = Modifier.size(8.dp))

        AttendanceContentShiftDurationView()

        Spacer(modifier = Modifier.size(24.dp))

        AttendanceContentCurrentTimeView()

        // Chips appear only when clock-in is allowed and there are at least two roles. With
        // exactly one role, roleIndex stays 0, so clock-in still sends that single role without
        // asking.
        if (model.allow_punch_in && roles.size > 1) {
            Spacer(modifier = Modifier.size(24.dp))

            AttendanceContentRoleSelectView(
                roles = roles,
                selectIndex = roleIndex,
                onClick = { index ->
                    roleIndex = index
                }
            )
        }

        Spacer(modifier = Modifier.size(24.dp))
        // Both callbacks set the same three fields in the same order: role, then cleared digits,
        // then pinCompleted. Clock-in uses the role picked from selective_roles, while clock-out
        // reuses the server's selected_role, so the chips have no effect on clock-out.
        AttendanceContentButtonView(
            model = model,
            onClockIn = {
                viewModel.role = roles.getOrNull(roleIndex)
                viewModel.pinDigits.clear()
                viewModel.pinCompleted.value = true
            },
            onClockOut = {
                viewModel.role = model.external?.selected_role
                viewModel.pinDigits.clear()
                viewModel.pinCompleted.value = true
            }
        )
    }
}

@SuppressLint("DefaultLocale")
@Composable
fun AttendanceContentShiftDurationView() {
    val viewModel = viewModel<AttendanceViewModel>()
    // The duration falls back to 0 when the status or punch_duration_secs is null.
    val durationSeconds = viewModel.attendanceStatusState.value?.punch_duration_secs ?: 0L
    // The result of getCurrentTimeWithShift is treated as seconds. For example, a return of 5400
    // becomes 5400 / 3600.0 = 1.5 hours.
    val totalHours = viewModel.getCurrentTimeWithShift(durationSeconds) / 3600.0
    Row(
        modifier = Modifier
            .height(40.dp)
            .background(
                color = Color(0xFFEAEDF1),
                shape = AppShapes.pillShape(),
            )
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_clock_start),
            colorFilter = ColorFilter.tint(color = AppColors2.secondaryText()),
            contentDescription = null,
        )
        Text(
            text = stringResource(R.string.shift_shift_duration) + ":",
            style = AppTypography.durationLabel().copy(color = AppColors2.secondaryText()),
        )
        // String.format without a Locale uses the default locale, which the DefaultLocale
        // suppression acknowledges. In a locale that writes decimals with a comma, 1.5 hours
        // renders as "1,50h" instead of "1.50h".
        Text(
            text = "${String.format("%.2f", totalHours)}h",
            style = AppTypography.durationValue().copy(color = AppColors2.secondaryText()),
        )
    }
}

@Composable
fun AttendanceContentCurrentTimeView() {
    val viewModel = viewModel<AttendanceViewModel>()
    // The clock shows viewModel.serverTime in milliseconds rather than the device time, and it
    // redraws whenever that value changes.
    val timestamp = viewModel.serverTime.value
    // The full pattern gives 19 characters. Dropping the last 9 removes the space and the
    // 8-character HH:mm:ss part, leaving the 10-character yyyy-MM-dd date.
    val dateText = TimezoneDateManager.millisToString(timestamp, "yyyy-MM-dd HH:mm:ss").dropLast(9)
    // The 12-hour pattern adds an AM/PM marker, which is why the text style below also switches on
    // isUse12HourClock.
    val timeText = TimezoneDateManager.formatMillis(
        millis = timestamp,
        pattern = if (TimezoneDateManager.isUse12HourClock()) "hh:mm:ss a" else "HH:mm:ss"
    )
    // The background image fills the fixed 400 by 206dp box, and the date and time text sit 30dp
    // above its bottom edge.
    Box(
        modifier = Modifier.width(400.dp).height(206.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_clock_current_time_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )

        Column(
            modifier = Modifier.padding(bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = dateText,
                style = AppTypography.dateTitle()
                    .copy(color = AppColors2.primaryText()),
            )
            Text(
                text = timeText,
                style = if (TimezoneDateManager.isUse12HourClock()) {
                    AppTypography.timeDisplay12h()
                } else {
                    AppTypography.timeDisplay24h()
                }.copy(color = AppColors2.secondaryText()),
            )
        }
    }
}

@Composable
fun AttendanceContentRoleSelectView(
    roles: List<AttendanceStatusRoleModel>,
    selectIndex: Int,
    onClick: (Int) -> Unit,
) {
    // Only shown when there is more than one role to choose from
    if (roles.size > 1) {
        // A single fixed row makes this a horizontally scrolling strip. spacedBy with
        // CenterHorizontally centres the chips when they fit and leaves 12dp between them.
        LazyHorizontalGrid(
            rows = GridCells.Fixed(1),
            modifier = Modifier.fillMaxWidth().height(40.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            content = {
                itemsIndexed(items = roles) { index, model ->
                    val isSelected = selectIndex == index
                    // clip comes before background and the click handler, so both the fill and the
                    // tap area follow the chip shape. A selected chip has a white fill with an
                    // accent border, while the others use the default border colour as their fill.
                    Box(
                        modifier = Modifier
                            .widthIn(min = 100.dp)
                            .height(40.dp)
                            .clip(AppShapes.chipShape())
                            .background(
                                color = if (isSelected) Color.White else AppColors2.borderDefault(),
                                shape = AppShapes.chipShape(),
                            )
                            .border(
                                width = 1.dp,
                                color = if (isSelected) AppColors2.accent() else AppColors2.borderAccent(),
                                shape = AppShapes.chipShape()
                            )
                            .clickableNoIndication { onClick(index) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The label uses the accent colour when selected and secondary text
                        // otherwise, and a null name shows as an empty chip.
                        Text(
                            modifier = Modifier.padding(horizontal = 12.dp),
                            text = model.name.orEmpty(),
                            style = AppTypography.roleName()
                                .copy(
                                    color = if (isSelected) {
                                        AppColors2.accent()
                                    } else {
                                        AppColors2.secondaryText()
                                    }
                                ),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                        )

                        // Only the selected chip gets the 20dp check mark, pinned to its top-end
                        // corner over the label.
                        if (isSelected) {
                            Image(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .size(20.dp),
                                painter = painterResource(R.drawable.ic_common_text_selected),
                                contentDescription = null,
                            )
                        }
                    }
                }
            }
        )
    }
}

@Composable
fun AttendanceContentButtonView(
    model: AttendanceStatusModel,
    onClockIn: () -> Unit,
    onClockOut: () -> Unit,
) {
    // These two flags drive each button's colour, its content and whether its tap calls the
    // callback.
    val canClockIn  = BooleanUtils.isTrue(model.allow_punch_in)
    val canClockOut = BooleanUtils.isTrue(model.allow_punch_out)

    // Both buttons use weight(1f) inside the fixed 80dp row, so they split the width equally with
    // a 24dp gap.
    Row(
        modifier = Modifier.fillMaxWidth().height(80.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The clock-in button stays tappable and shows the press effect even when disabled. The
        // onClick guard is what stops onClockIn from running, and a lighter blue marks the
        // disabled state.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clip(AppShapes.roundedShape())
                .background(
                    color = if (canClockIn) Color(0xFF3370FE) else Color(0xFFADC6FF),
                    shape = AppShapes.roundedShape()
                )
                .clickWithEffect(
                    pressedColor = AppColors2.clickRipple(),
                    onClick = { if (canClockIn) onClockIn() }
                ),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When clock-in is not allowed, the icon and label are replaced by a clock-in-at
            // caption and the recorded punch-in time.
            if (canClockIn) {
                Image(
                    painter = painterResource(R.drawable.ic_clock_in_out),
                    contentDescription = null,
                )

                Text(
                    text = stringResource(R.string.attendance_clock_in),
                    style = AppTypography.buttonLabel().copy(
                        color = Color.White,
                    ),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                )
            } else {
                Text(
                    text = stringResource(R.string.attendance_clock_in_at_text),
                    style = AppTypography.clockInAtLabel().copy(
                        color = Color.White,
                    ),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                )

                // A null punch_in_time is formatted as millisecond 0 instead of hiding the time
                // text. The 12- or 24-hour pattern follows the same setting as the server clock.
                Text(
                    text = TimezoneDateManager.formatMillis(
                        millis = model.punch_in_time ?: 0L,
                        pattern = if (TimezoneDateManager.isUse12HourClock())
                            "hh:mm:ss a"
                        else
                            "HH:mm:ss"
                    ),
                    style = AppTypography.clockInTime().copy(color = Color.White),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // The clock-out button always shows its icon and label. Only its colour, a lighter red
        // when disallowed, and the click guard change with canClockOut.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clip(AppShapes.roundedShape())
                .background(
                    color = if (canClockOut) Color(0xFFEF5555) else Color(0xFFF9BBBB),
                    shape = AppShapes.roundedShape()
                )
                .clickWithEffect(
                    pressedColor = AppColors2.clickRipple(),
                    onClick = { if (canClockOut) onClockOut() }
                ),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_clock_in_out),
                contentDescription = null,
            )

            Text(
                text = stringResource(R.string.attendance_clock_out),
                style = AppTypography.buttonLabel().copy(
                    color = Color.White,
                ),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
