/*
 * Shows a fixed-size dialog where the user picks which dishes of an order to print, then hands the
 * chosen dishes to the caller. The selection is held as a set of DishesItem in local Compose state
 * and starts with every dish selected. An "all" row and one row per dish each replace that set
 * through PrintSelectDishItem. Confirm passes the set as a list to onSelect. The dialog itself
 * never hides, so the caller closes it by no longer composing it.
 */
package printer.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.ext.clickableNoIndication

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.module_common.R

import theme.AppColors
import theme.AppTypography

import androidx.compose.ui.window.DialogProperties
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import ui.common.PrimaryActionButton

/**
 * @description: 打印选择菜品弹窗
 */
@Composable
fun PrintSelectDishDialog(
    dishesItems: List<DishesItem>,
    onSelect: (List<DishesItem>) -> Unit,
    onDismiss: () -> Unit,
) {
    // The remember has no key, so the starting set comes from the first dishesItems passed in and
    // later lists do not reset it. Membership relies on DishesItem equality. Adding and removing
    // keeps insertion order, so the list sent on confirm follows the toggle order: deselecting A
    // and selecting it again moves A to the end.
    var selectedDishes by remember { mutableStateOf(dishesItems.toSet()) }
    // showDialog is always true, so visibility depends only on whether the caller keeps this
    // composable in the tree. onDismiss covers the close icon and taps outside.
    CommonCloseableDialog(
        modifier = Modifier
            .width(496.dp)
            .height(474.dp),
        showDialog = true,
        showCloseIcon = true,
        onDismissRequest = { onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnClickOutside = true),
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 40.dp)
                .padding(top = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(id = R.string.select_product),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp),
                style = AppTypography.titleStyle.copy(
                    color = AppColors.titleColor
                ),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.size(24.dp))

            // The weight lets the list take whatever height the 474dp dialog has left, so the
            // divider and confirm button stay below it and long lists scroll.
            LazyColumn(modifier = Modifier.weight(1f)) {
                item {
                    // The "all" entry toggles between every dish and none
                    PrintSelectDishItem(
                        selected = selectedDishes.size == dishesItems.size,
                        content = stringResource(id = R.string.common_all),
                        onClick = {
                            selectedDishes =
                                if (selectedDishes.size == dishesItems.size) setOf() else dishesItems.toSet()
                        }
                    )
                }
                // Each dish is its own lazy item, with its top gap included, so spacing scrolls
                // together with the row.
                dishesItems.forEachIndexed { index, dishesItem ->
                    item {
                        Spacer(modifier = Modifier.size(24.dp))
                        PrintSelectDishItem(
                            selected = dishesItem in selectedDishes,
                            content = dishesItem.spuName,
                            onClick = {
                                selectedDishes =
                                    if (dishesItem in selectedDishes) selectedDishes - dishesItem else selectedDishes + dishesItem
                            }
                        )

                        // index + 1 equals the size only for the last dish, which adds a bottom
                        // gap above the divider.
                        if (dishesItems.size == index + 1) {
                            Spacer(modifier = Modifier.size(24.dp))
                        }
                    }
                }
            }

            CommonDivider(color = AppColors.dividerColor)

            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Being disabled on an empty selection means onSelect never receives an empty
                // list.
                PrimaryActionButton(
                    text = stringResource(id = R.string.common_confirm),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = selectedDishes.isNotEmpty(),
                    onClick = {
                        onSelect.invoke(selectedDishes.toList())
                    }
                )
            }
        }
    }
}

/**
 * Stateless row: the caller decides whether it shows as selected and what a click changes. The
 * 21dp row height fits the 20dp icon, and maxLines = 1 keeps every entry to a single line.
 */
@Composable
fun PrintSelectDishItem(
    selected: Boolean = false,
    content: String,
    onClick: () -> Unit = {}
) {
    Row(
        modifier = Modifier.height(21.dp).padding(start = 40.dp).clickableNoIndication(onClick = { onClick() }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon only reflects the selected flag. The text next to it carries the label, so no
        // content description is set.
        Image(
            painter = painterResource(
                if (selected) R.drawable.ic_common_white_select
                else R.drawable.ic_common_white_unselect
            ),
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
            modifier = Modifier.size(20.dp),
        )

        Text(
            modifier = Modifier.padding(start = 4.dp),
            text = content,
            maxLines = 1,
            style = AppTypography.bodyStyle.copy(color = AppColors.textColor)
        )
    }
}
