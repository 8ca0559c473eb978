/*
 * Shows a modal dialog for editing how dishes are listed: picture and color-label checkboxes,
 * price visibility, the weighing-module toggle, a sale-status filter and a sort order.
 * DishDisplaySettingDialog builds local state from viewModel.dishSetting and ScaleState and hands
 * it to the row composables. The price, sale-status and sort rows write straight into the edit
 * copy when clicked, while the checkbox and scale rows only flip MutableState flags. On confirm,
 * BottomButton merges the checkbox flags into the copy's display_option, assigns the copy to
 * viewModel.dishSetting and then calls updateDishDisplaySetting with the scale flag, in that
 * order.
 */
package order.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import app.scale.ScaleState
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.model.isBigStyle
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons
import ui.common.PrinterItem

/**
 * Dish display settings dialog
 *
 * Features:
 * - Display options (picture, color label),
 * - Sales status filter,
 * - Sort method
 *
 * Default values come from DishSettingModel, can be modified and saved
 */
@Composable
fun DishDisplaySettingDialog(
    isShow: MutableState<Boolean>, viewModel: OrderBaseViewModel
) {
    // Returning before any remember call drops all of this composable's remembered state while the
    // dialog is hidden. Each time isShow turns true, the checkbox flags, scale flag and edit copy
    // are therefore rebuilt from viewModel and ScaleState.
    if (!isShow.value) return

    // Edits go to a copy of the current setting; it is only written back to viewModel on confirm
    val originalModel = viewModel.dishSetting
    // If viewModel.dishSetting is null, editModel is null too. Every row then skips its write
    // through ?.let, and confirm assigns null back to viewModel.dishSetting.
    val editModel = remember { originalModel?.copy() }
    // The checkbox flags start from whether display_option holds the literal tags "picture" and
    // "color_label". A null setting or a null list gives false through the == true comparison.
    val pictureSelected = remember {
        mutableStateOf(
            viewModel.dishSetting?.display_option?.contains("picture") == true
        )
    }
    val colorSelected = remember {
        mutableStateOf(
            viewModel.dishSetting?.display_option?.contains("color_label") == true
        )
    }
    // This is a snapshot of the global scale flag (ScaleState.weightConversionEnabled).
    // ElectronicScaleSwitch changes only this local copy, and it is passed to
    // updateDishDisplaySetting on confirm.
    val scaleEnabled = remember { mutableStateOf(ScaleState.weightConversionEnabled.value) }
    
    // Dismissing by back press or an outside tap resets the two checkbox flags to the viewModel
    // values before hiding. editModel and scaleEnabled are not touched here, but they are
    // discarded anyway once the early return above removes this state.
    Dialog(
        onDismissRequest = {
            // Rollback to original state when canceling
            pictureSelected.value = viewModel.dishSetting?.display_option?.contains("picture") == true
            colorSelected.value = viewModel.dishSetting?.display_option?.contains("color_label") == true
            isShow.value = false
        }, properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The card is fixed at 519 by 558 dp with 40 dp inner padding. The action buttons sit in
        // bottomBar, so they are laid out below the setting rows rather than scrolling with them.
        Scaffold(
            modifier = Modifier
                .size(519.dp, 558.dp)
                .background(Color.White, AppShapes.card())
                .padding(40.dp),
            bottomBar = { BottomButton(isShow, scaleEnabled, pictureSelected, colorSelected, editModel, viewModel) }
        ) { paddingValues ->
            Column {
                // Rows are stacked 40 dp apart. Each row puts its label in a 120 dp wide column so
                // the options of all rows start at the same x position.
                Column(
                    modifier = Modifier.padding(vertical = 40.dp, horizontal = 60.dp),
                    verticalArrangement = Arrangement.spacedBy(40.dp)
                ) {
                    // Display elements (horizontal checkboxes for multiple selection, synced to editModel on confirm)
                    DisplayView(pictureSelected,colorSelected)

                    // Switch button to display prices
                    ShowPriceView(editModel)
                    
                    // Electronic scale switch
                    ElectronicScaleSwitch(scaleEnabled)
                    
                    // Whether the product is on sale
                    ShowSaleStatusView(editModel)

                    // Product sorting method
                    ShowSortView(editModel)

                    // The 60 dp padding applies on every side, so this spacer reserves 120 dp of
                    // blank height beneath the sort options.
                    Spacer(modifier = Modifier.padding(60.dp))
                }

            }
        }
    }

}

