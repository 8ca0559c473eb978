/*
 * Draws a dialog that lists the cart entries already created for one combo item, so the user can
 * change their quantities, reopen an entry for editing or start a new custom entry.
 * NewSelectProductListDialog reads viewModel.selectProduct and works on a remembered deep copy of
 * the cart. It writes that copy back to the original cart through syncProductChanges and
 * mergeSameProduct only on confirm or just before handing off to the pizza editor.
 * NewSelectProductCustomItem draws each row and NewSelectProductBottomView draws the footer.
 * Non-pizza edits open NewSelectProductModifierDialog, driven by editShopCartProductModifier, and
 * every exit path calls setSelectProduct(null) because the dialog draws nothing while
 * selectProduct is null.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.fensaren.export_db.entity.comboDisplayName
import com.fensaren.export_db.entity.comboPizzaSpuKey
import com.fensaren.export_db.entity.getShopCartKey
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.module_common.ext.throttleClick
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.AlertDialogs
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.ShopCartProductModel
import com.fensaren.module_order.common.model.editProduct
import com.fensaren.module_order.common.model.getCustomNew
import com.fensaren.module_order.common.model.getNotYetCustomCount
import com.fensaren.module_order.common.model.getSelectComboProductShowText
import com.fensaren.module_order.common.model.mergeSameProduct
import com.fensaren.module_order.common.model.openComboProductPizzaEditor
import com.fensaren.module_order.common.model.removeProductForProductId
import com.fensaren.module_order.common.model.syncProductChanges
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import theme.AppColorSet
import theme.AppShapes
import theme.AppTypography

import util.BooleanExt

import ui.common.ActionButton

/**
 * Footer row with optional tip text, an optional custom-new button and an always-present confirm
 * button, all packed toward the right edge.
 */
@Composable
fun NewSelectProductBottomView(
    text: AnnotatedString? = null,
    onCustomNew: () -> Unit,
    showCustomNew: Boolean = true,
    onConfirm: () -> Unit,
    confirmEnabled: Boolean = true
) {
    // The spacing uses Alignment.End, so when the text is absent the buttons stay against the
    // right edge instead of drifting left.
    Row(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .fillMaxWidth()
            .height(80.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(
            12.dp,
            alignment = Alignment.End
        )
    ) {
        // The text takes all leftover width through weight(1f) and is skipped when null or empty,
        // so a blank tip never reserves space.
        if (text != null && !text.isEmpty()) {
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                style = AppTypography.body().copy(color = AppColorSet.primary())
            )
        }
        // Hidden rather than disabled when showCustomNew is false; the list dialog passes
        // notYetCreateSize > 0 here.
        if (showCustomNew) {
            ActionButton(
                backgroundColor = AppColorSet.customNew(),
                modifier = Modifier
                    .widthIn(min = 130.dp)
                    .height(40.dp)
                    .clip(AppShapes.medium()),
                contentModifier = Modifier.padding(horizontal = 12.dp),
                text = stringResource(R.string.combo_custom_new),
                textStyle = AppTypography.button().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 8.dp),
                onClick = onCustomNew
            )
        }

        // Confirm is always rendered; confirmEnabled only greys it out.
        ActionButton(
            backgroundColor = AppColorSet.confirm(),
            modifier = Modifier
                .widthIn(min = 100.dp)
                .height(40.dp)
                .clip(AppShapes.medium()),
            contentModifier = Modifier.padding(horizontal = 12.dp),
            enabled = confirmEnabled,
            text = stringResource(R.string.common_confirm),
            textStyle = AppTypography.button().copy(color = Color.White),
            contentPadding = PaddingValues(horizontal = 8.dp),
            onClick = onConfirm
        )

    }

}

/**
 * One card row: a throttled clickable text column showing index, quantity and name, followed by
 * fixed 60dp decrease and increase buttons. The quantity callbacks receive the proposed new
 * quantity, not a delta.
 */
