/*
 * Builds the kitchen receipt settings screen from one shared SettingDetailViewModel. The outer
 * composable wraps a scaffold around a fixed title and a scrollable body. When more than one
 * receipt model exists, it also shows a bottom button that appends a model. The body composable
 * renders one KitchenReceiptItem per model, then the print channel controls, then a hint card
 * shown only while fewer than two models exist. Both composables call viewModel() from the same
 * owner, so they read and write the same model list and channel state.
 */
package app.receipt

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.appClickable
import com.fensaren.module_common.ui.view.DialogButton
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun kitchenReceiptSettings() {
    val settingViewModel: SettingDetailViewModel =
        viewModel()
    val settingDetailViewModel = settingViewModel;

    // Scroll state is shared by the scrolling column and the pending-scroll effect.
    val scrollState = rememberScrollState()

    // destination index
    var dialogInfo by remember { mutableStateOf<DialogState?>(null) }

    // Read on every composition and passed to scrollToPosition, so after onRemoveRule it already
    // holds the channel value set there.
    val printChannel = settingViewModel.kitchenPrintChannel.value

    // scroll to the pending target once, then clear it
    LaunchedEffect(dialogInfo) {
        // The effect is keyed on dialogInfo, and null means nothing is pending. Clearing it after
        // the scroll restarts the effect, which then returns at once, so each target is scrolled
        // to only once.
        val target = dialogInfo ?: return@LaunchedEffect
        scrollToPosition(scrollState, target, printChannel)
        dialogInfo = null
    }

    // The initial value comes from the current size, but remember keeps that first result, so the
    // effect below refreshes it. For example, when the list grows from 1 to 2, the key changes,
    // the value becomes true and the bottom button appears.
    val hasMultipleRules = remember { mutableStateOf(settingDetailViewModel.kitchenReceiptModels.size > 1) };

    LaunchedEffect(settingDetailViewModel.kitchenReceiptModels.size) {
        hasMultipleRules.value = settingDetailViewModel.kitchenReceiptModels.size > 1;
    }

    Scaffold (
        modifier = Modifier
        .background(color = Color.White)
        .fillMaxHeight()
        .padding(horizontal = 12.dp)
        .padding(top = 24.dp, bottom = 16.dp),
    bottomBar =  {
        if (hasMultipleRules.value) Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Appends a KitchenReceiptModel built from mutableStateOf(1) to the shared list. The
            // size change re-keys the size-driven effects in both composables.
            DialogButton.Button(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth(),
                text = "+ " + stringResource(id = R.string.print_add_more_print_rules),
                onClick = {
                    settingDetailViewModel.kitchenReceiptModels.add(
                        KitchenReceiptModel(
                            mutableStateOf(1)
                        )
                    )
                }
            )
        }
    },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(bottom = innerPadding.calculateBottomPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.print_kitchen_receipt_settings),
                style = AppTypography.title.copy(
                    color = AppColors.primaryText
                ),
            )
            // Only this inner column scrolls, so the title above it stays in place.
            Column(
                modifier = Modifier
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // On a removal request this sets the channel to the fixed string and stores the
                // rule index as a DialogState. The effect above picks that up.
                kitchenReceiptSettingsContent(
                    onRemoveRule = { ruleIndex ->
                        settingDetailViewModel.kitchenPrintChannel.value = "other_channels"
                        dialogInfo = DialogState(ruleIndex)
                    },
                    ruleCount = { settingDetailViewModel.kitchenReceiptModels.size }
                )
            }
        }

    }
}

/**
 * Renders the per-rule rows, the print channel section and the single-printer hint. The default
 * lambdas let it be called without callbacks, with ruleCount then returning 0.
 */
@Composable
fun kitchenReceiptSettingsContent(
    onRemoveRule: (Int) -> Unit = {},
    ruleCount: () -> Int = { 0 }
) {
    val settingViewModel: SettingDetailViewModel =
        viewModel()
    val settingDetailViewModel = settingViewModel;
    // Holds the list size in state and is passed to every row. The effect keyed on the size keeps
    // it current, because remember alone would hold only the first value.
    val kitchenReceiptItemCount =
        remember {
            mutableStateOf<Int>(settingDetailViewModel.kitchenReceiptModels.size)
        };
    // keep the item count in sync with the models
    LaunchedEffect(key1 = settingDetailViewModel.kitchenReceiptModels.size) {
        kitchenReceiptItemCount.value = settingDetailViewModel.kitchenReceiptModels.size
    }

    // Emits rows in list order, so the index given to each row is its position in
    // kitchenReceiptModels at this composition.
    for (index in 0 until settingDetailViewModel.kitchenReceiptModels.size) {
        val item = settingDetailViewModel.kitchenReceiptModels[index]
        KitchenReceiptItem(
            index,
            item.receiptPosOrder,
            item.removeDishReceiptQuantity,
            item.receiptDeliveryOrder,
            item.showNote,
            kitchenReceiptItemCount,
        )
    };

    // print Channel
    PrintChannels(
        selectedMode = settingViewModel.kitchenPrintChannel.value,
        channelSetting = settingViewModel.kitchenPrintChannelSetting.value,
        ruleCount = ruleCount,
        onModeChange = { newMode ->
            settingViewModel.kitchenPrintChannel.value = newMode
        },
        onUpdateChannelSetting = { item ->
            settingViewModel.kitchenPrintChannelSetting.value = item
        },
        onRemoveRule = onRemoveRule
    )

    // The hint card shows only for zero or one model. Once the count reaches 2 the card goes away,
    // at the same size that makes the outer bottom button appear.
    if (kitchenReceiptItemCount.value < 2)
    Column(
        modifier = Modifier
            .padding(vertical = 16.dp)
            .fillMaxWidth()
            .background(AppColors.surface, AppShapes.card) // card background color
            .padding(12.dp), // inner padding
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.print_one_printer_to_print_out),
            style = AppTypography.body.copy(
                color = AppColors.primaryText
            ),
        )
        Text(
            text = stringResource(id = R.string.print_click_here) + " >",
            modifier = Modifier
                .padding(top = 8.dp)
                .appClickable {
                    // Tapping the link sets isSearching to true on the shared view model. Any
                    // response is left to whatever observes that flag.
                    settingDetailViewModel.isSearching.value = true;
                },
            style = AppTypography.body.copy(
                color = AppColors.link
            ),
        )
    }
}
