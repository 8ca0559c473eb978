/*
 * Builds a Compose dialog where one shop-cart product gets its modifier add-ons and a quantity,
 * then writes that choice into the cart. The main composable works on a copy of the cart made by
 * deepCopy and on its own editable copy of the product's add-on map. The center view lists the
 * add-ons, the side stepper changes the quantity within a remembered maximum, and the bottom bar
 * offers confirm and "save and customize another". Both actions first change the working copy,
 * then sync the original cart from it, merge it and dismiss. The second action also passes a
 * follow-up product for the leftover quantity to onCustomNew.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.data.dish.model.isBigStyle
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.module_common.ext.noRippleClickable
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_common.ui.view.NewButtonArrangement
import ui.common.NewCommonDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.ShopCartProductModel
import com.fensaren.module_order.common.model.addProduct
import com.fensaren.module_order.common.model.editProduct
import com.fensaren.module_order.common.model.getCustomNew
import com.fensaren.module_order.common.model.getNotYetCustomCount
import com.fensaren.module_order.common.model.isAllRequiredModifierSelected
import com.fensaren.module_order.common.model.mergeSameProduct
import com.fensaren.module_order.common.model.syncProductChanges
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import event.AppEventHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.utils.ResourceHelper
import theme.ButtonShape
import theme.ColorContentBackground
import theme.ColorHighlight
import theme.ColorPanelBackground
import theme.ColorPrimary
import theme.ColorScrollbar
import theme.ColorSecondaryButton
import theme.ColorStepperButton
import theme.ColorTextPrimary
import theme.ColorTextSecondary
import theme.StepperShape
import theme.TextStyleButton
import theme.TextStyleStepper
import theme.TextStyleStepperBig
import theme.TextStyleTip
import ext.orFalse
import widget.CommonButton
import kotlin.math.max
import kotlin.math.min

/**
 * Every value below is held with remember, so it is set from the arguments once, on first
 * composition. Later changes to oldShopCartModel or selectProduct don't reset them. Only the
 * add-on map is re-created, when selectProduct.selectModifierAddonMap changes identity.
 */
