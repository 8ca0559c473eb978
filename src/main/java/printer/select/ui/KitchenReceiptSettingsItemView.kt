/*
 * Renders the editing block for one kitchen-receipt print rule: steppers for receipt copy counts,
 * a product-scope selector and a notes toggle with its note row. KitchenReceiptSettingItemView is
 * the entry point; it draws an optional rule header, then the delivery stepper
 * (DeliveryOrderItemView), then the POS section (PosOrderItemView). Counts and the notes switch
 * are MutableState objects owned by the caller, and the steppers write to them directly, keeping
 * each value within 0..5. Rule-level data (product scope, notes) is read from
 * SettingDetailViewModel.kitchenReceipts at the given index. Taps that open an editor set
 * lastSelectedIndex first, so the shared view model records which rule is being edited.
 */
package printer.select.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.switchButton

/**
 * Labelled stepper row. The caller owns count, so every composable reading the same state sees the
 * change and recomposes.
 */
@Composable
fun DeliveryOrderItemView(
    name: String,
    count: MutableState<Int>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The icon follows the current value: at 0 the disabled minus is drawn. The image stays
        // clickable, so the guard in the click handler is what actually stops the decrement.
        val decrementIconId = if (count.value > 0)
            R.drawable.ic_common_symbol_decrease
        else
            R.drawable.ic_common_symbol_decrease_unable

        // The upper limit 5 appears both here and in the increment guard below. Changing the range
        // means editing both places, or the icon and the behaviour will disagree.
        val incrementIconId = if (count.value < 5)
            R.drawable.ic_common_symbol_increase
        else
            R.drawable.ic_common_symbol_increase_unable

        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label all leftover width, which pushes the minus, count and
            // plus to the right edge of the row.
            Text(
                text = name,
                modifier = Modifier
                    .weight(1f)
                    .width(200.dp),
                style = AppTypography.body().copy(
                    color = AppColors2.textPrimary()
                )
            )
            Image(
                painter = painterResource(decrementIconId),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // Keeps the count from going below zero. For example, tapping minus at 0
                        // leaves it at 0 while the disabled icon is shown.
                        if (count.value > 0) {
                            count.value--
                        }
                    }
            )
            Box(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = count.value.toString(),
                    color = AppColors2.textPrimary(),
                    style = AppTypography.label()
                )
            }
            Image(
                painter = painterResource(incrementIconId),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // Clamps at 5. Tapping plus at 5 does nothing, which matches the disabled
                        // plus icon chosen above.
                        if (count.value < 5) {
                            count.value++
                        }
                    }
            )
        }
    }
}

/**
 * One rule card. index is this rule's position in viewModel.kitchenReceipts. listSize decides
 * whether the header is shown. The count and switch states are passed in, so the values live with
 * the caller rather than in this composable.
 */
@Composable
fun KitchenReceiptSettingItemView(
    index: Int,
    posOrderCount: MutableState<Int>,
    removeDishReceiptQuantity: MutableState<Int>,
    deliveryCount: MutableState<Int>,
    switchValue: MutableState<Boolean> = mutableStateOf(false),
    listSize: MutableState<Int>
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner. Every item and
    // PosOrderItemView therefore share one SettingDetailViewModel and one rule list.
    val viewModel = viewModel<SettingDetailViewModel>()

    // The header, with its title and delete action, appears only when more than one rule exists.
    // With a single rule there is no delete control. The title numbers from one: index 0 shows the
    // rules label followed by 1.
    if (listSize.value > 1) {
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(id = R.string.print_print_rules) + " " + (index + 1),
                modifier = Modifier
                    .weight(1f),
                style = AppTypography.title().copy(
                    color = AppColors2.textPrimary()
                )
            )
            Text(
                text = stringResource(id = R.string.print_delete),
                modifier = Modifier
                    .clickableNoIndication {
                        // Removes this rule from the shared list. Every rule after it moves down
                        // one position, so items composed with the old indices refer to new
                        // neighbours until they recompose.
                        viewModel.kitchenReceipts.removeAt(index)
                    },
                style = AppTypography.label().copy(
                    color = AppColors2.error()
                )
            )
        }
    }

    // The delivery stepper reads and writes deliveryCount with the 0..5 clamp described above.
    DeliveryOrderItemView(
        stringResource(id = R.string.print_preparation_receipt_delivery),
        deliveryCount,
    )


    // The POS section receives posOrderCount as its count, together with the remove-dish quantity
    // and the notes switch for this rule.
    PosOrderItemView(
        index,
        posOrderCount,
        removeDishReceiptQuantity,
        switchValue
    )
}

