/*
 * Builds the Compose screen for setting up one dish before it is added to the cart, or before its
 * existing cart entry is changed. The screen has a header with the name and price, a scrollable
 * attribute list, a remark strip, a quantity panel for dishes that are not weighed, and a bottom
 * bar with take-away, remark, modifier, remove and confirm actions. None of these parts holds its
 * own state: all of them read and write the same ShopCartModel and OrderBaseViewModel, so a change
 * to the count, the take-away flag or the remark in one part shows in the others on recomposition.
 * Closing is the closeSelect lambda in SelectDishAttrView, which resets isPriceDialogShown,
 * editingCartModel and attrText on the view model, and it is passed down as onZero, onConfirm and
 * onClose. Whether editingCartModel is non-null decides several things: edit or add behaviour,
 * whether the remove button shows, the confirm label, and what reducing the count to zero does.
 */
package app.order.view2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.launch
import app.ext.clickableNoIndication
import app.tabs.CommonButton
import app.common.util.PriceFormatter
import ui.shadow.drawColoredShadow
import ui.common.CommonVerticalDivider
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.module_order.common.model.hasDualPrice
import com.fensaren.module_order.common.view.SelectExtraOptionsDialog
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * 选购加单的数量加减视图
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SelectDishAttrAddView(
    shopCartModel: ShopCartModel,
    viewModel: OrderBaseViewModel,
    onZero: () -> Unit,
) {
    // 键盘打开时自动BringIntoView
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // The keyboard controller can be null, so onDone hides it with a safe call, and clearing focus
    // through the focus manager then ends editing of the field.
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // bringIntoView is a suspend call and onFocusEvent is a plain callback, so the call is
    // launched in this remembered scope.
    val coroutineScope = rememberCoroutineScope()
    // orderNum is the same state object as shopCartModel.saleNum, not a copy. Writing through
    // orderNum changes the cart model's count, and the enabled checks below read that new count
    // back.
    val orderNum = shopCartModel.saleNum
    // The quantity panel has a fixed width and sits to the right of the attribute list. It stacks
    // plus, the count field and minus, centred vertically.
    Column(
        modifier = Modifier
            .width(120.dp) // 加减区域整体宽度
            .fillMaxHeight()
            .background(AppColors.surface),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The button stays enabled at 99 because the check is <= 99, but the click repeats the <
        // 99 test. So a count of 98 becomes 99, and further taps leave it at 99 and leave the text
        // unchanged.
        CommonButton(
            backgroundColor = AppColors.background,
            modifier = Modifier
                .width(80.dp) // 加号按钮宽度 - 可调整
                .height(80.dp) // 加号按钮高度
                .clip(AppShapes.small),
            icon = painterResource(R.drawable.ic_common_increase_white),
            pressedIcon = painterResource(R.drawable.ic_common_increase_white),
            enabled = shopCartModel.saleNum.value <= 99,
            rippleColor = AppColors.accent,
            iconSize = 40.dp, // 图标大小 - 可调整
            onClick = {
                if(orderNum.value < 99){
                    // Increments stop at 99, the same ceiling the typed range enforces. saleNumText
                    // is then rewritten so the field shows the new count.
                    orderNum.value++
                    viewModel.saleNumText.value = orderNum.value.toString()
                }
            }
        )

        // 数量显示区域
        Box(
            modifier = Modifier
                .padding(vertical = 40.dp)
                .width(80.dp)
                .height(80.dp)
                .border(2.dp, AppColors.textPrimary, AppShapes.small), //添加边框
            contentAlignment = Alignment.Center
        ) {
            // The field reads viewModel.saleNumText rather than local state, so the plus and minus
            // buttons and typed input all drive the same text.
            BasicTextField(
                value = viewModel.saleNumText.value,
                onValueChange = { newValue ->
                    // 只允许数字输入，非数字输入直接忽略
                    if (newValue == "" || newValue.matches(Regex("^\\d+$"))) {
                        // An empty string maps to 0, so clearing the field falls into the zero
                        // branch instead of calling toInt on "". Digits past Int's range map
                        // above 99.
                        val newQuantity = if (newValue.isEmpty()) 0 else newValue.toIntOrNull() ?: Int.MAX_VALUE

                        // 数量范围为1到99，超出范围的数值直接忽略
                        when {
                            // Empty text, and typed zeros such as "0" or "00" (toIntOrNull gives
                            // 0), clear the field but leave saleNum alone. Example: the count is
                            // 5, the user erases it, the field shows nothing and the model still
                            // holds 5.
                            newQuantity == 0 -> { // 清空输入框
                                viewModel.saleNumText.value = ""
                            }
                            // Only values from 1 to 99 reach the model. Typing "12" sets both the
                            // text and saleNum to 12, while "150" matches no branch, so the field
                            // keeps its previous text. The text is stored as typed, so "007" shows
                            // "007" while saleNum becomes 7.
                            newQuantity in 1..99 -> {
                                viewModel.saleNumText.value = newValue
                                orderNum.value = newQuantity
                            }
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusEvent { focusState ->
                        if (focusState.isFocused) {
                            // A new coroutine is started on each focus event that reports focused,
                            // so repeated focus gains each request bringIntoView again.
                            coroutineScope.launch {
                                bringIntoViewRequester.bringIntoView()
                            }
                        }
                    },
                textStyle = AppTypography.body.copy(
                    color = AppColors.textPrimary,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text, // 使用Text类型,能显示空格键和符号
                    imeAction = ImeAction.Done // 键盘“回车”键支持 - 完成
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        // 回车键，关闭键盘
                        softwareKeyboardController?.hide()
                        focusManager.clearFocus()
                    }
                ),
                singleLine = true,
                maxLines = 1,
                visualTransformation = VisualTransformation.None,
                cursorBrush = SolidColor(AppColors.accent),
            )
        }

        // Minus lowers the count first, then rewrites the field from saleNum, then checks for
        // zero. Example: editing an entry with count 1, one tap gives 0, which removes the entry
        // and closes. With count 3 it just shows 2.
        CommonButton(
            backgroundColor = AppColors.background,
            modifier = Modifier
                .width(80.dp) // 减号按钮宽度 - 可调整
                .height(80.dp) // 减号按钮高度
                .clip(AppShapes.small),
            icon = painterResource(R.drawable.ic_common_decrease_white),
            pressedIcon = painterResource(R.drawable.ic_common_decrease_white),
            enabled = shopCartModel.saleNum.value <= 99,
            rippleColor = AppColors.accent, //点击 波纹background-Color
            iconSize = 40.dp, // 图标大小 - 可调整
            onClick = {
                orderNum.value --
                viewModel.saleNumText.value = shopCartModel.saleNum.value.toString()

                // 只在临时真购物车有效（用来判断是否是从真购物车到的选购加单，反之）
                if(viewModel.editingCartModel != null){
                    // 如果是-1后减为0 说明是真购物车来的选购加单界面，
                    if(shopCartModel.saleNum.value == 0 ){
                        // The removed item is editingCartModel, the entry being edited, not the
                        // working shopCartModel. It must be removed before onZero runs, because
                        // closeSelect sets editingCartModel to null, and the !! read would then
                        // fail.
                        viewModel.removeCartItem(viewModel.editingCartModel!!)
                        onZero.invoke() //删除真购物车的菜品，后关闭临时真购物车的选购加单界面
                    }
                } else {
                    // 如果没有真购物车来，说明本来就是临时购物车弹来的，则直接关闭临时购物车的选购加单界面
                    if(shopCartModel.saleNum.value == 0 ){
                        // With no edited entry there is nothing in the cart to remove, so reaching
                        // zero only runs the close lambda.
                        onZero.invoke()
                    }
                }
            }
        )
    }
}

/**
 * 选购加单底部视图
 * @param canConfirm 是否可以确认（称重菜品需要判断重量）
 * @param shopCartModel 用户操作的购物车模型
 * @param onConfirm - 添加到购物车回调
 */
@Composable
private fun SelectDishAttrBottomView(
    canConfirm:Boolean,
    shopCartModel: ShopCartModel,
    viewModel: OrderBaseViewModel,
    hideTakeAway: Boolean = false,
    onConfirm: () -> Unit
){
    // The confirm click runs confirmSelection inside a coroutine from this scope, which lives as
    // long as the bottom bar stays composed.
    val scope = rememberCoroutineScope()
    // zIndex 2 lets the upward shadow drawn by drawColoredShadow show over the content above the
    // bar. SpaceBetween pushes the action group left and the remove/confirm group right.
    Row(
        modifier = Modifier
            .zIndex(2f) // 确保显示在最上层
            .fillMaxWidth()
            .height(60.dp)
            .drawColoredShadow( // 顶部投影
                cornerRadius = 4.dp, // 阴影边框圆角半径为4dp，形成圆角效果
                offsetY = (-4).dp, // 阴影在Y轴方向的偏移量为-4dp（向上偏移）
            )
            .background(AppColors.background)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically, // 控制子项 垂直居中对齐
        horizontalArrangement = Arrangement.SpaceBetween,
    ){
        // 左侧：外卖、备注、加料按钮
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(40.dp)
        ) {
            // 外卖
            if (!hideTakeAway) {
                // A tap flips isTakeAway on the cart model and then calls refreshScreen2. The
                // checkbox below reads the same flag, so its border and tick follow the toggle.
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .clickableNoIndication(
                            onClick = {
                                shopCartModel.isTakeAway.value = !shopCartModel.isTakeAway.value
                                viewModel.refreshScreen2()
                            },
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // 多选框
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .border(
                                2.dp,
                                if (shopCartModel.isTakeAway.value) Color.Transparent else AppColors.border,
                                RoundedCornerShape(4.dp)
                            ),
                        contentAlignment = androidx.compose.ui.Alignment.Center
                    ) {
                        // When checked, the border colour turns transparent and the white tick
                        // image fills the 24dp box instead.
                        if (shopCartModel.isTakeAway.value) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_common_white_select),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }

                    // The label is part of the same clickable row, so tapping the text toggles
                    // take-away too.
                    Text(
                        text = stringResource(R.string.order_takeaway),
                        style = AppTypography.caption.copy(color = AppColors.textPrimary),
                    )
                }
            }
            // 备注
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .clickableNoIndication {
                        // selectedCartModel is assigned before filterEnabled is raised, so
                        // anything reacting to the flag already sees this dish's model.
                        viewModel.selectedCartModel = shopCartModel
                        viewModel.filterEnabled.value = true
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ){
                // The icon and label share the row's click handler, so the whole row opens the
                // remark action.
                Image(
                    painter = painterResource(id = R.drawable.ic_select_option_remark),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )

                Text(
                    text = stringResource(R.string.add_notes),
                    style = AppTypography.caption.copy(color = AppColors.textPrimary),
                )
            }

            //add_Modifier
            if (viewModel.extraOptionModifierEnabled.value) {
                // The modifier action is composed only while extraOptionModifierEnabled is true.
                // With it off, the left group shows just the take-away and remark actions.
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .clickableNoIndication {
                            // Modifier selection and the tab index are reset before addCustomerEnabled
                            // is set, so each opening starts from a cleared state.
                            viewModel.resetModifierSelection()
                            viewModel.extraTabIndex.value = 0
                            // Raising addCustomerEnabled comes last, after the selection and tab
                            // reset above, so the opening flag never goes up over stale selection
                            // state.
                            viewModel.addCustomerEnabled.value = true
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_select_option_modifier),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )

                    Text(
                        text = stringResource(R.string.modifier),
                        style = AppTypography.caption.copy(color = AppColors.textPrimary),
                    )
                }
            }


        }

        // The right group is spaced 16dp apart and holds the optional remove button followed by
        // confirm.
        Row(
            modifier = Modifier
                .fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ){
            // Remove only exists when an existing cart entry is being edited. A fresh selection
            // has nothing to delete.
            if(viewModel.editingCartModel != null) {
                Row(
                    modifier = Modifier
                        .height(40.dp)
                        .widthIn(min = 140.dp)
                        .clip(AppShapes.medium)
                        .background(AppColors.tint)
                        .padding(horizontal = 16.dp)
                        .clickableNoIndication {
                            // The entry is read through let before onConfirm runs, and onConfirm
                            // is the parent's closeSelect, which clears editingCartModel.
                            // Reversing these two calls would remove nothing.
                            viewModel.editingCartModel?.let { viewModel.removeCartItem(it) }
                            onConfirm.invoke()
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ){
                    Image(
                        painter = painterResource(id = R.drawable.ic_delete_2),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )

                    Text(
                        text = stringResource(R.string.dish_remove_product),
                        style = AppTypography.caption.copy(color = AppColors.textPrimary),
                    )
                }
            }

            // 右侧：确认按钮
            Row(
                modifier = Modifier
                    .height(40.dp)
                    .widthIn(min = 168.dp)
                    .clip(AppShapes.medium)
                    .background(AppColors.accent)
                    .padding(horizontal = 16.dp)
                    .clickableNoIndication {
                        // canConfirm is passed into confirmSelection rather than disabling the
                        // button. The row stays clickable for a weighed dish with no weight, and
                        // the decision is made inside confirmSelection.
                        scope.launch {
                            confirmSelection(canConfirm, viewModel, onConfirm)
                        }
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_add_to_cart),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )

                // The label follows the same edit check as the remove button: common_confirm when
                // an existing entry is open, add_to_cart for a new selection.
                Text(
                    text = stringResource(
                        if (viewModel.editingCartModel != null) R.string.common_confirm
                        else R.string.add_to_cart
                    ),
                    style = AppTypography.caption.copy(color = AppColors.textPrimary)
                )
            }
        }
    }
}

