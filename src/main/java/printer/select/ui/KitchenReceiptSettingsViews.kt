/*
 * Builds the kitchen receipt rule settings screen from the list of rule models in
 * SettingDetailViewModel. KitchenReceiptSettingsView wraps the screen in a Scaffold. Its bottom
 * bar appends a new rule model to that list, and its content is
 * KitchenReceiptSettingsSingletons.kitchenReceiptSettingsContent.
 * KitchenReceiptSettingsContentView draws one KitchenReceiptSettingItemView per rule and, while
 * fewer than two rules exist, a prompt card that sets the view model's multiPrinterState to true.
 * Both composables get the view model through viewModel(), which returns the same instance within
 * one ViewModelStoreOwner. Each keeps a remembered value derived from the list size and refreshed
 * by a LaunchedEffect keyed on that size.
 */
package printer.select.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import ui.common.ActionButton

import app.ext.clickableNoIndication

object KitchenReceiptSettingsViews {
    @Composable
    fun KitchenReceiptSettingsContentView() {
        val viewModel: SettingDetailViewModel =
            androidx.lifecycle.viewmodel.compose.viewModel()
        // Starts from the list size at first composition; remember keeps this value across
        // recompositions, so without the effect below it would stay at that first number.
        val size = remember { mutableStateOf(viewModel.kitchenReceipts.size) }
        // Keep the cached rule count in sync with the view model's list.
        LaunchedEffect(viewModel.kitchenReceipts.size) {
            size.value = viewModel.kitchenReceipts.size
        }
        // Every item receives the same MutableState object rather than a copied number, so each
        // item reads the current count.
        viewModel.kitchenReceipts.forEachIndexed { index, model ->
            KitchenReceiptSettingItemView(
                index = index,
                posOrderCount = model.receiptPosOrder,
                removeDishReceiptQuantity = model.removeDishReceiptQuantity,
                deliveryCount = model.receiptDeliveryOrder,
                switchValue = model.showNote,
                listSize = size,
            )
        }
        // With 0 or 1 rule the count is below 2 and the prompt card shows; once a second rule is
        // added, the effect sets the count to 2 and the card disappears.
        if (size.value < 2) {
            Column(
                modifier =
                    Modifier
                        .padding(vertical = 16.dp)
                        .fillMaxWidth()
                        .background(AppColors.background(), AppShapes.card())
                        .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.print_one_printer_to_print_out),
                    style = AppTypography.body().copy(color = AppColors.textPrimary()),
                )
                Text(
                    text = "${stringResource(R.string.print_click_here)} >",
                    modifier =
                        Modifier
                            .padding(top = 8.dp)
                            .clickableNoIndication {
                                // Only sets the flag to true; nothing in this file resets it.
                                viewModel.multiPrinterState.value = true
                            },
                    style = AppTypography.body().copy(color = AppColors.primary()),
                )
            }
        }
    }

    @Composable
    fun KitchenReceiptSettingsView() {
        val viewModel: SettingDetailViewModel =
            androidx.lifecycle.viewmodel.compose.viewModel()
        // Holds a boolean rather than a count: for example, 1 rule gives false and 2 rules give
        // true.
        val size = remember { mutableStateOf(viewModel.kitchenReceipts.size > 1) }
        // Show the "add more rules" button only once there is more than one rule.
        LaunchedEffect(viewModel.kitchenReceipts.size) {
            size.value = viewModel.kitchenReceipts.size > 1
        }
        Scaffold(
            modifier =
                Modifier
                    .background(Color.White)
                    .fillMaxHeight()
                    .padding(horizontal = 12.dp)
                    .padding(top = 24.dp, bottom = 16.dp),
            bottomBar = {
                if (size.value) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        ActionButton(
                            modifier =
                                Modifier
                                    .padding(top = 16.dp)
                                    .fillMaxWidth(),
                            text = "+ ${stringResource(R.string.print_add_more_print_rules)}",
                        ) {
                            // Each new rule gets its own fresh mutableStateOf(1), so new rules
                            // never share that state object.
                            val newModel =
                                KitchenReceiptModel(
                                    mutableStateOf(1),
                                )
                            // Appending changes the list size, which is the key that both
                            // LaunchedEffect blocks watch.
                            viewModel.kitchenReceipts.add(newModel)
                        }
                    }
                }
            },
            content = KitchenReceiptSettingsSingletons.kitchenReceiptSettingsContent,
        )
    }
}
