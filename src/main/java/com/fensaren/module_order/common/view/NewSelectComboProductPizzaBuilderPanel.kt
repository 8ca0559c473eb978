/*
 * Shows the combo pizza builder panel, in which one pizza of a combo is configured step by step,
 * its quantity is chosen and the result is written into the shopping cart. Choices are made in
 * scratchCart, while shopCart holds a deep copy of the old cart. On confirm,
 * commitComboPizzaProduct copies the scratch state onto selectProduct, adds or edits that copy,
 * then pushes the changes back to oldShopCartModel and merges duplicates. The current step index
 * is held by the view model's pizzaBuilderNavigator. scratchCart.saleNum is the one quantity
 * shared by the header, stepper, bottom bar and commit.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.compose.runtime.LaunchedEffect
import com.fensaren.data.dish.model.isBigStyle
import com.fensaren.export_db.entity.PizzaBuilderStepItem
import com.fensaren.export_db.entity.allowedPizzaSizeIds
import com.fensaren.export_db.entity.comboDisplayName
import com.fensaren.export_db.entity.maxSelectCount
import com.fensaren.export_db.entity.resolveByPizzaSizeId
import com.fensaren.module_common.ext.noRippleClickable
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_common.ui.view.Divider
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.ShopCartProductModel
import com.fensaren.module_order.common.model.getComboPizzaBuilderPanelPrice
import com.fensaren.module_order.common.model.hasComboPizzaBuilderPanelDualPrice
import com.fensaren.module_order.common.model.formatComboNestedPizzaPrice
import com.fensaren.module_order.common.model.getNotYetCustomCount
import com.fensaren.module_order.common.model.getSelectComboQuantity
import com.fensaren.module_order.common.model.comboPizzaDisplaySteps
import com.fensaren.module_order.common.model.occupiedComboPizzaSizeIds
import com.fensaren.module_order.common.model.shouldShowComboPizzaCustomNew
import com.fensaren.module_order.common.model.firstComboPizzaStepIndex
import com.fensaren.module_order.common.model.isPizzaBuilderStepSize
import com.fensaren.module_order.common.model.isShowSelectPortionView
import com.fensaren.module_order.common.model.isAllPizzaBuilderStepsCompleted
import com.fensaren.module_order.common.model.getPizzaToppingCapacityStatus
import com.fensaren.module_order.common.model.syncComboNestedPriceDiff
import com.fensaren.module_order.common.model.editProduct
import com.fensaren.module_order.common.model.addProduct
import com.fensaren.module_order.common.model.syncProductChanges
import com.fensaren.module_order.common.model.mergeSameProduct
import com.fensaren.module_order.common.model.applyPizzaStateFrom
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import effect.dropShadow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import event.AppEventHub
import app.utils.ResourceHelper
import theme.AppColorSet
import theme.AppShapes
import theme.AppTypography
import util.BooleanUtils
import ui.common.ActionButton
import widget.withAlpha

@Composable
fun NewSelectComboProductPizzaBuilderPanel(
    viewModel: OrderBaseViewModel,
    oldShopCartModel: ShopCartModel,
    selectProduct: ShopCartProductModel,
    scratchCart: ShopCartModel,
    scope: CoroutineScope,
    onCustomNew: (ShopCartProductModel) -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier.fillMaxSize()
) {
    // Keyed on the cart product id, so opening the panel for another product starts a new working
    // copy. Edits to oldShopCartModel made while the panel is open are not seen here until that
    // key changes.
    val shopCart = remember(selectProduct.shopCartProductId) {
        mutableStateOf(oldShopCartModel.deepCopy())
    }
    // How many of this combo product can still be customised in this panel
    val quantityNum = remember(selectProduct.shopCartProductId) {
        mutableStateOf(
            if (selectProduct.isEdit) {
                val dishComboModel = selectProduct.dishComboModel
                selectProduct.saleNum.value + when {
                    // A group_type 1 group without repeats lets an edited item keep only its
                    // current units.
                    dishComboModel.group_type == 1 &&
                        !BooleanUtils.isTrue(dishComboModel.allow_repeat_select) -> 0
                    dishComboModel.group_type != 1 -> getNotYetCustomCount(
                        shopCart.value,
                        dishComboModel,
                        selectProduct.product
                    )
                    else -> maxOf(
                        dishComboModel.maxSelectCount() - shopCart.value.getSelectComboQuantity(dishComboModel),
                        0
                    )
                }
            } else {
                val dishComboModel = selectProduct.dishComboModel
                // A new item in a group_type 1 group without repeats falls through to
                // getNotYetCustomCount, like every other group type.
                if (dishComboModel.group_type == 1 && BooleanUtils.isTrue(dishComboModel.allow_repeat_select)) {
                    maxOf(
                        dishComboModel.maxSelectCount() - shopCart.value.getSelectComboQuantity(dishComboModel),
                        0
                    )
                } else {
                    getNotYetCustomCount(
                        shopCart.value,
                        dishComboModel,
                        selectProduct.product
                    )
                }
            }
        )
    }
    // Shared with scratchCart, so the header total, the stepper and the committed quantity all
    // read and write this one state.
    val saleNum = scratchCart.saleNum

    // Starts a new item at 1 and an edited item at its current count, capped by quantityNum. When
    // quantityNum is 0 the start value is 0, which also hides the stepper through showFooter.
    LaunchedEffect(selectProduct.shopCartProductId) {
        saleNum.value = minOf(
            if (selectProduct.isEdit) selectProduct.saleNum.value else 1,
            quantityNum.value
        )
    }
    // Null or empty steps give no tab bar, and selectedStep resolves to 0.
    val steps = selectProduct.comboPizzaDisplaySteps()
    // Together with occupiedSizeIds, this limits which size choices ComboLazyColumnContent can
    // offer.
    val allowedSizeIds = selectProduct.product.allowedPizzaSizeIds(selectProduct.dishComboModel)
    // The item being edited is excluded, so its own size does not count as taken by another pizza.
    // editSourceShopCartProductId is used first, and the item's own id is used only in edit mode.
    val occupiedSizeIds = shopCart.value.occupiedComboPizzaSizeIds(
        dishCombo = selectProduct.dishComboModel,
        combo = selectProduct.product,
        excludeShopCartProductId = selectProduct.editSourceShopCartProductId
            ?: selectProduct.shopCartProductId.takeIf { selectProduct.isEdit }
    )
    // A size already taken by another pizza of the combo cannot stay selected
    LaunchedEffect(occupiedSizeIds) {
        // A blank size id is never cleared, even if a blank entry is in the occupied set.
        scratchCart.selectPizzaSizeGroupItem.value?.size_id?.let { sizeId ->
            if (sizeId.isNotBlank() && sizeId in occupiedSizeIds) {
                scratchCart.selectPizzaSizeGroupItem.value = null
            }
        }
    }
    // Runs again on every size change, clearing to null included, so the nested price difference
    // follows the chosen size.
    LaunchedEffect(scratchCart.selectPizzaSizeGroupItem.value?.size_id) {
        scratchCart.syncComboNestedPriceDiff(selectProduct)
    }
    // Decides whether the "save and customise another" button appears, from the working cart, the
    // current and maximum quantities and the chosen size.
    val shouldShowCustomNew = shouldShowComboPizzaCustomNew(
        shopCart.value,
        selectProduct,
        saleNum.value,
        quantityNum.value,
        scratchCart.selectPizzaSizeGroupItem.value?.size_id
    )
    // Only new items in a group_type 0 group get a count; any other case yields null, and the
    // bottom bar then shows a spacer instead of the remaining-count text.
    val customNewForFixedGroup = if (!selectProduct.isEdit && selectProduct.dishComboModel.group_type != null &&
        selectProduct.dishComboModel.group_type == 0
    )
        getNotYetCustomCount(shopCart.value, selectProduct.dishComboModel, selectProduct.product)
    else null
    // A null dish setting counts as false here.
    val bigStyle = BooleanUtils.isTrue(viewModel.dishSettingModel?.isBigStyle())
    // The quantity stepper is offered only when at least one unit can be customised.
    val showFooter = quantityNum.value >= 1

    // Jumps to the first step that fits this product each time the panel opens for a new cart
    // product id.
    LaunchedEffect(selectProduct.shopCartProductId) {
        viewModel.pizzaBuilderNavigator.selectStep(shopCart.value.firstComboPizzaStepIndex(selectProduct))
    }
    // Null steps and an empty list both give 0. For example, 4 steps give a highest index of 3.
    val maxTabIndex = maxOf((steps?.size ?: 1) - 1, 0)
    // Clamped because the navigator index can be left over from a product with more steps.
    // getOrNull below then yields null when there are no steps.
    val selectedStep = viewModel.pizzaBuilderStepIndex.intValue
        .coerceIn(0, maxTabIndex)
    val step = steps?.getOrNull(selectedStep)
    val items: List<PizzaBuilderStepItem>? = step?.items
    val isSizeStepSelected = scratchCart.isPizzaBuilderStepSize(selectedStep)
    val showSizePicker = scratchCart.isShowSelectPortionView(selectedStep)
    // The second value of getPizzaToppingCapacityStatus blocks confirming even when every step is
    // complete.
    val showConfirmButton = scratchCart.isAllPizzaBuilderStepsCompleted() &&
        !scratchCart.getPizzaToppingCapacityStatus().second
    // Passed to both buttons as clickableWhenDisabled, so when the capacity flag is set a disabled
    // button routes clicks to applyComboPizzaSelection.
    val showForceCustom = scratchCart.getPizzaToppingCapacityStatus().second
    Scaffold(
        modifier = modifier,
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Prices come from scratchCart, so the header reflects the current size and
                // options before anything is committed.
                ComboPizzaBuilderHeaderView(
                    modifier = Modifier.weight(1f),
                    title = selectProduct.product.comboDisplayName(selectProduct.dishComboModel),
                    product = selectProduct,
                    shopCart = scratchCart,
                    quantity = saleNum.value,
                    onClose = onDismissRequest
                )
                // Placed after the weighted header inside the fixed 60 dp row.
                Divider(color = AppColorSet.divider)
            }
        },
        bottomBar = {
            ComboPizzaBuilderBottomView(
                comboCount = customNewForFixedGroup,
                selectedCount = saleNum.value,
                showCustomBtn = shouldShowCustomNew,
                isComfirmMode = showConfirmButton,
                enable = showForceCustom,
                onCustomClick = {
                    commitComboPizzaProduct(
                        selectProduct = selectProduct,
                        shopCart = shopCart,
                        saleNum = saleNum,
                        oldShopCartModel = oldShopCartModel,
                        scratchCart = scratchCart
                    )
                    scope.launch {
                        // The panel is closed before the follow-up panel is requested.
                        onDismissRequest()
                        // quantityNum is unchanged by the commit. For example, with quantityNum 3
                        // and saleNum 1, two units remain and onCustomNew opens a panel for the
                        // next pizza. When saleNum equals quantityNum, no new panel opens.
                        if (quantityNum.value - saleNum.value > 0) {
                            onCustomNew(selectProduct)
                        }
                    }
                },
                onNextClick = {
                    commitComboPizzaProduct(
                        selectProduct = selectProduct,
                        shopCart = shopCart,
                        saleNum = saleNum,
                        oldShopCartModel = oldShopCartModel,
                        scratchCart = scratchCart
                    )
                    onDismissRequest()
                },
                onClickDisabled = {
                    applyComboPizzaSelection(viewModel, scratchCart)
                }
            )
        },
        backgroundColor = AppColorSet.pageBackground
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(
                    top = paddingValues.calculateTopPadding(),
                    bottom = paddingValues.calculateBottomPadding()
                )
                .fillMaxSize()
                .background(AppColorSet.pageBackground),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With no steps the tab bar is omitted, and the list gets null items.
            if (!steps.isNullOrEmpty()) {
                PizzaBuilderTabBarView(
                    steps = steps,
                    selectedIndex = selectedStep,
                    onTabClick = {
                        viewModel.pizzaBuilderNavigator.selectStep(it)
                    }
                )
            }

            // Weighted so the option list and the side column fill the space between the tab bar
            // and the bottom bar.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The same list state drives both the scrollbar and the list, so the scrollbar
                // tracks the list's position.
                val lazyListState = rememberLazyListState()
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(AppColorSet.pageBackground)
                        .padding(start = 20.dp, top = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Divider colour is used for both the normal and selected states, so the
                    // scrollbar looks the same either way.
                    CommonLazyColumnScrollbar(
                        lazyListState,
                        paddingVertical = 6.dp,
                        paddingStart = 4.dp,
                        color = AppColorSet.divider,
                        selectedColor = AppColorSet.divider
                    ) {
                        // Receives allowed and occupied size ids so the size step can restrict its
                        // choices.
                        ComboLazyColumnContent(
                            listState = lazyListState,
                            isBigStyle = bigStyle,
                            items = items,
                            viewModel = viewModel,
                            scratchCart = scratchCart,
                            allowedPizzaSizeIds = allowedSizeIds,
                            occupiedSizeIds = occupiedSizeIds
                        )
                    }
                }
                // The side column shows the quantity stepper on the size step, and the portion
                // picker on other steps when isShowSelectPortionView allows it. Otherwise the
                // column is empty.
                if (showFooter && isSizeStepSelected) {
                    // Tapping the number opens the numeric keyboard, set up with quantityNum as
                    // the upper limit and the current count as its starting text.
                    NewSelectProductModifierAddView(saleNum, quantityNum, true) {
                        viewModel.setMaxInputQuantity(quantityNum.value)
                        viewModel.inputQuantityText.value = saleNum.value.toString()
                        // The count is scaled by PriceFormatter.getPriceUnit() before being passed
                        // as the input amount.
                        viewModel.setInputAmount(saleNum.value.toLong() * PriceFormatter.getPriceUnit())
                        viewModel.numberKeyboardState.value.setVisible(true)
                        viewModel.setQuantityEditing(true)
                    }
                } else if (showSizePicker) {
                    // The selection replaces the contents of the view model's list in place, so
                    // anything holding that same list instance sees the change.
                    SelectPortionView(scratchCart, viewModel.selectedPortionList) {
                        viewModel.selectedPortionList.clear()
                        viewModel.selectedPortionList.addAll(it)
                    }
                }
            }
        }
    }
}

/**
 * Header row with the combo title, the total for the current quantity, and a close button.
 */