/**
 * 选购加单中间视图
 * @param shopCartModel 用户选择的菜品
 */
@Composable
private fun SelectDishAttrCenterView(
    modifier: Modifier,
    shopCartModel: ShopCartModel,
    viewModel: OrderBaseViewModel
) {

    // Keyed on Unit, updateAttrText runs once when the centre view enters composition, not on
    // every recomposition. attrText is emptied again by closeSelect.
    LaunchedEffect(Unit) {
        viewModel.updateAttrText()
    }

    // One list state is shared by the scrollbar and the LazyColumn, so the thumb position follows
    // the list's scroll.
    val attrListState = rememberLazyListState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.pageBackground)
            .padding(start = 20.dp, top = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The scrollbar wraps the list and uses the same divider colour for the idle and selected
        // thumb.
        CommonLazyColumnScrollbar(
            listState = attrListState,
            thickness = 6.dp,
            padding = 4.dp,
            thumbColor = AppColors.divider,
            thumbSelectedColor = AppColors.divider
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = attrListState,
                contentPadding = PaddingValues(end = 20.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                // SelectDishAttrListBuilder yields a function taking the list scope, and invoking
                // it with this emits the attribute items straight into the LazyColumn.
                SelectDishAttrListBuilder(
                    model = shopCartModel,
                    viewModel = viewModel
                ).invoke(this)
            }
        }
    }
}


