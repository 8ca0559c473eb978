/*
 * Draws the special discount picker as a full-screen overlay whose visibility, list of settings
 * and current bill all come from BillViewModel. The layout depends on how many settings there are:
 * an empty-state hint for none, one wide card for a single setting, or a two-column grid
 * otherwise, with every card built by SpecialDiscountItem. Tapping a card passes the bill's tax
 * flag, the tapped setting and the bill's dish list to SpecialDiscountViewModel.setupDiscount. A
 * card shows as selected when any dish of the current bill carries a special discount with the
 * same name. Closing by the cancel icon or the confirm button hides the dialog and refreshes the
 * bill for the configured region.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.checkout.balance.updateBalanceAvailability
import app.ext.clickableNoIndication
import app.ext.clickWithEffect
import app.format.AppConfig
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import app.common.util.PriceFormatter
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_checkout.R

/**
 * Takes no parameters and reads everything through view models. viewModel() returns the instance
 * held by the nearest ViewModelStoreOwner, so this dialog and each SpecialDiscountItem inside it
 * work on one shared BillViewModel.
 */
@Composable
fun SpecialDiscountDialog() {
    // 获取ViewModel实例
    val billViewModel = viewModel<BillViewModel>()
    val specialDiscountViewModel = viewModel<SpecialDiscountViewModel>()
    // Nothing is drawn while the flag is false. The mask's click handler is empty, so the two
    // close handlers below are the only places in this code that set the flag back to false.
    if (!billViewModel.specialDiscountDialogVisible.value) return
    // 主容器
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.maskColor())
            .clickableNoIndication {},
        contentAlignment = Alignment.Center
    ) {
        // 内容容器
        Box(
            modifier = Modifier
                .width(600.dp)
                .heightIn(max = if (billViewModel.specialDiscountSettings.size < 2) 412.dp else 640.dp)
                .wrapContentHeight()
                .clip(AppShapes.dialogShape())
                .background(AppColors.surfaceColor()),
            contentAlignment = Alignment.Center
        ) {
            // 内容布局：标题栏 + 内容区域 + 按钮
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 标题栏
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppColors.secondarySurfaceColor())
                        .height(72.dp)
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // 左侧占位元素
                    Spacer(modifier = Modifier.width(40.dp))

                    // 标题文本
                    Text(
                        text = stringResource(R.string.bill_select_dish_discount),
                        style = AppTypography.titleStyle().copy(color = AppColors2.primaryTextColor()),
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center
                    )

                    // 取消按钮
                    Image(
                        painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .clickableNoIndication {
                                // Cancel runs exactly the same two steps as confirm. Nothing in
                                // either handler undoes the setupDiscount calls made by earlier
                                // card taps before the bill is refreshed.
                                billViewModel.specialDiscountDialogVisible.value = false
                                billViewModel.refreshBill(AppConfig.getRegionCode())
                            }
                    )
                }

                // 内容区域
                when {
                    // 内容为空 - 显示空态提示
                    billViewModel.specialDiscountSettings.isEmpty() -> {
                        // The Column has a weighted child and a bounded height, so it takes the
                        // full cap. With no settings the cap is 412dp, which leaves this area 412
                        // - 72 header - 100 button - 2 × 20 gaps = 200dp for the hint.
                        Box(
                            modifier = Modifier
                                .weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            // EmptyView fills this weighted Box, so its image and text are centred
                            // in the leftover 200dp.
                            EmptyView()
                        }
                    }

                    // 只有一个折扣项 - 居中显示
                    billViewModel.specialDiscountSettings.size == 1 -> {
                        // With 40dp padding on each side of the 600dp dialog, the single card is
                        // 520dp wide. That is the same total width the grid uses, so both layouts
                        // line up.
                        val item = billViewModel.specialDiscountSettings[0]
                        // A type of "special_discount_amount" shows the value as a negative price,
                        // and a null value is read as "0". Any other type shows the raw value with
                        // a percent sign. The card is selected when some dish's special_discount
                        // name equals this setting's name, so matching is by name alone.
                        SpecialDiscountItem(
                            modifier = Modifier.padding(horizontal = 40.dp),
                            height = 200.dp,
                            itemName = item.name.orEmpty(),
                            subText = if (item.type == "special_discount_amount") {
                                "-" + PriceFormatter.formatWithCurrency((item.value ?: "0").toLong())
                            } else item.value + "%",
                            isSelected = billViewModel.currentBill().dishList.any { it.special_discount.value?.name == item.name }
                        ) {
                            // isDishesInclusiveTax is nullable, and comparing it with true turns
                            // null into false. The handler reads settings[0] again at tap time
                            // instead of using the captured item.
                            specialDiscountViewModel.setupDiscount(
                                billViewModel.currentBill().isDishesInclusiveTax == true,
                                billViewModel.specialDiscountSettings[0],
                                billViewModel.currentBill().dishList
                            )
                        }
                    }

                    // 多个折扣项 - 网格布局显示
                    else -> {
                        // The dialog height cap fits the layout for one item or two to four
                        // items. For one item, 72 header + 20 + 200 item + 20 + 100 button =
                        // 412dp. Two items need 72 + 20 + 12 padding + 200 + 20 + 100 = 424dp,
                        // and three or four 72 + 20 + 12 + 200 + 12 + 200 + 20 + 100 = 636dp, both
                        // under 640dp. Two columns of 200dp rows mean five or more items need a
                        // third row, so scrolling is switched on only above four.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2), // 两列布局
                            modifier = Modifier
                                .padding(top = 12.dp)
                                .width(520.dp)
                                .weight(1f),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            userScrollEnabled = billViewModel.specialDiscountSettings.size > 4 // 超过4项时启用滚动
                        ) {
                            // Each setting becomes one cell, keyed by its position because no key
                            // is given. Each cell is (520 - 12) / 2 = 254dp wide and 200dp high.
                            items(billViewModel.specialDiscountSettings) { item ->
                                SpecialDiscountItem(
                                    height = 200.dp,
                                    modifier = Modifier,
                                    itemName = item.name.orEmpty(),
                                    subText = if (item.type == "special_discount_amount") {
                                        "-" + PriceFormatter.formatWithCurrency((item.value ?: "0").toLong())
                                    } else {
                                        // For a percentage setting with value "15", the card reads
                                        // "15%".
                                        item.value +"%"
                                    },
                                    isSelected = billViewModel.currentBill().dishList.any { it.special_discount.value?.name == item.name }
                                ) {
                                    // The same nullable tax flag rule as in the single-card branch
                                    // applies. The callback's index argument is ignored here
                                    // because the lambda never reads it.
                                    specialDiscountViewModel.setupDiscount(
                                        billViewModel.currentBill().isDishesInclusiveTax == true,
                                        item,
                                        billViewModel.currentBill().dishList
                                    )
                                    // After setupDiscount runs, the tapped setting is also stored
                                    // in selectedSpecialDiscount(). The card's selected look does
                                    // not read this value; it comes only from the dish-name match
                                    // above.
                                    billViewModel.selectedSpecialDiscount().value = item
                                }
                            }
                        }
                    }
                }

                // 确认按钮
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .background(AppColors.surfaceColor())
                        .padding(start = 40.dp, end = 40.dp, bottom = 40.dp)
                ) {
                    // 确认按钮容器
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(AppShapes.cornerShape())
                            .background(AppColors.buttonColor())
                            .clickWithEffect { // 确认按钮点击事件
                                // Confirm hides the dialog first and then refreshes the bill with
                                // the region code from AppConfig, in the same order as cancel.
                                billViewModel.specialDiscountDialogVisible.value = false
                                billViewModel.refreshBill(AppConfig.getRegionCode())
                            },
                        contentAlignment = Alignment.Center
                    ){
                    // 确认按钮文本
                    Text(
                        text = stringResource(R.string.common_confirm),
                        style = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor()),
                    )}

                }
            }

        }

    }
}