@Composable
private fun ComboPizzaBuilderHeaderView(
    modifier: Modifier,
    title: String,
    product: ShopCartProductModel,
    shopCart: ShopCartModel,
    quantity: Int,
    onClose: () -> Unit
) {
    // The price for the card path, using the getComboPizzaBuilderPanelPrice default. The next line
    // passes false to get the cash price.
    val cardPrice = product.getComboPizzaBuilderPanelPrice(shopCart)
    val cashPrice = product.getComboPizzaBuilderPanelPrice(shopCart, false)
    // Totals scale with the shared quantity. For example, a unit price of 10 with quantity 3 shows
    // 30, and quantity 0 shows 0.
    val cardTotal = cardPrice * quantity
    val cashTotal = cashPrice * quantity
    val hasDualPrice = product.hasComboPizzaBuilderPanelDualPrice(shopCart)
    Row(
        modifier = modifier
            .fillMaxSize()
            .background(AppColorSet.panelBackground)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weighted and ellipsised to one line, so a long name cannot push the price and close
        // button off the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.title.copy(color = AppColorSet.textPrimary)
        )
        Spacer(Modifier.width(40.dp))
        Row(
            modifier = Modifier.fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With two prices, cash total is shown first and card total second, split by a slash.
            // Otherwise only the card total is shown, in the highlighted title style.
            if (hasDualPrice) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(R.string.cash_total),
                            style = AppTypography.priceLabel.copy(color = AppColorSet.priceText)
                        )
                        Text(
                            text = formatComboNestedPizzaPrice(cashTotal),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = AppTypography.priceValue.copy(color = AppColorSet.priceText)
                        )
                    }
                    Text(
                        text = "/",
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.label.copy(color = AppColorSet.textSecondary)
                    )
                    Column(
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(R.string.card_total),
                            style = AppTypography.priceLabel.copy(color = AppColorSet.priceText)
                        )
                        Text(
                            text = formatComboNestedPizzaPrice(cardTotal),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = AppTypography.priceValue.copy(color = AppColorSet.priceText)
                        )
                    }
                }
            } else {
                Text(
                    text = formatComboNestedPizzaPrice(cardTotal),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.title.copy(color = AppColorSet.priceHighlight)
                )
            }
        }
        Spacer(Modifier.width(40.dp))
        // The whole pill is the tap target, with a minimum width of 110 dp, and clicks call
        // onClose without a ripple.
        Row(
            modifier = Modifier
                .height(40.dp)
                .widthIn(min = 110.dp)
                .clip(AppShapes.buttonShape)
                .background(AppColorSet.closeButtonBackground)
                .padding(horizontal = 16.dp)
                .noRippleClickable { onClose() },
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative icon; the text next to it carries the meaning, so there is no content
            // description.
            Image(
                painter = painterResource(R.drawable.ic_select_option_close),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Text(
                text = stringResource(R.string.closed),
                style = AppTypography.label.copy(color = AppColorSet.textPrimary)
            )
        }
    }
}