//pos 单 视图
@Composable
fun PosOrderItemView(
    index: Int,
    count: MutableState<Int>,
    removeDishReceiptQuantity: MutableState<Int>,
    switchValue: MutableState<Boolean>,
) {
    // SettingDetailViewModel holds the rule list, lastSelectedIndex and the dialog flags.
    // PrinterProductSettingViewModel drives the product-scope panel opened from this section.
    val viewModel = viewModel<SettingDetailViewModel>()
    val viewModelProductSetting = viewModel<PrinterProductSettingViewModel>()
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Same icon rule as the delivery stepper: the minus is disabled at 0 and the plus at 5.
        val posDecrementIconId = if (count.value > 0)
            R.drawable.ic_common_symbol_decrease
        else
            R.drawable.ic_common_symbol_decrease_unable

        val posIncrementIconId = if (count.value < 5)
            R.drawable.ic_common_symbol_increase
        else
            R.drawable.ic_common_symbol_increase_unable

        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.print_preparation_receipt_pos),
                modifier = Modifier
                    .weight(1f),
                style = AppTypography.body().copy(
                    color = AppColors2.textPrimary()
                )
            )
            Image(
                painter = painterResource(posDecrementIconId),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // Guard against going negative. The icon alone does not block taps.
                        if (count.value > 0) {
                            count.value--
                        }
                    }
            )
            Box(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = count.value.toString(),
                    color = AppColors2.textPrimary(),
                    style = AppTypography.label()
                )
            }
            Image(
                painter = painterResource(posIncrementIconId),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // Guard at the upper limit of 5.
                        if (count.value < 5) {
                            count.value++
                        }
                    }
            )
        }
        //去除菜品小票
        val dishDecrementIconId = if (removeDishReceiptQuantity.value > 0)
            R.drawable.ic_common_symbol_decrease
        else
            R.drawable.ic_common_symbol_decrease_unable

        // The remove-dish stepper uses the same 0..5 range and the same icon-plus-guard pattern,
        // applied to removeDishReceiptQuantity.
        val dishIncrementIconId = if (removeDishReceiptQuantity.value < 5)
            R.drawable.ic_common_symbol_increase
        else
            R.drawable.ic_common_symbol_increase_unable

        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.print_remove_dishes_receipt),
                modifier = Modifier
                    .weight(1f),
                style = AppTypography.body().copy(
                    color = AppColors2.textPrimary()
                )
            )
            Image(
                painter = painterResource(dishDecrementIconId),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // Stops at zero.
                        if (removeDishReceiptQuantity.value > 0) {
                            removeDishReceiptQuantity.value--
                        }
                    }
            )
            Box(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = removeDishReceiptQuantity.value.toString(),
                    color = AppColors2.textPrimary(),
                    style = AppTypography.label()
                )
            }
            Image(
                painter = painterResource(dishIncrementIconId),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // Stops at five.
                        if (removeDishReceiptQuantity.value < 5) {
                            removeDishReceiptQuantity.value++
                        }
                    }
            )
        }

        // Product-scope row: a bullet, a label, the current scope text and an arrow.
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(6.dp)
                    .background(AppColors2.primary(), CircleShape)
            )
            Text(
                text = stringResource(id = R.string.print_which_products_to_print),
                style = AppTypography.body().copy(
                    color = AppColors2.textPrimary()
                )
            )
            // The text reads isAllProduct.value, a state object, so a change to the rule's scope
            // recomposes this label. This read indexes the list directly. The click handler below
            // checks the index against size first and does nothing if it is out of range.
            Text(
                text = if (viewModel.kitchenReceipts[index].isAllProduct.value) stringResource(id = R.string.print_all_products) else stringResource(
                    id = R.string.print_only_some_products
                ),
                modifier = Modifier
                    .weight(1f)
                    .clickableNoIndication {
                        (if (index < viewModel.kitchenReceipts.size) viewModel.kitchenReceipts[index] else null)?.let {
                            // The order matters for the panel: record the rule index, open the
                            // panel with this receipt, then load its printProductScope into the
                            // product-setting view model.
                            viewModel.lastSelectedIndex = index
                            viewModelProductSetting.openPanel(it)
                            viewModelProductSetting.loadProductScope(it.printProductScope)
                        }
                    },
                textAlign = TextAlign.End,
                style = AppTypography.body().copy(
                    color = AppColors2.textPrimary()
                )
            )
            Image(
                painter = painterResource(R.drawable.ic_arrow_right_black),
                contentDescription = null
            )
        }

        // Notes row: the label and a help icon on the left, the switch on the right.
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier
                    .weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(6.dp)
                        .background(AppColors2.primary(), CircleShape)
                )
                Text(
                    text = stringResource(id = R.string.print_show_notes_on_receipt),
                    style = AppTypography.body().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                // Tapping the question icon sets notesTipState on the shared view model. It
                // changes no rule data.
                Image(
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .clickableNoIndication { viewModel.notesTipState.value = true },
                    painter = painterResource(R.drawable.ic_common_doubt),
                    contentDescription = null
                )
            }
            // switchButton is given the MutableState itself. Toggling it writes switchValue, which
            // drives the condition below.
            switchButton(
                switchValue = switchValue,
            )
        }
        // The note entry row is composed only while the switch is on. Turning the switch off hides
        // the row but does not clear the stored note.
        if (switchValue.value) {
            Row(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .clickableNoIndication {
                        // Set lastSelectedIndex before raising kitchenNotesState, so the notes
                        // editor opened from that flag has the rule index ready.
                        viewModel.lastSelectedIndex = index
                        viewModel.kitchenNotesState.value = true
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(6.dp)
                        .background(AppColors2.primary(), CircleShape)
                )
                Text(
                    text = stringResource(id = R.string.common_notes),
                    modifier = Modifier.weight(1f),
                    style = AppTypography.body().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                // getOrNull with the ?: "" fallback shows blank text when the index is out of
                // range or the note is null. Long notes are capped at 170 dp wide on one line with
                // an ellipsis.
                Text(
                    text = viewModel.kitchenReceipts.getOrNull(index)?.noteString?.value
                        ?: "",
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .sizeIn(maxWidth = 170.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.caption().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                Image(
                    painter = painterResource(R.drawable.ic_arrow_right_black),
                    contentDescription = null
                )
            }
        }

        // The divider closes this rule's block, separating it from the next rule in the list.
        CommonDivider(
            modifier = Modifier
                .padding(top = 16.dp, bottom = 2.dp)
                .fillMaxWidth()
                .height(1.dp)
        )
    }
}