@Composable
fun NewSelectProductCustomItem(
    index: Int,
    quantity: Int,
    name: String,
    increaseEnable: Boolean,
    onClick: () -> Unit,
    onDecrease: (Int) -> Unit,
    onIncrease: (Int) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp)
            .clip(AppShapes.medium())
            .background(color = AppColorSet.cardBackground()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only this column opens the entry; the two buttons beside it have their own handlers, so
        // tapping them never triggers onClick.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(horizontal = 20.dp, vertical = 12.dp)
                .throttleClick { onClick() },
            verticalArrangement = Arrangement.spacedBy(
                4.dp,
                alignment = Alignment.CenterVertically
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The index is shown exactly as passed; the list dialog passes i + 1, so rows read
                // from NO.1 onward.
                Text(
                    text = "NO.$index",
                    modifier = Modifier.weight(1f),
                    style = AppTypography.label().copy(color = AppColorSet.secondary()),
                    textAlign = TextAlign.Start
                )
                Text(
                    text = "x$quantity",
                    modifier = Modifier.weight(1f),
                    style = AppTypography.label().copy(color = AppColorSet.secondary()),
                    textAlign = TextAlign.End
                )
            }
            // With no name the second line is omitted and the centred column holds just the
            // index/quantity line.
            if (name.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = name,
                        style = AppTypography.small().copy(color = AppColorSet.primary()),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
        // Enabled only while quantity > 0, and max clamps the result at 0. For example, quantity 1
        // yields onDecrease(0) and quantity 0 cannot be clicked.
        ActionButton(
            backgroundColor = AppColorSet.primary(),
            modifier = Modifier
                .fillMaxHeight()
                .width(60.dp),
            enabled = quantity > 0,
            painter = painterResource(R.drawable.ic_decrease),
            onClick = {
                val newQuantity = max(quantity - 1, 0)
                onDecrease(newQuantity)
            }
        )
        // Increase is gated by the caller's increaseEnable flag, not by quantity; quantity 2
        // yields onIncrease(3).
        ActionButton(
            backgroundColor = AppColorSet.confirm(),
            modifier = Modifier
                .fillMaxHeight()
                .width(60.dp),
            enabled = increaseEnable,
            painter = painterResource(R.drawable.ic_increase),
            onClick = {
                if (increaseEnable) {
                    // Repeats the enabled check inside the handler, so a click that reaches it
                    // while disabled does nothing.
                    onIncrease(quantity + 1)
                }
            }
        )

    }
}

/**
 * Dialog for the currently selected combo product, listing its existing cart entries and routing
 * edits either to the pizza editor or to the modifier dialog.
 */