@Composable
fun NewSelectProductModifierDialog(
    viewModel: OrderBaseViewModel,
    oldShopCartModel: ShopCartModel,
    selectProduct: ShopCartProductModel,
    scope: CoroutineScope,
    onCustomNew: (ShopCartProductModel) -> Unit,
    onDismissRequest: () -> Unit
) {
    // Working cart. addProduct and editProduct only ever run on this copy. oldShopCartModel
    // changes only inside the two button handlers, through syncProductChanges and
    // mergeSameProduct, so leaving without pressing a button makes no change to it here.
    val shopCartModelState = remember { mutableStateOf(oldShopCartModel.deepCopy()) }
    // Upper limit for the stepper. When editing, it is the product's current saleNum. When adding,
    // it is what getNotYetCustomCount returns for this combo and product in the working cart.
    val saleNumIntMax = remember {
        mutableStateOf(
            if (selectProduct.isEdit) {
                selectProduct.saleNum.value
            } else {
                shopCartModelState.value.getNotYetCustomCount(
                    selectProduct.dishComboModel,
                    selectProduct.product
                )
            }
        )
    }

    // Starting quantity: the current count when editing, otherwise 1, capped at the maximum. For
    // example, a maximum of 0 gives 0, and then both stepper buttons start disabled.
    val saleNumInt = remember {
        mutableStateOf(
            min(
                if (selectProduct.isEdit) selectProduct.saleNum.value else 1,
                saleNumIntMax.value
            )
        )
    }
    // Editable copy of the product's selected modifier add-ons
    val selectModifierAddonMap = remember(selectProduct.selectModifierAddonMap) {
        // Each list is copied into a new SnapshotStateList, so add-on changes recompose the dialog
        // without touching the product's own lists. Null entries stay null.
        mutableStateMapOf<String, SnapshotStateList<Pair<Int, Int>>?>().apply {
            selectProduct.selectModifierAddonMap.forEach { (key, value) ->
                this[key] = value?.let { list -> mutableStateListOf<Pair<Int, Int>>().apply { addAll(list) } }
            }
        }
    }
    // The tip count is computed only when adding a product whose combo has group_type 0. It is not
    // remembered, so it is read again from the working cart on each recomposition. Null hides the
    // tip.
    val tipOneShow = if (selectProduct.isEdit.not()
        && selectProduct.dishComboModel.group_type == 0
    ) {
        shopCartModelState.value.getNotYetCustomCount(
            selectProduct.dishComboModel,
            selectProduct.product
        )
    } else {
        null
    }
    // Turns true when a disabled button is tapped, and is passed to the center view as
    // summaryVisible. Nothing here sets it back to false.
    val summaryVisible = remember { mutableStateOf(false) }

    // The close button is hidden and taps outside the dialog don't dismiss it. The width is fixed
    // at 800dp and the content row at 448dp.
    NewCommonDialog(
        visible = true,
        title = selectProduct.product.name,
        hideCloseButton = true,
        contentPaddingStart = 0,
        contentPaddingEnd = 0,
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(
            dismissOnClickOutside = false
        ),
        showDivider = true,
        onDismissRequest = { onDismissRequest() },
        onCloseClick = { onDismissRequest() },
        dialogWidth = 800.dp,
        contentSlot = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(448.dp)
            ) {
                // The add-on list takes all width left over by weight(1f). The stepper beside it
                // has a fixed width.
                NewSelectProductModifierCenterView(
                    modifier = Modifier.weight(1f),
                    summaryVisible = summaryVisible.value,
                    product = selectProduct,
                    addonMap = selectModifierAddonMap,
                    viewModel = viewModel
                )
                // Shares the same MutableState objects, so stepper taps change the values that the
                // bottom bar and the click handlers read. isBig stays false and the count box gets
                // no click handler.
                NewSelectProductModifierAddView(
                    saleNum = saleNumInt,
                    saleNumMax = saleNumIntMax
                )
            }
        },
        bottom = {
            val tipOneAll = if (tipOneShow != null) {
                // Quantity still left after this item, kept at 0 or above. For example, a tip
                // count of 5 and a saleNum of 2 give 3, drawn in the highlight color. A saleNum of
                // 5 gives 0, drawn in the secondary color.
                val saleNumReNotYet = max(0, tipOneShow - saleNumInt.value)
                buildAnnotatedString {
                    append(stringResource(R.string.combo_custom_new_tips1))
                    withStyle(
                        SpanStyle(
                            color = if (saleNumReNotYet > 0) {
                                ColorHighlight
                            } else {
                                ColorTextSecondary
                            }
                        )
                    ) {
                        // The spaces keep the number apart from the two resource strings around
                        // it.
                        append(" $saleNumReNotYet ")
                    }
                    append(stringResource(R.string.combo_custom_new_tips2))
                }
            } else {
                null
            }

            // A new custom item is possible only while not editing and quantity is left over
            val selectedModifyAll = !selectProduct.isEdit
                    && saleNumIntMax.value > saleNumInt.value

            val onClickCustomOld = {
                if (selectProduct.isEdit) {
                    // Editing replaces the chosen entry with the new count and add-ons, while
                    // adding puts in a new entry. In both cases the original cart is then synced
                    // from the working copy, merged, and the dialog is dismissed, in that order,
                    // so that the merge runs on the synced contents.
                    shopCartModelState.value.editProduct(
                        editProductModel = selectProduct,
                        saleNum = saleNumInt.value,
                        selectModifierAddonMap = selectModifierAddonMap
                    )
                } else {
                    shopCartModelState.value.addProduct(
                        productModel = selectProduct,
                        saleNumSum = saleNumInt.value,
                        selectModifierAddonMap = selectModifierAddonMap
                    )
                }
                oldShopCartModel.syncProductChanges(shopCartModelState.value)
                oldShopCartModel.mergeSameProduct()
                onDismissRequest()
            }
            val onClickCustomNew: () -> Unit = {
                shopCartModelState.value.addProduct(
                    productModel = selectProduct,
                    saleNumSum = saleNumInt.value,
                    selectModifierAddonMap = selectModifierAddonMap
                )

                scope.launch {
                    // The working copy has already been changed at this point, before the
                    // coroutine starts. The sync, merge, dismiss and message then run in order
                    // inside scope, which outlives this dialog's composition.
                    oldShopCartModel.syncProductChanges(shopCartModelState.value)
                    oldShopCartModel.mergeSameProduct()
                    onDismissRequest()
                    // Shown after onDismissRequest, so the saved message appears once the dialog
                    // has been asked to close.
                    AppEventHub.showToast(
                        message = ResourceHelper.getString(R.string.common_saved)
                    )
                    // The follow-up product is built and handed to onCustomNew half a second after
                    // the dismiss and the message.
                    delay(500L)
                    // The leftover quantity is read from the captured state objects, which stay
                    // valid after dismissal. For example, a maximum of 3 and a chosen 1 pass 2 as
                    // saleNumMaxForMiniCount.
                    selectProduct.getCustomNew(
                        saleNumMaxForMiniCount = saleNumIntMax.value - saleNumInt.value
                    ).let {
                        onCustomNew(it)
                    }
                }
            }
            NewSelectProductModifierBottomView(
                tipAllView = tipOneAll,
                onCustomNew = onClickCustomNew,
                hasCustomAll = selectedModifyAll,
                onConfirm = onClickCustomOld,
                hasConfirm = isAllRequiredModifierSelected(
                    product = selectProduct.product,
                    selectModifiers = selectModifierAddonMap
                ),
                onConfirmDisabledClick = {
                    summaryVisible.value = true
                }
            )
        }
    )
}