// 空态提示
@Composable
private fun EmptyView() {
    // Centres a 160 × 124dp image with a hint 12dp below it, filling whatever space the parent Box
    // gives.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_empty_normal),
            contentDescription = null,
            modifier = Modifier
                .width(160.dp)
                .height(124.dp)
        )
        Text(
            text = stringResource(R.string.bill_no_dish_discount_available),
            modifier = Modifier.padding(top = 12.dp),
            style = AppTypography.hintStyle().copy(color = AppColors2.hintTextColor())
        )
    }
}

// 特殊折扣项组件
// 参数说明：
// - modifier: 布局修饰符（位置 / 尺寸）
// - itemName: 折扣项名称（如 "优惠"）
// - subText: 副本文本（优惠内容, 如 "20%")
// - topPadding: 文本间距
// - badge: 徽章文字（如 "新"；为空则不显示）
// - painter: 图标Painter（未使用）
// - height: 组件高度
// - index: 索引标识（用于点击回调）
// - isApplied: 是否可用（与账单状态共同决定能否点击）
// - inactiveColor: 不可用时的背景色
// - defaultTextColor: 不可用时的文字颜色
// - showIndicator: 选中时是否显示右上角图片
// - isSelected: 是否选中
// - onClick: 点击回调函数（参数为 index）
@Composable
fun SpecialDiscountItem(
    modifier: Modifier,
    itemName: String, subText: String = "",
    topPadding: Dp = 8.dp,
    badge: String = "",
    painter: Painter? = null,
    height: Dp = 0.dp,
    index: Int = -1,
    isApplied: Boolean = true,
    inactiveColor: Color = AppColors2.disabledBackgroundColor(),
    defaultTextColor: Color = AppColors2.disabledTextColor(),
    showIndicator: Boolean = true,
    isSelected: Boolean = false,
    onClick: ((Int) -> Unit)
) {
    // This resolves to the same BillViewModel the dialog uses. The card needs it to work out
    // availability on its own.
    val billViewModel = viewModel<BillViewModel>()
    // The effective availability comes from the view model extension, given the card name and the
    // caller's isApplied. From here on this value, not isApplied, controls the background, text
    // colours, badge colour and whether a tap reaches onClick.
    val updateIsApplied = billViewModel.updateBalanceAvailability(
        itemName,
        isApplied
    )

    // height is applied before fillMaxSize, so the fixed height wins and fillMaxSize only widens
    // the row. Callers must therefore pass a height, because the 0.dp default gives a zero-high
    // card. Background: available and selected is white, available and not selected is the
    // secondary surface, and unavailable is inactiveColor even when selected. The accent border
    // follows isSelected alone.
    Row(
        modifier = modifier
            .height(height)
            .fillMaxSize()
            .clip(AppShapes.cornerShape())
            .background(if (updateIsApplied) if (isSelected) Color.White else AppColors.secondarySurfaceColor() else inactiveColor)
            .border(1.dp, color = if (isSelected) AppColors2.accentColor() else AppColors.secondarySurfaceColor(), shape = AppShapes.cornerShape())
            .clickableNoIndication(onClick = remember(updateIsApplied, onClick, index) {
                {
                    // Taps on an unavailable card are dropped. The remember keys rebuild this
                    // wrapper whenever availability, the callback or the index changes, so a stale
                    // gate is never kept.
                    if (updateIsApplied) {
                        // The index is passed through unchanged. With the default of -1, the
                        // callback receives -1.
                        onClick.invoke(index)
                    }
                }
            }),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 【外层容器】用于定位右上角的图片
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopEnd // 👈 关键：右上角定位
        ) {
            // Three stacked full-size Boxes share one area with different anchors. The outer Box
            // puts the selection image at the top end, this one puts the badge at the top start,
            // and the next one centres the text.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The title keeps at most two lines and is cut with an ellipsis. Its colour is
                // accent when selected, primary when available, and defaultTextColor otherwise.
                // For example, a selected card that is unavailable gets the inactive background,
                // an accent border and an accent title, but ignores taps.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // 【文字主体列】居中排列
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .padding(horizontal = 12.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // 主标题
                        Text(
                            text = itemName,
                            color = if (isSelected) AppColors2.accentColor() else if (updateIsApplied) AppColors2.primaryTextColor() else defaultTextColor,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = AppTypography.itemTitleStyle()
                        )
                        // 副标题
                        if (subText.isNotBlank()) {
                            // Shown only when subText has non-blank content. Its colour is accent
                            // if the card is selected or available, and defaultTextColor only when
                            // it is neither.
                            Text(
                                text = subText,
                                modifier = Modifier.padding(top = topPadding),
                                color =  if (isSelected || updateIsApplied) AppColors2.accentColor() else defaultTextColor,
                                style = AppTypography.bodyStyle()
                            )
                        }

                    }
                }
                // The check uses isNotEmpty, so a badge made only of spaces still draws. Its
                // background uses the inactive badge colour only when the card is both unavailable
                // and not selected, and the accent colour otherwise.
                if (badge.isNotEmpty()) {

                    // The badge rounds only its top-start and bottom-end corners by 4dp, so it
                    // fits into the card's top-left corner.
                    Box(
                        modifier = modifier
                            .background(
                                color = if (!updateIsApplied && !isSelected) AppColors2.inactiveBadgeColor() else AppColors2.accentColor(),
                                shape = RoundedCornerShape(topStart = 4.dp, bottomEnd = 4.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        // Badge text is always white, whatever the background colour.
                        Text(
                            text = badge,
                            style = AppTypography.badgeStyle().copy(color = Color.White)
                        )
                    }
                }
            }

            // 渲染选中后的浮层图片
            if (isSelected && showIndicator) {
                // The tick image appears only when the card is selected and the caller leaves
                // showIndicator on. Neither caller in this code sets it, so both use the default
                // of true.
                Image(
                    painter = painterResource(id = R.drawable.ic_common_text_selected),
                    contentDescription = null
                )
            }
        }
    }
}
