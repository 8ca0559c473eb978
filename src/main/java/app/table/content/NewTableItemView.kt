/*
 * Renders one table card in the table grid from a TableListItemModel. NewTableItemView picks the
 * card background from the urge flag and the status. It then shows either the bare table number
 * (EmptyTableItem) or the order summary (NotEmptyTableItem), with a corner badge and a drop-down
 * menu layered over the card. Per-table counts come from the shared StateListCache map keyed by
 * table_id, which this view also clears for empty tables during composition. The guest-count flag
 * is read from TableViewModel after initTableState has been called on it.
 */
package app.table.content

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import app.cache3.StateListCache
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.ext.combinedClickWithEffect
import app.table.ui.TableDropDownMenu
import app.upgrade.ui.DishNumberAndNumberOfDiners
import app.upgrade.ui.OrderByView
import app.upgrade.ui.OrderTimeView
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Shows only the table number, pinned top-left inside a 16dp inset, on one line with an ellipsis
 * when too long; used both for empty tables and for placeholders.
 */
@Composable
fun EmptyTableItem(tableNum: String, color: Color = AppColors.tableText) {
    Box(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = tableNum,
            color = color,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.tableNumberLarge
        )
    }
}

/**
 * Builds a 202dp-tall stack of the clickable card, then a top-right badge, then an overlay holding
 * the drop-down menu; later children draw above earlier ones.
 */
@Composable
fun NewTableItemView(
    tableItem: TableListItemModel,
    showPlaceholder: Boolean = false,
    onLongPress: () -> Unit,
    onClick: () -> Unit,
    onDoubleClick: () -> Unit
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so cards on the
    // same screen share it; initTableState runs on every composition of every card, before
    // requiresGuestCount is read further down.
    val tableViewModel: TableViewModel = viewModel()
    tableViewModel.initTableState()
    // Clearing the cached list for an empty table during composition removes its entries, so they
    // are gone if the same table_id becomes occupied again.
    if (tableItem.status == "empty") {
        StateListCache.lists[tableItem.table_id]?.clear()
    }
    // is_urge takes precedence over status when picking the background, so an urged "to_pay" table
    // still gets AppColors.urgeBackground.
    val bgColor = if (tableItem.is_urge) {
        AppColors.urgeBackground
    } else {
        // Any status other than the two listed, including "empty" and unknown values, falls back
        // to statusAvailable.
        when (tableItem.status) {
            "to_confirm" -> AppColors.statusToConfirm
            "to_pay" -> AppColors.statusUnpaid
            else -> AppColors.statusAvailable
        }
    }
    // The 12dp top and end padding is applied before clip and background, so the coloured card is
    // inset from the outer box; when the card spans the box width, the 36dp badge at the box's
    // TopEnd overlaps the card corner by 24dp each way.
    val newTableItemModifier = Modifier.padding(top = 12.dp).padding(end = 12.dp)
        .clip(AppShapes.card)
        .background(bgColor)
    Box(
        Modifier.height(202.dp)
    ) {
        Box(
            modifier = newTableItemModifier
                .combinedClickWithEffect(
                    tableItem,
                    pressedColor = Color.Transparent,
                    onLongClick = onLongPress,
                    onDoubleClick = onDoubleClick,
                    onClick = onClick
                )
                .align(Alignment.TopStart)
        ) {
            // showPlaceholder wins over the real status, so even an occupied table shows only its
            // number while the flag is set.
            if (showPlaceholder) {
                EmptyTableItem(tableItem.table_num)
            } else if (tableItem.status == "empty") {
                EmptyTableItem(tableItem.table_num)
            } else {
                NotEmptyTableItem(tableItem, tableViewModel.requiresGuestCount.value)
            }
        }
        // The urge badge and the count badge exclude each other, so an urged table never shows its
        // count.
        if (tableItem.is_urge) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .align(Alignment.TopEnd)
                    .background(AppColors.urgeBadgeBackground),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_urge),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
        } else {
            // The count badge needs all three conditions: no placeholder, at least one entry in
            // the cached list for table_id (a missing map entry counts as 0), and a status other
            // than "empty". For example, three cached entries draw "3" in white on a 24dp
            // urgeBackground dot inside the 36dp ring.
            if (!showPlaceholder && (StateListCache.lists[tableItem.table_id]?.size
                    ?: 0) > 0 && tableItem.status != "empty"
            ) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .align(Alignment.TopEnd)
                        .background(AppColors.urgeBadgeBackground),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(AppColors.urgeBackground)
                    )
                    Text(
                        text = (StateListCache.lists[tableItem.table_id]?.size ?: 0).toString(),
                        style = AppTypography.badge.copy(color = Color.White)
                    )
                }
            }
        }
        // Equal weights split the full box into top and bottom halves, and the top half into left
        // and right, so TableDropDownMenu is confined to the top-right quadrant while the bottom
        // half stays empty.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Box(Modifier.weight(1f))
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    TableDropDownMenu(tableItem)
                }
            }
            Box(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Overlays two columns in a 16dp inset. The first puts the table number at the top and, pushed
 * down by the weighted spacer, the order-by and duration row at the bottom. The second, raised
 * with zIndex 2, is vertically centred and holds the dish and diner counts, the unpaid amount and,
 * for "to_confirm" only, a status label.
 */
@Composable
fun NotEmptyTableItem(tableItem: TableListItemModel, isGuestCountRequired: Boolean) {
    Box(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().height(32.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = tableItem.table_num,
                    color = AppColors.tableText,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.tableNumberText
                )
                Spacer(Modifier.weight(1f))
            }
            Spacer(Modifier.weight(1f))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A null or empty order_by shows "-" instead.
                OrderByView(
                    if (!(tableItem.order_by?.isEmpty() ?: true)) tableItem.order_by!! else "-",true,
                    68
                )
                Spacer(modifier = Modifier.weight(1f))
                // A null use_duration is passed as 0.
                OrderTimeView(tableItem.use_duration ?: 0L, true, 46)
            }
        }
        Column(
            modifier = Modifier.fillMaxWidth().zIndex(2f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.CenterVertically)
        ) {
            // Null dish or diner counts show as 0; the diner count is passed together with the
            // showPartySize flag taken from the view model.
            DishNumberAndNumberOfDiners(
                dishNumber = (tableItem.dishes_num ?: 0).toString(),
                numberOfDiners = tableItem.number_of_diners ?: 0,
                showPartySize = isGuestCountRequired,
                color = AppColors.tableText
            )
            Text(
                text = PriceFormatter.formatMoneyString(tableItem.unpaid_amount),
                modifier = Modifier.height(24.dp),
                style = AppTypography.amountValue.copy(color = AppColors.tableText)
            )
            // Because of this check, getStatusLabel is only reached from here with "to_confirm",
            // so the label is always the status_toConfirm string.
            if (tableItem.status == "to_confirm") {
                Text(
                    text = getStatusLabel(tableItem.status.orEmpty()),
                    modifier = Modifier.height(20.dp),
                    style = AppTypography.statusLabel.copy(color = AppColors.tableText)
                )
            }
        }
    }
}

/**
 * 根据状态返回标签文本
 */
fun getStatusLabel(status: String): String {
    // Unknown statuses fall through unchanged, so "closed" would be returned as "closed" rather
    // than as a resource string.
    return when (status) {
        "to_confirm" -> StringResourceUtils.getString(R.string.status_toConfirm)
        "to_pay" -> StringResourceUtils.getString(R.string.status_unpaid)
        "empty" -> StringResourceUtils.getString(R.string.status_available)
        else -> status
    }
}