/**
 * Bottom bar. Items are packed to the end with 12dp gaps. The tip, when present, takes the free
 * width on the left, followed by the optional "save another" button and then confirm.
 */
@Composable
fun NewSelectProductModifierBottomView(
    tipAllView: AnnotatedString? = null,
    onCustomNew: () -> Unit,
    hasCustomAll: Boolean = true,
    onConfirm: () -> Unit,
    hasConfirm: Boolean = true,
    onConfirmDisabledClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .fillMaxWidth()
            .height(80.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty AnnotatedString is treated like null, so no Text takes up weight for it.
        if (tipAllView != null && tipAllView.isNotEmpty()) {
            Text(
                text = tipAllView,
                modifier = Modifier.weight(1f),
                style = TextStyleTip.copy(color = ColorTextSecondary)
            )
        }
        // Shown only when selectedModifyAll holds. For example, a maximum of 3 and a current count
        // of 1 show it, while 3 and 3 hide it. Like confirm, it is enabled only by hasConfirm, and
        // a tap while disabled calls onConfirmDisabledClick.
        if (hasCustomAll) {
            CommonButton(
                backgroundColor = ColorSecondaryButton,
                modifier = Modifier
                    .widthIn(min = 130.dp)
                    .height(40.dp)
                    .clip(ButtonShape),
                textModifier = Modifier.padding(horizontal = 12.dp),
                text = stringResource(R.string.combo_save_custom_anther),
                textStyle = TextStyleButton.copy(color = Color.White),
                enabled = hasConfirm,
                contentPadding = PaddingValues(horizontal = 8.dp),
                loading = false,
                onDisabledClick = onConfirmDisabledClick,
                onClick = onCustomNew
            )
        }
        // Confirm is always shown. While hasConfirm is false, a tap calls onConfirmDisabledClick
        // instead of onConfirm.
        CommonButton(
            backgroundColor = ColorPrimary,
            modifier = Modifier
                .widthIn(min = 100.dp)
                .height(40.dp)
                .clip(ButtonShape),
            textModifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(R.string.common_confirm),
            textStyle = TextStyleButton.copy(color = Color.White),
            enabled = hasConfirm,
            contentPadding = PaddingValues(horizontal = 8.dp),
            loading = false,
            onDisabledClick = onConfirmDisabledClick,
            onClick = onConfirm
        )
    }
}

/**
 * Gets isBig from viewModel.dishSetting(). A null setting gives false through orFalse.
 */