/**
 * Draws the display label followed by two hand-built checkboxes. Tapping a box only toggles the
 * caller's flag; BottomButton later turns those flags into display_option entries.
 */
@Composable
fun DisplayView(
    isSelectPicture: MutableState<Boolean>, isSelectColor: MutableState<Boolean>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.dish_setting_display),
            modifier = Modifier.width(120.dp),
            style = AppTypography.titleStyle().copy(
                color = AppColors2.textPrimary()
            )
        )

        // 图片选项
        Row(
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {

            // Checkbox (picture)
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .border(1.dp, if (isSelectPicture.value) Color.Transparent else AppColors2.border(), AppShapes.checkbox())
                    .clickableNoIndication {
                            // Flipping the shared flag recomposes this box. While selected, the
                            // border becomes transparent and the white tick image is drawn inside
                            // it.
                            isSelectPicture.value = !isSelectPicture.value
                     },
                contentAlignment = Alignment.Center
            ) {
                if (isSelectPicture.value) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_common_white_select),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.width(8.dp))

            Text(
                text = stringResource(id = R.string.dish_setting_picture), style = AppTypography.bodyStyle().copy(
                    color = AppColors2.textPrimary()
                )
            )
        }

        Spacer(modifier = Modifier.width(12.dp))

        // Color label option (checkbox + text + info icon)
        Row(
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {

            // Checkbox（color_label）
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .border(1.dp, if (isSelectColor.value) Color.Transparent else AppColors2.border(), AppShapes.checkbox())
                    .clickableNoIndication {
                        // Same toggle as the picture box. It changes only colorSelected and has no
                        // effect on editModel until confirm.
                        isSelectColor.value = !isSelectColor.value
                     }, contentAlignment = Alignment.Center
            ) {
                if (isSelectColor.value) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_common_white_select),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.width(8.dp))

            Text(
                text = stringResource(id = R.string.dish_setting_color_label), style = AppTypography.bodyStyle().copy(
                    color = AppColors2.textPrimary()
                )
            )

            Spacer(modifier = Modifier.width(8.dp))

            // info icon
            Image(
                painter = painterResource(id = R.drawable.ic_setting_tips),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .clickableNoIndication {
                        // Tapping the info icon calls ShowInMenuMessageAction and leaves both
                        // checkbox flags unchanged.
                        ShowInMenuMessageAction()
                     })
        }
    }
}


/**
 * Yes/No row for the weighing module, bound to the dialog's scaleEnabled copy rather than
 * ScaleState itself. Position 0 means true and position 1 means false.
 */
@Composable
fun ElectronicScaleSwitch(
    isShowWeighingModule: MutableState<Boolean>
) {
    // The selected index is seeded once from the flag; for example, a true flag opens with
    // position 0 (Yes). The click lambdas below change only the flag, never selectNew directly.
    val selectNew = remember { mutableStateOf(if (isShowWeighingModule.value) 0 else 1) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(id = R.string.scale_show_weighing_module),
            modifier = Modifier.width(120.dp),
            style = AppTypography.titleStyle().copy(
                color = AppColors2.textPrimary()
            )
        )

        // Yes option
        PrinterItem(
            selectPosition = selectNew,
            position = 0,
            text = stringResource(id = R.string.dish_setting_display_yes),
            click = {
                isShowWeighingModule.value = true
            }
        )

        // No option
        PrinterItem(
            selectPosition = selectNew,
            position = 1,
            text = stringResource(id = R.string.dish_setting_display_no),
            click = {
                isShowWeighingModule.value = false
            }
        )
    }
}