/**
 * Bottom bar with the optional remaining-count text on the left and the action buttons on the
 * right.
 */
@Composable
private fun ComboPizzaBuilderBottomView(
    comboCount: Int?,
    selectedCount: Int,
    showCustomBtn: Boolean,
    isComfirmMode: Boolean,
    enable: Boolean,
    onCustomClick: () -> Unit,
    onNextClick: () -> Unit,
    onClickDisabled: () -> Unit
) {
    // Raised above the content with zIndex, and the shadow is offset upward so it falls onto the
    // list.
    Row(
        modifier = Modifier
            .zIndex(2f)
            .fillMaxWidth()
            .height(60.dp)
            .dropShadow(blurRadius = 4.dp, offsetY = (-4).dp, clip = false)
            .background(AppColorSet.panelBackground)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (comboCount != null) {
            // Clamped at 0. For example, comboCount 3 with 1 selected shows 2 in the highlight
            // colour, and 4 selected shows 0 in the secondary colour.
            val remaining = maxOf(0, comboCount - selectedCount)
            Text(
                text = buildAnnotatedString {
                    append(stringResource(R.string.combo_custom_new_tips1))
                    withStyle(
                        SpanStyle(color = if (remaining > 0) AppColorSet.highlight else AppColorSet.textSecondary)
                    ) {
                        append(" $remaining ")
                    }
                    append(stringResource(R.string.combo_custom_new_tips2))
                },
                modifier = Modifier.weight(1f),
                style = AppTypography.button.copy(color = AppColorSet.textSecondary)
            )
        } else {
            Spacer(Modifier.weight(1f))
        }
        Row(
            modifier = Modifier.fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shown only when shouldShowComboPizzaCustomNew allows it. It is enabled under the
            // same confirm condition as the main button.
            if (showCustomBtn) {
                ActionButton(
                    backgroundColor = AppColorSet.customButton,
                    modifier = Modifier
                        .widthIn(min = 130.dp)
                        .height(40.dp)
                        .clip(AppShapes.buttonShape),
                    textModifier = Modifier.padding(horizontal = 12.dp),
                    text = stringResource(R.string.combo_save_custom_anther),
                    textStyle = AppTypography.button.copy(color = Color.White),
                    enabled = isComfirmMode,
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    clickableWhenDisabled = enable,
                    onDisabledClick = onClickDisabled,
                    onClick = onCustomClick
                )
            }
            // Both enabled and label depend on isComfirmMode, so the "next" label only ever
            // appears on the disabled button. Clicking it then goes to onDisabledClick when
            // clickableWhenDisabled is set.
            ActionButton(
                backgroundColor = AppColorSet.primary,
                modifier = Modifier
                    .height(40.dp)
                    .widthIn(min = 168.dp)
                    .clip(AppShapes.buttonShape),
                text = stringResource(if (isComfirmMode) R.string.common_confirm else R.string.pizza_builder_next),
                textStyle = AppTypography.button.copy(color = AppColorSet.textPrimary),
                enabled = isComfirmMode,
                disabledBackgroundColor = AppColorSet.primary.withAlpha(0.3f),
                contentPadding = PaddingValues(horizontal = 16.dp),
                clickableWhenDisabled = enable,
                onDisabledClick = onClickDisabled,
                onClick = onNextClick
            )
        }
    }
}