/**
 * 选购加单头部视图
 */
@Composable
private fun SelectDishAttrHeaderView(
    modifier: Modifier,
    shopCartModel: ShopCartModel,
    onClose: () -> Unit
) {

    // The name text takes weight 1f and ellipsizes on one line, so a long name shrinks while the
    // price group and close button keep their natural widths.
    Row(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.background)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = shopCartModel.dishModel.name,
            modifier = Modifier.weight(1f),
            style = AppTypography.bodyMedium.copy(color = AppColors.textPrimary),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Spacer(modifier = Modifier.width(40.dp))
        // 双价格时显示现金和刷卡价格，否则显示单一价格
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally)
        ) {
            // Dual pricing shows a cash and a card total side by side. Otherwise a single
            // formatted price from getItemPrice with its default argument is shown.
            if (shopCartModel.hasDualPrice()) {
                SelectDishAttrPriceView(shopCartModel)
            } else {
                Text(
                    text = PriceFormatter.formatWithCurrency(shopCartModel.getItemPrice()),
                    style = AppTypography.bodyMedium.copy(color = AppColors.textHint),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            // 称重菜品显示重量单位
            val sUnitPrice = if (shopCartModel.dishModel.is_weight_dishes == true) {
                "/" + shopCartModel.dishModel.weight_unit
            } else {
                ""
            }

            // For a weighed dish the suffix is "/" plus weight_unit, so a unit of "kg" shows "/kg"
            // after the price. If is_weight_dishes is false or null, the string stays empty and no
            // text is added.
            if (sUnitPrice.isNotEmpty()) {
                Text(
                    text = sUnitPrice,
                    style = AppTypography.bodyMedium.copy(color = AppColors.textHint),
                    modifier = Modifier.padding(start = 12.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }

        Spacer(modifier = Modifier.width(40.dp))

        // The close button calls onClose, which is closeSelect from SelectDishAttrView, so closing
        // here resets the same view model fields as the other exits.
        Row(
            modifier = Modifier
                .height(40.dp)
                .widthIn(min = 110.dp)
                .clip(AppShapes.medium)
                .background(AppColors.tint)
                .padding(horizontal = 16.dp)
                .clickableNoIndication {
                    // 关闭选购加单界面
                    onClose.invoke()
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_select_option_close),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )

            Text(
                text = stringResource(R.string.closed),
                style = AppTypography.labelSmall.copy(color = AppColors.textPrimary),
            )
        }

    }
}

/**
 * 双价格显示组件
 * 显示体系化的双价格信息：现金总价 / 信用卡总价
 * @param shopCartModel 购物车模型，用于计算价格
 * @param horizontalAlignment 内容对齐方式
 */
@Composable
fun SelectDishAttrPriceView(
    shopCartModel: ShopCartModel,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
) {
    // The prices show as a cash column, a slash separator, then a card column. Each column stacks
    // a label over its amount, aligned by horizontalAlignment.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
    ) {
        // 现金价格组件
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = horizontalAlignment
        ) {

            Text(
                text = stringResource(R.string.cash_total),
                style = AppTypography.titleSmall.copy(color = AppColors.priceText)
            )

            // The cash figure passes false to getItemPrice. The card figure below uses the default
            // argument, the same call the header uses when there is only one price.
            Text(
                text = PriceFormatter.formatWithCurrency(shopCartModel.getItemPrice(false)),
                style = AppTypography.titleMedium.copy(color = AppColors.priceText)
            )
        }

        // 分隔符
        Text(
            text = "/",
            style = AppTypography.labelSmall.copy(color = AppColors.border),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // 信用卡价格组件
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = horizontalAlignment
        ) {

            Text(
                text = stringResource(R.string.card_total),
                style = AppTypography.titleSmall.copy(color = AppColors.priceText)
            )

            Text(
                text = PriceFormatter.formatWithCurrency(shopCartModel.getItemPrice()),
                style = AppTypography.titleMedium.copy(color = AppColors.priceText)
            )
        }
    }
}