/**
 * Button-size row following the same pattern as the other rows. Position 1 (small) is chosen only
 * when a non-null model fails isBigStyle, so a null model opens on Big. Clicks write "big" or
 * "small" straight into button_size.
 */
@Composable
fun ShowBigStyleView(model: DishSettingModel?) {
    val selectNew = remember { mutableStateOf(if (model != null && !isBigStyle(model)) 1 else 0) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(id = R.string.settings_button_size),
            modifier = Modifier.width(120.dp),
            style = AppTypography.titleStyle().copy(
                color = AppColors2.textPrimary()
            )
        )

        // Large option
        PrinterItem(
            selectPosition = selectNew,
            position = 0,
            text = stringResource(id = R.string.dish_setting_big),
            click = {
                model?.let {
                    it.button_size = "big"
                }
            }
        )

        // Small option
        PrinterItem(
            selectPosition = selectNew,
            position = 1,
            text = stringResource(id = R.string.dish_setting_small),
            click = {
                model?.let {
                    it.button_size = "small"
                }
            }
        )
    }
}

/**
 * A non-null model with is_show_price false opens on No (1); anything else, including a null
 * model, opens on Yes (0). Each click writes the boolean directly into the edit copy.
 */
@Composable
fun ShowPriceView(model: DishSettingModel?) {
    val selectNew = remember { mutableStateOf(if (model != null && !model.is_show_price) 1 else 0) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(id = R.string.dish_setting_show_price),
            modifier = Modifier.width(120.dp),
            style = AppTypography.titleStyle().copy(
                color = AppColors2.textPrimary()
            )
        )

        // Yes option
        PrinterItem(
            selectPosition = selectNew,
            position = 0,
            text = stringResource(id = R.string.dish_setting_display_yes),
            click = {
                model?.let {
                    it.is_show_price = true
                }
            }
        )

        // No option
        PrinterItem(
            selectPosition = selectNew,
            position = 1,
            text = stringResource(id = R.string.dish_setting_display_no),
            click = {
                model?.let {
                    it.is_show_price = false
                }
            }
        )
    }
}

/**
 * The stored string is mapped to an option index: "all" gives 0, "only_in_stock" gives 1, and any
 * other value, null included, gives 2. So both "only_out_of_stock" and an unknown string open on
 * the out-of-stock option.
 */
@Composable
fun ShowSaleStatusView(model: DishSettingModel?) {

    // Index of the selected option
    val selectNew = remember {
        mutableStateOf(
            when (model?.sale_status) {
                "all" -> 0
                "only_in_stock" -> 1
                else -> 2
            }
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(id = R.string.dish_setting_sale_status),
            modifier = Modifier.width(120.dp),
            style = AppTypography.titleStyle().copy(
                color = AppColors2.textPrimary()
            )
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // all option
            PrinterItem(
                selectPosition = selectNew,
                position = 0,
                text = stringResource(id = R.string.common_all),
                click = {
                    model?.let {
                        // Clicks change editModel immediately. The change reaches viewModel only
                        // if confirm assigns the copy; dismiss or cancel discards it.
                        it.sale_status = "all"
                    }
                }
            )

            // in stock option
            PrinterItem(
                selectPosition = selectNew,
                position = 1,
                text = stringResource(id = R.string.in_stock),
                click = {
                    model?.let {
                        it.sale_status = "only_in_stock"
                    }
                }
            )

            // out
            PrinterItem(
                selectPosition = selectNew,
                position = 2,
                text = stringResource(id = R.string.out_of_stock),
                click = {
                    model?.let {
                        // Position 2 writes "only_out_of_stock", which the else branch above maps
                        // back to index 2 the next time the dialog opens.
                        it.sale_status = "only_out_of_stock"
                    }
                }
            )
        }

    }
}

