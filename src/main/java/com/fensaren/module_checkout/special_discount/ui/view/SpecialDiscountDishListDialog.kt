/*
 * Shows a modal Compose dialog where the user picks unpaid dishes for a special discount. It has a
 * header, a scrolling dish list and a confirm button. SpecialDiscountDishListDialog reads
 * showDialog from SpecialDiscountViewModel and hosts DishListView. DishListView turns each
 * UnpaidDishesModel into a DishListItemParentView and, when expanded, into its children, and
 * DishListItemView draws every row. Selection lives in the view model: rows read the
 * selected uids (dishesByUid) and send taps back through updateSelectedDishes and
 * toggleSubItemSelection, so each row redraws from that shared state and holds none of its own.
 * Confirm then applies the discount to the selected rows and refreshes the bill.
 */
package com.fensaren.module_checkout.special_discount.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import attendance.AttendanceStateStore
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.decimalPart
import com.fensaren.data.order.model.detail_v2.DishComboGroup
import com.fensaren.data.order.model.detail_v2.ExtraTopping
import com.fensaren.data.order.model.detail_v2.PizzaBuildingInfo
import com.fensaren.data.order.model.detail_v2.Values
import com.fensaren.data.order.model.detail_v2.ext.getSelectToppingShowInfoList
import com.fensaren.data.order.model.detail_v2.ext.resolvePizzaBuildingInfo
import com.fensaren.data.order.model.detail_v2.getQuantityString
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import app.ext.clickableNoIndication
import app.ext.clickableNoIndicationPreventQuick
import app.billinfo.ApplySpecialDiscountAction
import com.fensaren.module_common.ui.view.OrderComboGroupsView
import com.fensaren.module_common.ui.view.PortionIconView
import app.common.util.PriceFormatter
import flowlayout.FlowLayout
import app.utils.LocaleUtil
import theme.AppColorSet
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import util.BooleanUtils

/**
 * Renders nothing unless isDialogShown is true; reading it during composition makes the
 * dialog appear or vanish when the view model changes that state.
 */