/**
 * 选购加单的查看备注视图
 */
@Composable
private fun SelectDishAttrRemarkView(
    shopCartModel: ShopCartModel,
) {
    // An empty remark emits nothing, so the inner scaffold's bottom bar takes no height and the
    // attribute list gets the full column.
    if(shopCartModel.remark.value.isNotEmpty()) {
        Row(
            modifier = Modifier
                .height(40.dp)
                .fillMaxWidth()
                .background(AppColors.background)
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The localized label and the remark are joined into one line, which is ellipsized, so
            // a long remark never grows the strip past 40dp.
            Text(
                text = stringResource(R.string.common_remark) + ": " + shopCartModel.remark.value, //备注
                style = AppTypography.bodySmall.copy(color = AppColors.textPrimary),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * 选购加单界面视图
 */
@Composable
fun SelectDishAttrView(
    shopCartModel: ShopCartModel,
    viewModel: OrderBaseViewModel,
    hideTakeAway: Boolean
) {
    // 关闭选购加单界面
    val closeSelect: () -> Unit = {
        viewModel.isPriceDialogShown.value = false
        viewModel.editingCartModel = null
        viewModel.attrText.value = ""
    }
    // The outer scaffold puts the header on top and the action bar at the bottom. Its content row
    // holds the list column and, for dishes that are not weighed, the quantity panel.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The header takes the remaining width and a vertical divider follows it.
                // closeSelect is passed as its onClose.
                SelectDishAttrHeaderView(Modifier.weight(1f), shopCartModel, closeSelect)
                CommonVerticalDivider(
                    color = AppColors.divider,
                )
            }
        },
        bottomBar = {
            val canConfirm = if (shopCartModel.dishModel.is_weight_dishes == true) {
                // For a weighed dish, confirm needs a weight above zero. Because &&
                // short-circuits, "" stops at isNotBlank without parsing, "0" gives false and
                // "0.5" gives true.
                shopCartModel.weight.value.isNotBlank()
                        && shopCartModel.weight.value.toDouble() > 0 // 空字符串无法转换，会抛出 NumberFormatException 错误
            } else {
                // Dishes not marked as weighed, including a null flag, can always be confirmed;
                // quantity is handled by the plus/minus panel.
                true
            }
            SelectDishAttrBottomView(canConfirm, shopCartModel, viewModel, hideTakeAway, closeSelect)
        },
        content = { topPadding ->
            Row(
                modifier = Modifier
                    .padding(
                        top = topPadding.calculateTopPadding(),
                        bottom = topPadding.calculateBottomPadding()
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The nested scaffold gives the left column its own bottom bar, so the remark
                // strip sits under the attribute list and stops at the quantity panel's edge.
                Scaffold(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    bottomBar = {

                        SelectDishAttrRemarkView(
                            shopCartModel = shopCartModel,
                        )
                    },
                    content = { bottomPadding ->
                        SelectDishAttrCenterView(
                            Modifier.padding(bottomPadding),
                            shopCartModel,
                            viewModel
                        )
                    })

                // 非称重菜品显示数量加减面板
                if (shopCartModel.dishModel.is_weight_dishes == false) {
                    // Only an explicit false shows the panel, and true or null leave the list at
                    // full width. closeSelect is passed as onZero, so reducing the count to zero
                    // closes the screen.
                    SelectDishAttrAddView(shopCartModel, viewModel, closeSelect)
                }
            }
        },
    )

    // The extra-options dialog is emitted after the Scaffold, at the top level of this function.
    // It gets the same view model and cart model that the modifier action resets before raising
    // addCustomerEnabled.
    SelectExtraOptionsDialog(viewModel, shopCartModel)

}
