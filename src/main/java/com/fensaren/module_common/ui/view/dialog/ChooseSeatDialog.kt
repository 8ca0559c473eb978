/*
 * Shows a modal seat picker: a five-column grid of numbered seat tiles, optionally led by an add
 * tile, plus a follow-up delete confirmation dialog. Tapping a tile reports its seat number
 * through onConfirm. Tapping a tile's close icon either sends the seat straight to onSelect or,
 * for seats in selableSeatArray, stores it in local state, which makes the confirmation dialog
 * compose. Both dialogs are CommonAlertDialog instances, and every exit from the confirmation
 * clears that state so it closes again. All tiles share one size, shape and background, and draw
 * the seat icon with a small label over its bottom-right corner.
 */
package com.fensaren.module_common.ui.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import app.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonAlertDialog
import com.fensaren.module_common.ui.view.NewButtonArrangement
import theme.addSeatIconColor
import theme.closeIconColor
import theme.descriptionTextColor
import theme.descriptionTextStyle
import theme.seatItemBackground
import theme.seatItemShape
import theme.seatNumberIconColor
import theme.seatNumberTextStyle

/**
 * Side length of every square tile; the add tile and the seat tiles both use it, so grid cells
 * stay uniform.
 */
private val addSeatItemSize: Dp = 100.dp
/**
 * Fixed height of the dialog's content column; the grid gets whatever is left after the optional
 * description and the 16dp spacing.
 */
private val gridHeight: Dp = 488.dp

@Composable
private fun SeatNumberIconView(number: Int) {
    // The 40dp box with BottomEnd alignment puts both the icon and the 24dp label box in its
    // bottom-right corner, each inset 2dp, so the number sits over the icon's corner.
    Box(
        contentAlignment = Alignment.BottomEnd,
        modifier = Modifier.size(40.dp)
    ) {
        Image(
            painter = painterResource(R.drawable.ic_seat_people_num),
            contentDescription = null,
            colorFilter = ColorFilter.tint(seatNumberIconColor),
            modifier = Modifier.padding(end = 2.dp, bottom = 2.dp)
        )
        Box(
            modifier = Modifier
                .padding(end = 2.dp, bottom = 2.dp)
                .size(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = number.toString(),
                style = seatNumberTextStyle.copy(color = Color.White)
            )
        }
    }
}

@Composable
private fun AddSeatItemView(onClick: () -> Unit) {
    Box(
       modifier = Modifier
           .size(addSeatItemSize)
           .clip(seatItemShape)
           .background(seatItemBackground)
           .clickableNoIndication {
               onClick()
           },
        contentAlignment = Alignment.Center,
    ) {
        // Same overlay layout as SeatNumberIconView, but with a plus sign, its own tint, and the
        // icon stretched with FillBounds.
        Box(
            contentAlignment = Alignment.BottomEnd,
            modifier = Modifier.size(40.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_seat_people_num),
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(addSeatIconColor),
                modifier = Modifier.padding(bottom = 2.dp, end = 2.dp)
            )
            Box(
                modifier = Modifier
                    .padding(end = 2.dp, bottom = 2.dp)
                    .size(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "+",
                    style = seatNumberTextStyle.copy(color = Color.White)
                )
            }
        }
    }
}