@Composable
private fun NewSelectProductModifierCenterView(
    modifier: Modifier,
    summaryVisible: Boolean,
    product: ShopCartProductModel,
    addonMap: Map<String, SnapshotStateList<Pair<Int, Int>>?>,
    viewModel: OrderBaseViewModel
) {
    val isBig = viewModel.dishSetting()?.isBigStyle().orFalse()
    // Created here so the scrollbar and the LazyColumn share one list state. Without it, the thumb
    // would not follow scrolling.
    val lazyListState = rememberLazyListState()
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ColorContentBackground)
            .padding(start = 20.dp, top = 20.dp)
    ) {
        CommonLazyColumnScrollbar(
            state = lazyListState,
            thickness = 6.dp,
            padding = 4.dp,
            thumbColor = ColorScrollbar,
            thumbSelectedColor = ColorScrollbar
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = lazyListState,
                contentPadding = PaddingValues(end = 20.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                // The whole add-on list sits in one lazy item, so the LazyColumn supplies
                // scrolling and scrollbar state rather than row-by-row reuse.
                item {
                    // The literal 0, the two new empty maps and the empty trailing lambda are
                    // passed as they are. Only addonMap links this list to the dialog. It is the
                    // same state map that hasConfirm and the cart update read.
                    ModifierAddonListView(
                        isBig,
                        summaryVisible,
                        0,
                        product.product.modifierAddOnsList(),
                        linkedMapOf(),
                        linkedMapOf(),
                        addonMap
                    ) {}
                }
            }
        }
    }
}

/**
 * Vertical quantity stepper. Both buttons read saleNum and saleNumMax, and write only saleNum.
 * Each click result is clamped again, so a click can't push the value past its bound.
 */
@Composable
fun NewSelectProductModifierAddView(
    saleNum: MutableState<Int>,
    saleNumMax: MutableState<Int>,
    isBig: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // Every size and icon is picked from isBig. The larger variant also sets a pressed icon and a
    // pressed color on the buttons.
    val panelWidth = if (isBig) 120.dp else 100.dp
    val buttonSize = if (isBig) 80.dp else 60.dp
    val countPadding = if (isBig) 40.dp else 32.dp
    val iconSize = if (isBig) 40.dp else 32.dp
    val increaseIcon = if (isBig) {
        R.drawable.ic_common_increase_white
    } else {
        R.drawable.ic_common_symbol_increase
    }
    val decreaseIcon = if (isBig) R.drawable.ic_common_decrease_white else R.drawable.ic_decrease_enable
    val countStyle = if (isBig) TextStyleStepperBig else TextStyleStepper

    Column(
        modifier = Modifier
            .width(panelWidth)
            .fillMaxHeight()
            .background(ColorPanelBackground),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Enabled only while the count is below the maximum. For example, with a maximum of 3, a
        // tap on 2 gives 3 and then disables this button.
        CommonButton(
            backgroundColor = ColorStepperButton,
            modifier = Modifier
                .width(buttonSize)
                .height(buttonSize)
                .clip(StepperShape),
            icon = painterResource(increaseIcon),
            pressedIcon = if (isBig) painterResource(increaseIcon) else null,
            enabled = saleNumMax.value > saleNum.value,
            pressedColor = if (isBig) ColorPrimary else null,
            iconSize = iconSize,
            onClick = {
                saleNum.value = min(saleNum.value + 1, saleNumMax.value)
            }
        )
        // The count box is clickable only when onClick is given, and uses noRippleClickable so no
        // ripple is drawn.
        Box(
            modifier = Modifier
                .padding(vertical = countPadding)
                .width(buttonSize)
                .height(buttonSize)
                .border(2.dp, ColorTextPrimary, StepperShape)
                .then(
                    if (onClick != null) {
                        Modifier.noRippleClickable { onClick() }
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // The text fills the box width and also carries TextAlign.Center in its style, so the
            // number stays centered within the fixed-size box.
            Text(
                text = saleNum.value.toString(),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = countStyle.copy(color = ColorTextPrimary, textAlign = TextAlign.Center)
            )
        }
        // Enabled only above 1, and a tap never goes below 1. For example, a tap on 2 gives 1 and
        // then disables this button. A starting count of 0 leaves it disabled as well.
        CommonButton(
            backgroundColor = ColorStepperButton,
            modifier = Modifier
                .width(buttonSize)
                .height(buttonSize)
                .clip(StepperShape),
            icon = painterResource(decreaseIcon),
            pressedIcon = if (isBig) painterResource(decreaseIcon) else null,
            enabled = saleNum.value > 1,
            pressedColor = if (isBig) ColorPrimary else null,
            iconSize = iconSize,
            onClick = {
                saleNum.value = max(saleNum.value - 1, 1)
            }
        )
    }
}