/**
 * Sort row mapping: "default" gives 0, "sales" gives 1, and anything else, including "name" and
 * null, gives 2. An unrecognised sort string therefore opens on the alphabetical option.
 */
@Composable
fun ShowSortView(model: DishSettingModel?) {

    // Index of the selected option
    val selectNew = remember {
        mutableStateOf(
            when (model?.sort) {
                "default" -> 0
                "sales" -> 1
                else -> 2
            }
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(id = R.string.dish_setting_sort),
            modifier = Modifier.width(120.dp),
            style = AppTypography.titleStyle().copy(
                color = AppColors2.textPrimary()
            )
        )

        // The default option's label is built from dish_setting_sort_default formatted with the
        // argument "KESTREL"; the other two labels take no arguments.
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // default option
            PrinterItem(
                selectPosition = selectNew,
                position = 0,
                text = stringResource(id = R.string.dish_setting_sort_default, "KESTREL"),
                click = {
                    model?.let {
                        it.sort = "default"
                    }
                }
            )

            // sort by sales
            PrinterItem(
                selectPosition = selectNew,
                position = 1,
                text = stringResource(id = R.string.dish_setting_sales),
                click = {
                    model?.let {
                        it.sort = "sales"
                    }
                }
            )

            // sort by name
            PrinterItem(
                selectPosition = selectNew,
                position = 2,
                text = stringResource(id = R.string.dish_setting_alphabetical),
                click = {
                    model?.let {
                        // The alphabetical option stores "name", which reaches index 2 only
                        // through the else branch of the mapping above.
                        it.sort = "name"
                    }
                }
            )
        }

    }
}

/**
 * Action bar for the dialog. Cancel only hides it, leaving viewModel untouched. Confirm first
 * folds the checkbox flags into the copy, then publishes the copy and the scale flag.
 */
@Composable
private fun BottomButton(
    isShow: MutableState<Boolean>,
    scaleEnabled: MutableState<Boolean>,
    pictureSelected: MutableState<Boolean>,
    colorSelected: MutableState<Boolean>,
    model: DishSettingModel?,
    viewModel: OrderBaseViewModel
) {
    // The 60 dp horizontal padding matches the inset of the setting rows, and the extra 40 dp top
    // padding separates the buttons from the last row.
    DialogActionButtons(
        modifier = Modifier.padding(horizontal = 60.dp, vertical = 0.dp).padding(top = 40.dp),
        onCancel = {
                // Rollback to original state when canceling (data has not been modified)
                isShow.value = false
            },
        onClick = {
            // At this point model is editModel, already contains all modifications

            // Sync checkbox state to editModel.display_option
            // When canceling, editModel is discarded and the original viewModel.dishSetting is not replaced.
            // Only by saving, editModel will be assigned to viewModel.dishSetting and modifications will take effect.
            if (pictureSelected.value) {
                // A tag is added only when display_option exists and lacks it. contains returns
                // false (not null) only for a non-null list, so a null list stays null and nothing
                // is added even when the box is ticked. The check also keeps a tag that is already
                // present from being added twice.
                model?.let {
                    if (it.display_option?.contains("picture") == false) {
                        it.display_option?.add("picture")
                    }
                }
            } else {
                // An unticked box removes its tag. The call does nothing when the tag is absent or
                // when the model or list is null.
                model?.display_option?.remove("picture")
            }

            // Sync the color label checkbox state to editModel.display_option
            if (colorSelected.value) {
                // color_label follows the same rule as picture: it is added once, and only into a
                // list that already exists.
                model?.let {
                    if (it.display_option?.contains("color_label") == false) {
                        it.display_option?.add("color_label")
                    }
                }
            } else {
                // Removing here means a setting that had color_label saved loses it as soon as the
                // user confirms with the box unticked.
                model?.display_option?.remove("color_label")
            }

            // Assign editModel to viewModel.dishSetting, then pass on the electronic scale switch status
            viewModel.dishSetting = model
            viewModel.updateDishDisplaySetting(scaleEnabled.value)
            isShow.value = false
        })
}
