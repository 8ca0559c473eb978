/*
 * Draws one selectable option tile for an order and turns taps into callbacks. The tile's tap
 * handler checks sold-out state first, then applies the rule for selectType, consulting canSelect
 * and canDeselect. Whenever it calls onClick, it passes the current isSelected value. When
 * showCounter is set and the item is selected, a minus/count/plus row appears: plus reports
 * through onIncreaseDecreaseClick, while minus at a count of one calls onClick(true) instead. Text
 * colors follow isSelected first, then isSoldOut.
 */
package app.order.view2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.util.ToastUtil
import app.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.common.constant.ExtraOptionType
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * canSelect and canDeselect are evaluated only at tap time, so they can read limits that change
 * between recompositions. With their defaults, every MultipleChoice tap passes isSelected straight
 * through.
 */
@Composable
fun NewMultiSelectItem(
    name: String,
    subtitle: String = "",
    isSelected: Boolean,
    count: Int = 0,
    selectType: ExtraOptionType,
    isSoldOut: Boolean,
    showCounter: Boolean = false,
    canSelect: () -> Boolean = { true },
    canDeselect: () -> Boolean = { true },
    onClick: (Boolean) -> Unit,
    onIncreaseDecreaseClick: (Boolean) -> Unit
) {
    // The height depends only on showCounter, so a counter tile is 120 dp whether or not it is
    // selected and does not resize when the counter row appears.
    Box(
        modifier = Modifier
            .width(168.dp)
            .height(if (showCounter) 120.dp else 80.dp)
            .clip(AppShapes.itemShape())
            .background(if (isSelected) AppColors.SelectedBackground else AppColors.NormalBackground)
            .padding(12.dp)
            .clickableNoIndication {
                // A sold-out tile never calls a callback, even when it is already selected. It
                // only shows the toast.
                if (!isSoldOut) {
                    // A selected must-choice tile ignores taps. An unselected one fires only when
                    // canDeselect() returns false, so with the default lambda nothing happens. Any
                    // other ExtraOptionType value falls through every branch and calls nothing.
                    if (selectType == ExtraOptionType.SingleAndMustChoice) {
                        // 必選時，僅於不可取消選中且未選中時觸發
                        if (!canDeselect() && !isSelected) {
                            onClick(false)
                        }
                    } else if (selectType == ExtraOptionType.SingleNotMustChoice) {
                        // 不必選時，未選中狀態可點擊，且已選中狀態可取消選中
                        onClick(isSelected)
                    } else if (selectType == ExtraOptionType.MultipleChoice) {
                        // 多選時，未選中狀態不超過上限才可點擊，且已選中狀態不低於下限才可取消選中
                        if (canSelect()) {
                            // When both checks pass, the tap passes isSelected through. When only
                            // canSelect passes, only an unselected tile reacts, with false.
                            if (canDeselect()) {
                                onClick(isSelected)
                            } else if (!isSelected) {
                                onClick(false)
                            }
                        } else if (isSelected) {
                            // When canSelect fails, only a selected tile reacts, with true. An
                            // unselected tile at this point, including when both checks fail, does
                            // nothing.
                            onClick(true)
                        }
                    }
                } else {
                    ToastUtil.showPlainRes(R.string.order_cancel_sold_out)
                }
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Selected color wins over sold-out color, so a selected sold-out item is drawn as
            // selected.
            val nameStyle =
                if (isSelected) AppTypography.itemName.copy(color = AppColors.SelectedText)
                else if (isSoldOut) AppTypography.itemName.copy(color = AppColors.SoldOutText)
                else AppTypography.itemName.copy(color = AppColors.NormalText)
            // Limiting the name to one line while the counter row shows keeps name, subtitle and
            // the 32 dp row inside the tile.
            Text(
                text = name,
                style = nameStyle,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (showCounter && isSelected) 1 else 2
            )
            // An empty subtitle adds no Text, so the 8 dp spacing applies only between the rows
            // that are present.
            if (subtitle.isNotEmpty()) {
                val subtitleStyle =
                    if (isSelected) AppTypography.itemSubtitle.copy(color = AppColors.SelectedText)
                    else if (isSoldOut) AppTypography.itemSubtitle.copy(color = AppColors.SoldOutText)
                    else AppTypography.itemSubtitle.copy(color = AppColors.NormalText)
                Text(
                    text = subtitle,
                    style = subtitleStyle,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            if (showCounter && isSelected) {
                // At a count of 99 or more, plus does nothing. This check is the only upper limit
                // in this function.
                val canIncrease = count < 99
                // The minimum width is 112 dp, which is 32 + 48 + 32, exactly the two icons plus
                // the count box.
                Row(
                    modifier = Modifier
                        .widthIn(min = 112.dp)
                        .height(32.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_common_decrease_white),
                        contentDescription = null,
                        modifier = Modifier
                            .size(32.dp)
                            .clickableNoIndication {
                                // For example, with count 1 (or 0 or less) the tap calls
                                // onClick(true). With count 3 it calls
                                // onIncreaseDecreaseClick(false).
                                if (count <= 1) {
                                    // 減量到 0，取消選取
                                    onClick(true)
                                } else {
                                    onIncreaseDecreaseClick(false)
                                }
                            }
                    )
                    // The fixed 48 dp box keeps both icons in place when the number changes width,
                    // for example from 9 to 10.
                    Box(modifier = Modifier.width(48.dp), contentAlignment = Alignment.Center) {
                        Text(text = count.toString(), style = AppTypography.counter, color = AppColors.SelectedText)
                    }
                    Image(
                        painter = painterResource(R.drawable.ic_common_increase_white),
                        contentDescription = null,
                        modifier = Modifier
                            .size(32.dp)
                            .clickableNoIndication {
                                if (canIncrease) onIncreaseDecreaseClick(true)
                            }
                    )
                }
            }
        }
    }
}
