/*
 * Renders the values of one extra option group as a wrapping row of selectable items and keeps the
 * caller's selection state in step with taps. Selection lives in selectExtraOptionMap under
 * extraOption.id, as a list of (value index, count) pairs. The view reads that list to mark items
 * selected, changes it in place from the click and counter callbacks, then calls onSelectChanged.
 * The limits in choose_limit decide whether a tap replaces or toggles the selection, and they cap
 * the total count.
 */
package app.order.view2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import util.isTrue
import flowlayout.FlowLayout
import app.common.util.PriceFormatter
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.module_order.common.constant.ExtraOptionType
import com.fensaren.module_order.common.model.getSalePrice
import kotlin.math.min

/**
 * The caller must already have put a SnapshotStateList under extraOption.id, because every
 * mutation below goes through a safe call and silently does nothing when the key is missing.
 */
@Composable
fun OptionItemView(
    cartType: Int,
    extraOption: ExtraModel,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    onSelectChanged: (() -> Unit)? = null,
) {

    // 根据条件确定选项类型：
    // 1. 如果最大可选数量 > 1，则为多选类型
    // 2. 如果最小可选数量 = 0，则为单选不必选类型
    // 3. 其他情况为单选必选类型
    val type = if (extraOption.choose_limit.max_choose > 1) {
        // For example, max_choose 3 gives MultipleChoice whatever min_choose is, max 1 with min 0
        // gives SingleNotMustChoice, and max 1 with min 1 gives SingleAndMustChoice.
        ExtraOptionType.MultipleChoice
    } else if (extraOption.choose_limit.min_choose == 0){
        ExtraOptionType.SingleNotMustChoice
    } else {
        ExtraOptionType.SingleAndMustChoice
    }

    // 仅 needing 类型且开启单项多选时，允许同一选项选择多份
    val single = extraOption.enable_single_item_multi_selection.isTrue() && extraOption.type == "needing"

    // The index stored in each pair is the position in the full values list, with delisted entries
    // counted, so stored indices keep matching values positions even though delisted items are not
    // drawn.
    FlowLayout(
        modifier = Modifier.fillMaxWidth(),
        horizontalSpacing = 12.dp,
        verticalSpacing = 12.dp
    ) {
        // 遍历每个选项值，为每个选项创建选择器组件
        extraOption.values?.forEachIndexed { index, value ->
            // 如果库存状态为delisted，则不显示该选项
            if (value.stock_status != "delisted") {
                // 查找当前选项是否已被选中
                val selected = selectExtraOptionMap[extraOption.id]?.find { it.first == index }
                
                // The two calls differ only in the last flag, and the second result is shown after
                // the slash when the value has a dual price.
                val price = value.getSalePrice(cartType, extraOption, false)
                val substitutePrice = value.getSalePrice(cartType, extraOption, true)

                // 格式化价格显示（双价格时以 / 分隔）
                val displayPrice = if(price <= 0 && substitutePrice <= 0) {
                    ""
                } else if (value.hasDualPrice()) {
                    "${PriceFormatter.formatWithCurrency(price)} / ${PriceFormatter.formatWithCurrency(substitutePrice)}"
                } else {
                    PriceFormatter.formatWithCurrency(price)
                }

                // 渲染单个规格选项的视图
                NewMultiSelectItem(
                    selectType = type,
                    // 选项名称
                    name = value.name ?: "",
                    // 选项价格
                    subtitle = displayPrice,
                    // 是否已选中
                    isSelected = selected != null,
                    // 当前选中数量
                    count = selected?.second ?: 0,
                    // 是否缺货
                    isSoldOut = value.stock_status == "out_of_stock_today",
                    showCounter = single,

                    // 判断是否可以选择更多（未达到最大选择数量）
                    canSelect = {
                        val selectedCount = selectExtraOptionMap[extraOption.id]?.size ?: 0
                        selectedCount < extraOption.choose_limit.max_choose
                    },
                    
                    // 判断是否可以取消选择（已选数量大于最小选择数量或无最小选择限制）
                    canDeselect = {
                        if (extraOption.choose_limit.min_choose != 0) {
                            // This counts distinct selected entries, not summed counts, so with
                            // min_choose 1 and one entry holding count 3 the size is 1, which is
                            // not greater than 1, and deselecting is refused.
                            val selectedCount = selectExtraOptionMap[extraOption.id]?.size ?: 0
                            selectedCount > extraOption.choose_limit.min_choose
                        } else {
                            // With no minimum, any item may be deselected.
                            true
                        }
                    },

                    // 处理选项的选中和取消选中操作
                    onClick = { selected ->
                        when (type) {
                            // 单选必选类型：清空之前的选择，只保留当前选项
                            ExtraOptionType.SingleAndMustChoice -> {
                                // Clearing first means the list always holds exactly one pair with
                                // count 1 after the tap, even when the tapped item was already
                                // selected.
                                selectExtraOptionMap[extraOption.id]?.clear()
                                selectExtraOptionMap[extraOption.id]?.add(Pair(index, 1))
                            }

                            // 单选不必选和多选类型：根据条件决定是否清空之前的选择
                            ExtraOptionType.SingleNotMustChoice, ExtraOptionType.MultipleChoice-> {
                                // 只有最小可选数量为0且最大可选数量不超过1的情况下才清空之前的选择
                                if (extraOption.choose_limit.min_choose == 0 && extraOption.choose_limit.max_choose <= 1) {
                                    // Only SingleNotMustChoice reaches this clear, because
                                    // MultipleChoice always has max_choose above 1. The selected
                                    // argument still reflects the state before the tap, so tapping
                                    // a selected item clears it, and the later removal then finds
                                    // nothing.
                                    selectExtraOptionMap[extraOption.id]?.clear()
                                }
                                
                                // 如果当前选项未选中，则添加到选中列表
                                if (!selected) {
                                    // 计算当前已选中的总数量
                                    val selectedCount = selectExtraOptionMap[extraOption.id]?.sumOf { it.second } ?: 0
                                    // The budget uses summed counts, so with max_choose 3 and
                                    // entries of counts 2 and 1 the budget is 0 and the add is
                                    // skipped.
                                    val maxSelectableCount = extraOption.choose_limit.max_choose - selectedCount
                                    
                                    // 只有在未达到最大选择数量时才添加选项
                                    if (maxSelectableCount > 0) {
                                        selectExtraOptionMap[extraOption.id]?.add(Pair(index, 1))
                                    }
                                } else {
                                    // 如果当前选项已选中，则从选中列表中移除
                                    selectExtraOptionMap[extraOption.id]?.removeAll { it.first == index }
                                }
                            }
                        }

                        // 选项变化时调用回调函数
                        onSelectChanged?.invoke()
                    },
                    
                    // 处理数量变化
                    onIncreaseDecreaseClick = { increase ->
                        selected?.let {
                            // 更新指定规格的数量
                            var newCount = it.second
                            
                            // 移除当前选项
                            selectExtraOptionMap[extraOption.id]?.removeAll { it.first == index }
                            // This item's own entry is removed first so the budget covers only the
                            // other entries. With max_choose 5, other entries summing to 2 and
                            // this count at 3, the budget is 3, an increase makes newCount 4, and
                            // the value stored is min(3, 4) = 3.
                            val selectedCount = selectExtraOptionMap[extraOption.id]?.sumOf { it.second } ?: 0
                            val maxSelectableCount = extraOption.choose_limit.max_choose - selectedCount

                            if (maxSelectableCount > 0) {
                                newCount += if (increase) 1 else -1
                                // A decrease that reaches 0 is not re-added, so the item drops out
                                // of the selection.
                                if (newCount > 0) {
                                    // Clamping to the remaining budget keeps the summed count from
                                    // going above max_choose.
                                    selectExtraOptionMap[extraOption.id]?.add(Pair(index, min(maxSelectableCount, newCount)))
                                }

                                // 通知数量已更改
                                onSelectChanged?.invoke()
                            }
                        }
                    }
                )
            }
        }
    }
}