@Composable
fun NewSelectProductListDialog(
    viewModel: OrderBaseViewModel,
    oldShopCartModel: ShopCartModel,
    scope: CoroutineScope
) {
    // With nothing selected nothing is drawn, including the modifier dialog further down.
    val selectProduct = viewModel.selectProduct
    if (selectProduct == null) {
        return
    }
    // Quantity edits go to this deep copy, not to oldShopCartModel, until a sync step writes them
    // back. remember keeps the same copy across recompositions, so later changes to
    // oldShopCartModel are not picked up while this stays composed.
    val shopCartModel = remember { mutableStateOf(oldShopCartModel.deepCopy()) }
    // Non-null means the modifier dialog at the bottom is open for this entry; null closes it.
    val editShopCartProductModifier = remember { mutableStateOf<ShopCartProductModel?>(null) }
    val isPizzaProduct = isPizzaBuilder(selectProduct.product)
    // All entries for this combo slot live under this key in selectProductMap; a missing key
    // leaves models null and the dialog hidden.
    val key = getShopCartKey(selectProduct.dishComboModel)
    // Entries with saleNum <= 0 are dropped first. The rest are matched by product id, except for
    // group_type 1 pizzas, which are matched by SPU key.
    val models = shopCartModel.value.selectProductMap[key]?.filter {
        if (it.saleNum.value <= 0) {
            return@filter false
        }
        val isType1 = selectProduct.dishComboModel.group_type == 1
        if (isType1 && isPizzaProduct) {
            // 组合类型为 1 的披萨按 SPU 匹配
            isPizzaBuilder(it.product) &&
                    comboPizzaSpuKey(it.product) == comboPizzaSpuKey(selectProduct.product)
        } else {
            it.product.id == selectProduct.product.id
        }
    }
    // Number of custom entries still allowed; it drives the custom-new button, the increase
    // buttons and the tip number.
    val notYetCreateSize = getNotYetCustomCount(
        shopCartModel.value,
        selectProduct.dishComboModel,
        selectProduct.product
    )
    val isType1 = selectProduct.dishComboModel.group_type == 1
    // True for any group_type other than 1; for group_type 1 it needs allow_repeat_select. For
    // example, group_type 1 without repeat select keeps increase disabled even when
    // notYetCreateSize is 3.
    val customNewEnable =
        !isType1 || BooleanExt.isTrue(selectProduct.dishComboModel.allow_repeat_select)
    // Both conditions must hold; once notYetCreateSize reaches 0, every row's increase button is
    // disabled.
    val increaseEnable = customNewEnable && notYetCreateSize > 0
    // 列表为空时不显示弹窗
    if (!models.isNullOrEmpty()) {
        val title = comboDisplayName(selectProduct.product, selectProduct.dishComboModel)
        // The built-in buttons are turned off (res 0, NewButtonArrangement.None) in favour of the
        // footer, and outside taps do not dismiss. Closing or dismissing only clears the selection
        // without syncing, so edits held in the copy are dropped; only the footer's confirm syncs
        // and merges them into oldShopCartModel before closing.
        AlertDialogs.customDialog(
            visible = true,
            title = title,
            showTitle = true,
            positiveTextRes = 0,
            negativeTextRes = 0,
            buttonArrangement = NewButtonArrangement.None,
            property = DialogProperties(dismissOnClickOutside = false),
            showCloseIcon = true,
            onDismissRequest = {
                viewModel.setSelectProduct(null)
            },
            onCloseRequest = { viewModel.setSelectProduct(null) },
            bottomBlock = {
                var bottomText: AnnotatedString? = null
                if (selectProduct.dishComboModel.group_type == 0) {
                    // The tip is shown only for group_type 0, with the remaining count highlighted
                    // while it is above 0.
                    bottomText = buildAnnotatedString {
                        append(stringResource(R.string.combo_custom_new_tips1))
                        withStyle(
                            SpanStyle(
                                color = if (notYetCreateSize > 0) AppColorSet.highlight()
                                else AppColorSet.primary()
                            )
                        ) {
                            // The spaces keep the styled number apart from the surrounding tip
                            // strings.
                            append(" $notYetCreateSize ")
                        }
                        append(stringResource(R.string.combo_custom_new_tips2))
                    }
                }
                NewSelectProductBottomView(
                    text = bottomText,
                    onCustomNew = {
                        scope.launch {
                            // getCustomNew builds the new entry inside the coroutine, and the
                            // result is then routed by product kind.
                            val newCustom = getCustomNew(selectProduct, notYetCreateSize, false)
                            if (isPizzaProduct) {
                                // The order matters: pending copy edits are synced into the real
                                // cart and merged, this dialog is closed, and only then is the
                                // pizza editor opened on the updated oldShopCartModel.
                                syncProductChanges(oldShopCartModel, shopCartModel.value)
                                mergeSameProduct(oldShopCartModel)
                                viewModel.setSelectProduct(null)
                                openComboProductPizzaEditor(oldShopCartModel, viewModel, newCustom)
                            } else {
                                // Non-pizza entries are edited in the modifier dialog on top of
                                // this list, against the copy.
                                editShopCartProductModifier.value = newCustom
                            }
                        }
                    },
                    showCustomNew = notYetCreateSize > 0,
                    onConfirm = {
                        syncProductChanges(oldShopCartModel, shopCartModel.value)
                        mergeSameProduct(oldShopCartModel)
                        viewModel.setSelectProduct(null)
                    },
                    confirmEnabled = true
                )
            }
        ) {
            // The list height is capped at 500dp, so longer lists scroll inside the dialog.
            LazyColumn(
                modifier = Modifier
                    .heightIn(max = 500.dp),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                itemsIndexed(models) { i, product ->
                    val count = product.saleNum.value
                    // Row subtitle text comes from the entry itself.
                    val name = getSelectComboProductShowText(
                        product = product
                    )
                    // Every row shares one increaseEnable value, since the limit applies to the
                    // whole combo slot rather than to a single entry.
                    NewSelectProductCustomItem(
                        index = i + 1,
                        quantity = count,
                        name = name,
                        increaseEnable = increaseEnable,
                        onClick = {
                            val newProduct = product.deepCopy()
                            newProduct.edit = true
                            if (isPizzaProduct) {
                                // Same hand-off as custom-new, but with a deep copy of the tapped
                                // entry marked edit = true, so the editor changes an existing
                                // entry.
                                syncProductChanges(oldShopCartModel, shopCartModel.value)
                                mergeSameProduct(oldShopCartModel)
                                viewModel.setSelectProduct(null)
                                openComboProductPizzaEditor(oldShopCartModel, viewModel, newProduct)
                            } else {
                                // The copy, not the listed entry, goes to the modifier dialog, so
                                // the row is untouched until changes are applied.
                                editShopCartProductModifier.value = newProduct
                            }
                        },
                        onDecrease = { quantity ->
                            val curComboSelectCount = models.sumOf { it.saleNum.value }
                            if (curComboSelectCount <= 1) {
                                // When the listed entries total 1 or less, this decrease would
                                // leave none. The selected product is then removed straight from
                                // oldShopCartModel and the dialog closes, and other unsynced edits
                                // in the copy are dropped. A single entry at quantity 1 ends here,
                                // while two entries at 1 each (total 2) take the editProduct
                                // branch instead.
                                removeProductForProductId(
                                    oldShopCartModel,
                                    selectProduct
                                )
                                viewModel.setSelectProduct(null)
                            } else {
                                // Only the copy changes; an entry set to 0 drops out through the
                                // saleNum filter when models is next built.
                                editProduct(
                                    shopCartModel.value,
                                    product,
                                    quantity
                                )
                            }
                        },
                        onIncrease = { quantity ->
                            editProduct(
                                shopCartModel.value,
                                product,
                                quantity
                            )
                        }
                    )
                }
            }
        }
    }

    // Placed outside the models check, so the modifier dialog can stay open even when the list has
    // no entries. It edits the same copy via currentShopCartModel, onSelectChange swaps the entry
    // being edited, and dismiss clears the state to close it.
    if (editShopCartProductModifier.value != null) {
        NewSelectProductModifierDialog(
            viewModel = viewModel,
            currentShopCartModel = shopCartModel.value,
            product = editShopCartProductModifier.value!!,
            scope = scope,
            onSelectChange = {
                editShopCartProductModifier.value = it
            },
            onDismissRequest = {
                editShopCartProductModifier.value = null
            }
        )
    }

}