/**
 * Handles a click on a disabled button: it turns on step error display, asks the navigator to go
 * to an incomplete step, then reports a missing size and checks topping capacity.
 */
private fun applyComboPizzaSelection(
    viewModel: OrderBaseViewModel,
    scratchCart: ShopCartModel
) {
    viewModel.setShowPizzaStepError(true)
    viewModel.pizzaBuilderNavigator.checkIncompleteStep(scratchCart)
    // The toast is shown even after the navigator has handled the incomplete step.
    if (scratchCart.selectPizzaSizeGroupItem.value == null) {
        AppEventHub.showToast(ResourceHelper.getString(R.string.pizza_select_size_first))
    }
    // Reads the capacity status again rather than the value computed during composition, so it
    // reflects the cart as it is at click time.
    if (scratchCart.getPizzaToppingCapacityStatus().second) {
        viewModel.pizzaBuilderNavigator.checkToppingCapacity(scratchCart)
    }
}

/**
 * Copies the scratch configuration onto selectProduct in place, so later add or edit calls see the
 * final product, options and quantity.
 */
private fun syncComboPizzaProduct(
    selectProduct: ShopCartProductModel,
    scratchCart: ShopCartModel,
    saleNum: MutableState<Int>
) {
    // Replaces the product with the variant for the chosen size. A null size id is passed through
    // unchanged to resolveByPizzaSizeId.
    selectProduct.product = selectProduct.product.resolveByPizzaSizeId(
        selectProduct.dishComboModel,
        scratchCart.selectPizzaSizeGroupItem.value?.size_id
    )
    selectProduct.applyPizzaStateFrom(scratchCart)
    // The same quantity is written to both models, keeping the item and the shared scratch state
    // in step.
    selectProduct.saleNum.value = saleNum.value
    scratchCart.saleNum.value = saleNum.value
}

/**
 * Commits the configured pizza in a fixed order: sync, then add or edit in the working copy, then
 * copy back to the old cart and merge.
 */
private fun commitComboPizzaProduct(
    selectProduct: ShopCartProductModel,
    shopCart: MutableState<ShopCartModel>,
    saleNum: MutableState<Int>,
    oldShopCartModel: ShopCartModel,
    scratchCart: ShopCartModel
) {
    // Must run first, because editProduct and addProduct read the product, options and saleNum
    // that it sets.
    syncComboPizzaProduct(
        selectProduct = selectProduct,
        scratchCart = scratchCart,
        saleNum = saleNum
    )
    // Edit mode replaces the existing entry with the new quantity and modifier map, while a new
    // item is appended with its quantity.
    if (selectProduct.isEdit) {
        shopCart.value.editProduct(selectProduct, saleNum.value, selectProduct.selectModifierAddonMap)
    } else {
        shopCart.value.addProduct(selectProduct, saleNum.value)
    }
    // Merging comes after the sync, so an item that now equals an existing one is combined in the
    // cart the caller holds.
    oldShopCartModel.syncProductChanges(shopCart.value)
    oldShopCartModel.mergeSameProduct()
}