@Composable
fun ChooseSeatDialog(
    seatCount: Int,
    description: String? = null,
    selableSeatArray: Set<Int> = emptySet(),
    clickedSeatArray: Set<Int> = emptySet(),
    onConfirm: (Int) -> Unit,
    addAction: (() -> Unit)? = null,
    onSelect: ((Int) -> Unit)? = null,
    onDismissRequest: () -> Unit
) {
    // Holds the seat awaiting delete confirmation; null keeps the confirmation dialog hidden. Kept
    // with remember, so it survives recomposition but not leaving the composition.
    var selectedSeat by remember { mutableStateOf<Int?>(null) }

    // visible is always true, so this dialog stays up for as long as the caller keeps composing
    // ChooseSeatDialog; outside clicks are disabled, leaving the no and dismiss callbacks to route
    // closing through onDismissRequest.
    CommonAlertDialog(
        visible = true,
        title = stringResource(R.string.seat_order_select_seat),
        enableButtons = true,
        paddingStart = 20,
        paddingEnd = 20,
        arrangement = NewButtonArrangement.None,
        properties = DialogProperties(dismissOnClickOutside = false),
        enableCloseIcon = true,
        onNoClick = {
            onDismissRequest()
        },
        onDismiss = {
            onDismissRequest.invoke()
        },
        width = 604.dp,
        inputField = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(gridHeight),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // When description is null no text is emitted, and the grid gets the full column
                // height.
                description?.let {
                    Text(
                        text = it,
                        style = descriptionTextStyle.copy(color = descriptionTextColor)
                    )
                }
                // weight(1f) makes the grid fill the space under the description, so it scrolls
                // inside the fixed gridHeight instead of growing the dialog.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(5),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    content = {
                        // Add Item
                        if (addAction != null && seatCount < 20) {
                            // The add tile takes the first grid cell and pushes seat 1 to the
                            // second cell. It disappears once seatCount reaches 20.
                            item {
                                AddSeatItemView(onClick = { addAction() })
                            }
                        }
                        val firstSelectableSeat = (clickedSeatArray.firstOrNull() ?: 0) + 1
                        (1..seatCount).forEach { index ->
                            item {
                                // 是否可选
                                val selectable = onSelect != null && seatCount > 1 && index >= firstSelectableSeat
                                // firstSelectableSeat is one past the first element of
                                // clickedSeatArray, or 1 when that set is empty. For example,
                                // clickedSeatArray {3} with seatCount 6 puts close icons on seats
                                // 4 to 6 only. With a single seat or no onSelect, no close icon
                                // shows. Tapping the tile body always confirms the seat.
                                SeatItemView(index, onItemClick = {
                                    onConfirm(index)
                                }, selected = selectable,
                                    onCloseClick = {
                                        if (selableSeatArray.contains(index)) {
                                            // The seat is not removed yet: storing it opens the
                                            // confirmation dialog below, which calls onSelect only
                                            // on yes.
                                            selectedSeat = index
                                        } else {
                                            // Seats outside selableSeatArray go to onSelect at
                                            // once, with no confirmation.
                                            onSelect?.invoke(index)
                                        }
                                    }
                                )
                            }
                        }
                    }
                )
            }
        },
    )
    // Copying the delegated state into a local lets the null check smart-cast, and it pins the
    // seat that onYesClick reports for this composition.
    val seatToDelete = selectedSeat
    if (seatToDelete != null) {
        // Every exit path sets selectedSeat back to null, which drops this dialog on the next
        // recomposition. Yes first reports the seat through onSelect.
        CommonAlertDialog(
            visible = true,
            title = stringResource(R.string.common_delete),
            confirmText = stringResource(R.string.seat_order_delete_guest_tips),
            yesText = stringResource(R.string.common_yes),
            noText = stringResource(R.string.common_no),
            arrangement = NewButtonArrangement.Horizontal,
            properties = DialogProperties(dismissOnClickOutside = false),
            onYesClick = {
                onSelect?.invoke(seatToDelete)
                selectedSeat = null
            },
            onNoClick = {
                selectedSeat = null
            },
            onDismiss = {
                selectedSeat = null
            }
        )
    }
}

@Composable
private fun SeatItemView(
    number: Int,
    selected: Boolean,
    onItemClick: () -> Unit,
    onCloseClick: () -> Unit
) {
    // A tap on the tile body calls onItemClick. This is separate from the close icon's handler.
    Box(
        modifier = Modifier
            .size(addSeatItemSize)
            .clip(seatItemShape)
            .background(seatItemBackground)
            .clickableNoIndication {
                onItemClick()
            },
        contentAlignment = Alignment.Center
    ) {
        SeatNumberIconView(number)
        // selected decides only whether the close icon is drawn; the tile's background and number
        // look the same either way.
        if (selected) {
            // The close icon is a 16dp target drawn over the tile's top-right corner. Its own
            // clickableItem calls onCloseClick.
            Image(
                painter = painterResource(R.drawable.ic_close_svg),
                contentDescription = null,
                colorFilter = ColorFilter.tint(closeIconColor),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 6.dp, end = 6.dp)
                    .size(16.dp)
                    .clickableNoIndication {
                        onCloseClick()
                    },
            )
        }
    }
}