@Composable
fun SpecialDiscountDishListDialog() {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so both objects
    // are the ones other composables under that owner also see, not copies made for this dialog.
    val billModel = viewModel<BillViewModel>()
    val viewModel = viewModel<SpecialDiscountViewModel>()
    val showDialog = viewModel.isDialogShown.value
    if (showDialog) {
        // onDismissRequest is empty and back press and outside taps are turned off, so none of
        // these closes the dialog; it goes away only when showDialog turns false.
        Dialog(
            onDismissRequest = { },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // The dialog has a fixed 520dp width and at most 600dp height; usePlatformDefaultWidth
            // is false so the platform's own dialog width does not override that width.
            Column(
                modifier = Modifier
                    .width(520.dp)
                    .heightIn(max = 600.dp)
                    .background(AppColors.dialogBackground())
                    .padding(top = 40.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {

                // The dish list below takes weight 1f, so the 72dp header and the 100dp confirm
                // area keep their sizes and the list scrolls in whatever height is left.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(AppShapes.dialog())
                        .background(AppColorSet.contentBackground()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    //title
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(72.dp)
                            .background(AppColorSet.headerBackground())
                            .padding(horizontal = 20.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // discountSetting is nullable, so the title uses a fallback name argument
                        // when there is no setting.
                        val setting = viewModel.discountSetting
                        Text(
                            text = stringResource(
                                R.string.pay_select_dishes_with_discount,
                                setting?.name ?: ""
                            ),
                            modifier = Modifier.align(Alignment.Center),
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Left
                        )

                        // The cancel icon calls clearSelectionState and is the only tappable control in
                        // the header.
                        Image(
                            painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.CenterEnd)
                                .clickableNoIndication { viewModel.clearSelectionState() }
                        )
                    }
                    //dish list
                    DishListView(Modifier.weight(1f))

                    //confirm button
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp)
                            .background(AppColorSet.contentBackground())
                            .padding(start = 40.dp, end = 40.dp, bottom = 40.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The outer confirm box is 100dp tall with 40dp bottom padding, which
                        // leaves 60dp for this button, matching its height.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .height(60.dp)
                                .clip(AppShapes.bottom())
                                .background(AppColorSet.confirmBackground())
                                .clickableNoIndicationPreventQuick {
                                    // With the feature on, a user without the special_discount permission
                                    // gets the warning instead while dishes are selected
                                    if (AttendanceStateStore.pinLoginEnable().value) {
                                        // This check runs only when featureState is true;
                                        // otherwise confirm never checks permissions.
                                        // hasPermission is a Boolean? that is null when there is
                                        // no current user or permission list, so it goes through
                                        // BooleanUtils.isTrue instead of a direct negation.
                                        val hasPermission = billModel.currentUser?.permissions
                                            ?.contains("special_discount")
                                        if (!BooleanUtils.isTrue(hasPermission) &&
                                            viewModel.dishesByUid.isNotEmpty()) {
                                            // Raising the operation-denied dialog and returning skips
                                            // every step below, so the discount is not applied and
                                            // the selection is left as it was.
                                            billModel.operationDeniedDialog().value = true
                                            return@clickableNoIndicationPreventQuick
                                        }
                                    }
                                    // The discount goes on the selected rows, the bill's dishes are
                                    // regrouped, and refreshBill runs last so the totals show it.
                                    ApplySpecialDiscountAction(billModel, viewModel).invoke()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(R.string.common_confirm),
                                style = AppTypography.labelLarge()
                                    .copy(
                                        color = AppColors.buttonText(),
                                    )
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Every row of the view model's dish list gets one parent view. A group tap toggles the group's
 * rows together (updateSelectedDishes); a child tap toggles that one row (toggleSubItemSelection).
 */
@Composable
private fun DishListView(modifier: Modifier) {
    // This resolves the same SpecialDiscountViewModel the dialog uses through the current
    // ViewModelStoreOwner, so the list and the confirm button share one selection.
    val viewModel: SpecialDiscountViewModel = viewModel()
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 11.dp)
    ) {
        val dishItems = viewModel.selectedDishes
        // The selected uids are read for each item during composition, so every row gets the
        // current selection.
        itemsIndexed(dishItems) { _, item ->
            DishListItemParentView(
                item,
                viewModel.dishesByUid.keys.toList(),
                onSubItemsSelected = {
                    viewModel.updateSelectedDishes(it)
                }, onItemSelected = {
                    viewModel.toggleSubItemSelection(it)
                }
            )
        }
    }
}

/**
 * Draws one unpaid entry as a parent row plus, while expanded, one row per sub item. expanded is
 * remembered per parent and starts true, so children are visible when the list first shows.
 */
@Composable
private fun DishListItemParentView(
    parent: UnpaidDishesModel,
    selectedDishes: List<String>,
    onSubItemsSelected: (List<UnpaidDishesModel>) -> Unit,
    onItemSelected: (UnpaidDishesModel) -> Unit
) {
    val expanded = remember { mutableStateOf(true) }
    val item = parent.dishesItem
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val subItems = parent.subItems
        // A parent with sub items counts as selected only when every child uid is selected; for
        // example, children a and b with only a selected give false. Without sub items, the
        // parent's own uid decides. An empty non-null subItems list passes all and shows as
        // selected.
        val isSelected = subItems?.all {
            selectedDishes.contains(it.uid)
        } ?: selectedDishes.contains(parent.uid)

        // A missing fare or sale price counts as 0.
        val parentSalePrice = item.fare?.item_sale_price ?: 0L
        // The shown parent price scales the unit sale price by the share fraction using Long
        // integer division, so 1000 with a 1/3 share shows 333. A missing share gives numerator 0
        // and therefore price 0.
        DishListItemView(
            isChild = false,
            isSelected = isSelected,
            isExpanded = expanded.value,
            spuName = item.spuName,
            salePrice = parentSalePrice * (parent.specialDiscountDishShareQuantity?.numerator
                ?: 0) / (parent.specialDiscountDishShareQuantity?.denominator ?: 1),
            quantity = parent.specialDiscountDishQuantity,
            shareQuantity = parent.specialDiscountDishShareQuantity,
            spec = item.spec.name,
            options = item.extraOptions?.flatMap { it.values },
            needings = item.extraNeedings?.flatMap { it.values },
            toppingList = item.toppingList,
            pizzaInfo = item.pizza_building_info,
            comboGroups = item.comboGroups,
            onExpand = { expanded.value = it }
        ) {
            // Tapping the parent sends all its sub items, or a list holding just the parent when
            // there are none, so a group is toggled as a whole.
            onSubItemsSelected(parent.subItems ?: listOf(parent))
        }

        // Children appear only when sub items exist and the parent is expanded. Collapsing removes
        // them from composition, but their selection stays in the view model.
        parent.subItems?.let {
            if (expanded.value) {
                it.forEach { child ->
                    val childItem = child.dishesItem
                    // Each child row is checked by its own uid, independently of the parent's
                    // all-children rule.
                    val isSelected = selectedDishes.contains(child.uid)
                    // Child rows show the full unit sale price with quantity 1 and no share,
                    // unlike the parent's share-scaled price.
                    val childSalePrice = childItem.fare?.item_sale_price ?: 0L
                    DishListItemView(
                        isChild = true,
                        isSelected = isSelected,
                        isExpanded = false,
                        spuName = childItem.spuName,
                        salePrice = childSalePrice,
                        quantity = 1,
                        spec = childItem.spec.name,
                        options = childItem.extraOptions?.flatMap { it.values },
                        needings = childItem.extraNeedings?.flatMap { it.values },
                        toppingList = childItem.toppingList,
                        pizzaInfo = childItem.pizza_building_info,
                        comboGroups = childItem.comboGroups,
                    ) {
                        // A child tap sends only that child model.
                        onItemSelected(child)
                    }
                }
            }
        }
    }
}

/**
 * Lays out one row: the select icon, a quantity or share badge, and the name with spec, option and
 * needing lines. Toppings and combo groups follow, then the price and, for parents with more than
 * one unit, an expand arrow. The whole row is one click target calling onClick, while the arrow
 * has its own click that calls onExpand with the negated isExpanded.
 */
@Composable
fun DishListItemView(
    isChild: Boolean,
    isSelected: Boolean,
    isExpanded: Boolean,
    spuName: String,
    salePrice: Long,
    quantity: Int? = null,
    shareQuantity: ShareQuantity? = null,
    spec: String?,
    options: List<Values>?,
    needings: List<Values>?,
    toppingList: List<ExtraTopping>? = null,
    pizzaInfo: PizzaBuildingInfo? = null,
    comboGroups: List<DishComboGroup>? = null,
    onExpand: ((Boolean) -> Unit)? = null,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoIndication {
                onClick()
            }
            .padding(
                if (isChild) {
                    // Children are indented 36dp more than parents, with a 76dp start against the
                    // parents' 40dp.
                    PaddingValues(start = 76.dp, end = 40.dp)
                } else {
                    PaddingValues(horizontal = 40.dp)
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Image(
            painter = painterResource(if (isSelected) R.drawable.icon_multiple_select else R.drawable.icon_multiple_un_select),
            modifier = Modifier.size(24.dp), contentDescription = null
        )
        if (!isChild) {
            // A parent shows a fraction chip when the share's decimalPart has a nonzero numerator.
            // Otherwise it shows a plain count when quantity is given, and with neither it shows
            // no badge.
            if (shareQuantity != null && shareQuantity.decimalPart().numerator != 0) {
                Box(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .sizeIn(minWidth = 24.dp, minHeight = 24.dp)
                        .clip(AppShapes.small())
                        .background(AppColors.chipBackground())
                        .padding(start = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The chip prints the share's own numerator and denominator, not its
                    // decimalPart, so a 3/2 share prints as "3/2 x".
                    Text(
                        text = "${shareQuantity.numerator}/${shareQuantity.denominator} x",
                        style = AppTypography.labelSmall().copy(
                            color = AppColors.chipText(),
                        )
                    )
                }

            } else if (quantity != null) {
                Box(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .sizeIn(minWidth = 24.dp, minHeight = 24.dp)
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "$quantity x",
                        style = AppTypography.labelSmall()
                            .copy(color = AppColorSet.primaryText())

                    )
                }
            }
        } else {
            // Child rows show a chip whenever a share is passed; DishListItemParentView passes
            // none for children, so its child rows get no badge here.
            if (shareQuantity != null) {
                Box(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .sizeIn(minWidth = 24.dp, minHeight = 24.dp)
                        .clip(AppShapes.small())
                        .background(AppColors.chipBackground())
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "${shareQuantity.numerator}/${shareQuantity.denominator} x",
                        style = AppTypography.labelSmall()
                            .copy(color = AppColorSet.primaryText())

                    )
                }
            }
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = spuName,
                style = AppTypography.bodyMedium()
                    .copy(color = AppColorSet.primaryText()),

                )

            // Builds the detail lines in a fixed order: spec first, then option names, then
            // needings.
            val lines = mutableListOf<String>()

            // A spec is left out when it is blank or when LocaleUtil.isDefaultLanguageValue
            // reports it as the default value.
            if (!spec.isNullOrBlank() && !LocaleUtil.isDefaultLanguageValue(spec)) {
                lines += spec
            }
            options?.forEach {
                lines += it.name
            }
            needings?.forEach {
                // A needing gets its formatted price in parentheses only when sale_price is above
                // 0, followed by its getQuantityString text.
                lines += it.name + (if (it.sale_price > 0)
                    "(${PriceFormatter.format(it.sale_price)})" else "") + it.getQuantityString()
            }

            FlowLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 0.dp),
                horizontalSpacing = 4.dp,
                verticalSpacing = 4.dp,
            ) {
                // Lines wrap inside ExtraRowLayout, each as its own Row, so a separator stays
                // attached to the text before it when a line breaks.
                lines.forEachIndexed { index, line ->
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = line,
                            style = AppTypography.bodySmall()
                                .copy(color = AppColorSet.secondaryText()),
                        )
                        // Every line but the last is followed by "  / ", so the lines Large and
                        // Spicy show as "Large  / " then "Spicy".
                        if (index < lines.size - 1) {
                            Text(
                                text = "  / ",
                                style = AppTypography.bodySmall()
                                    .copy(color = AppColorSet.secondaryText()),
                            )
                        }
                    }
                }
            }

            if (!toppingList.isNullOrEmpty()) {
                // Pizza info is resolved from the toppings and the passed pizzaInfo before the
                // display lines are built; this inner lines shadows the detail list above.
                val resolvedPizzaInfo = resolvePizzaBuildingInfo(toppingList, pizzaInfo)
                val lines = getSelectToppingShowInfoList(toppingList, resolvedPizzaInfo)
                // A missing resolved info gives portion type 0, which hides every portion icon.
                val portionType = resolvedPizzaInfo?.portion_type ?: 0
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    lines.forEach { line ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            if (portionType != 0) {
                                PortionIconView(line.portionIcon, AppColorSet.secondaryText())
                            }
                            Text(
                                text = line.text,
                                style = AppTypography.bodySmall().copy(
                                    color = AppColorSet.secondaryText(),
                                )
                            )
                        }
                    }
                }
            }

            // Combo groups render only when the list is non-null and non-empty.
            comboGroups?.takeIf { it.isNotEmpty() }?.let {
                OrderComboGroupsView(
                    comboGroups = it,
                    nameStyle = AppTypography.bodySmall().copy(
                        color = AppColorSet.secondaryText(),
                    ),
                    detailStyle = AppTypography.bodySmall().copy(
                        color = AppColorSet.secondaryText(),
                    ),
                    groupSpacing = 16.dp,
                    contentSpacing = 4.dp,
                )
            }
        }

        // The price sits after the weighted detail column, so long details wrap instead of pushing
        // the price off the row.
        Text(
            text = PriceFormatter.format(salePrice),
            modifier = Modifier.padding(start = 8.dp),
            style = AppTypography.bodyMedium()
                .copy(color = AppColorSet.primaryText()),
        )

        // The arrow shows only on parent rows whose quantity is above 1. A null quantity counts as
        // 0, so single-unit rows have no expand control.
        if (!isChild && (quantity ?: 0) > 1) {
            Image(
                painter = painterResource(id = if (isExpanded) R.drawable.ic_special_discount_up else R.drawable.ic_special_discount_down),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(16.dp)
                    .clickableNoIndication { onExpand?.invoke(!isExpanded) }
            )
        }
    }
}
