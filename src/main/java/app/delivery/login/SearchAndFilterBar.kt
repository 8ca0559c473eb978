/*
 * Compose pieces for an order list header: a row of filter tabs with counts, and a rounded search
 * field. filterLabel turns a filter key into a localized label, and filterBar draws one tab per
 * key using that label. Each tab takes its count from orderQuantityList by position, and the
 * "to_accept" tab can show an extra badge. searchAndFilterBar wraps searchBar in a white 48dp row
 * and gives it a button width, which puts it in Search-button mode. searchBar keeps its focus flag
 * locally, while the caller owns the keyword MutableState; badgeWidth decides whether
 * onValueChange fires on each keystroke or only from the button.
 */
package app.delivery.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.common.util.StringResourceUtils
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_delivery.R as DR
import com.fensaren.module_common.R as CR

/**
 * Known keys map to string resources, and any other key comes back unchanged as its own label: for
 * example "cancelled" is shown as "cancelled".
 */
fun filterLabel(filter: String): String {
    return when (filter) {
        "to_accept" -> StringResourceUtils.getString2(DR.string.delivery_order_type_to_accept)
        "preparing" -> StringResourceUtils.getString2(DR.string.delivery_order_type_preparing)
        "all" -> StringResourceUtils.getString2(DR.string.common_all)
        "ready" -> StringResourceUtils.getString2(DR.string.delivery_order_type_ready)
        "out_of_delivery" -> StringResourceUtils.getString2(DR.string.delivery_order_type_out_of_delivery)
        "upcoming" -> StringResourceUtils.getString2(DR.string.delivery_order_type_up_coming)
        else -> filter
    }
}

/**
 * filterTabList: 过滤标签 列表
 * selectedFilter: 当前选中的过滤标签
 * orderQuantityList: 显示数量 变量列表
 */
@Composable
fun filterBar(
    filterTabList: List<String>,
    selectedFilter: String,
    orderQuantityList: List<Int>,
    showBadge: Boolean = false,
    filterItemClick: (filter: String) -> Unit,
) {
    // Tabs are emitted one after another with no Row or Column of their own, so the caller's
    // container decides how they line up; each tab asks for the full available width.
    filterTabList.forEachIndexed { index, filter ->
        val number = if (orderQuantityList.size > index) {
            // Counts are matched to tabs by index. With three tabs and counts [5, 2], the third
            // tab shows "(0)", and any extra counts are ignored.
            orderQuantityList[index]
        } else {
            0
        }
        // Selection is a plain string comparison, so every tab whose key equals selectedFilter is
        // drawn as selected.
        val isSelected = selectedFilter == filter
        // The whole 44dp box is the click target, including the 6dp bottom and end padding of the
        // inner chip. That padding leaves room for the TopEnd badge to overlap the chip's corner.
        Box(
            modifier = Modifier
                .height(44.dp)
                .fillMaxWidth()
                .clickableNoIndication { filterItemClick(filter) },
        ) {
            // 自定义的tab选择控件
            Box(
                modifier = Modifier
                    .padding(bottom = 6.dp)
                    .padding(end = 6.dp)
                    .clip(AppShapes.chip)
                    .background(
                        color = if (isSelected) Color.White else AppColors2.unselectedBackground,
                    )
                    .border(
                        width = 1.dp,
                        color = if (isSelected) AppColors2.primary else AppColors2.unselectedBackground,
                        shape = AppShapes.chip,
                    )
                    .fillMaxHeight()
                    .widthIn(min = 99.dp)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The label and count are centered together inside a chip that is at least 99dp
                // wide.
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text(
                        text = filterLabel(filter),
                        color = if (isSelected) AppColors2.primary else AppColors2.unselectedText,
                        style = AppTypography.tabLabel,
                    )
                    // The count is always shown in parentheses, even when it is zero, and it uses
                    // the same selected or unselected color as the label.
                    Text(
                        text = "($number)",
                        color = if (isSelected) AppColors2.primary else AppColors2.unselectedText,
                        style = AppTypography.tabLabel,
                    )
                }
            }

            // The badge needs all three conditions: showBadge is on, this tab's key is
            // "to_accept", and its count is above zero. It repeats the same number that the chip
            // already shows in parentheses.
            if (showBadge && filterTabList[index] == "to_accept" && number > 0) {
                // “To Accept” 标签页右上角显示数字
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(
                            color = AppColors2.badge,
                        )
                        .align(Alignment.TopEnd),
                    contentAlignment = Alignment.Center,
                ) {
                    // The badge number is white text centered in a 16dp circle pinned to the tab's
                    // top-end corner.
                    Text(
                        text = "$number",
                        style = AppTypography.badge.copy(color = Color.White),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * Passes badgeWidth = 80dp, so searchBar runs in button mode. In that mode onSearchKeywordChange
 * is called only from the Search button with non-empty text, or with "" when the clear icon is
 * tapped. The other searchBar defaults apply: it expands when focused and is 179dp wide otherwise.
 */
@Composable
fun searchAndFilterBar(
    modifier: Modifier = Modifier,
    searchKeyword: MutableState<String>,
    onSearchKeywordChange: (keyword: String) -> Unit,
) {
    // A white 48dp-high row that holds only the search bar, aligned to the start.
    Row(
        modifier = modifier
            .height(48.dp)
            .background(color = Color.White),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // search
        searchBar(
            badgeWidth = 80.dp,
            searchKeyword = searchKeyword,
            onValueChange = onSearchKeywordChange,
        )
    }
}


/**
 * A pill-shaped search field. Its width, background and border follow its own focus state, and an
 * optional Search button appears while it is focused. If badgeWidth is null, each edit is reported
 * at once; otherwise edits only update searchKeyword until the button is pressed.
 */
@Composable
fun searchBar(
    placeholder: String = stringResource(DR.string.common_search),
    modifier: Modifier = Modifier.fillMaxWidth(),
    contentModifier: Modifier? = null,
    expandable: Boolean = true,
    // 是否需要右侧的Search按钮
    badgeWidth: Dp? = null,
    badgeHeight: Dp = 24.dp,
    width: Dp = 179.dp,
    height: Dp = 32.dp,
    // 文字关键词
    searchKeyword: MutableState<String>,
    // 如果有Search按钮，按文字关键词过滤数据；如果没有按钮就是文字关键词输入发生变化时，就对数据进行过滤
    onValueChange: (keyword: String) -> Unit,
    // 焦点发生改变
    onFocusChanged: ((Boolean) -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {

    // May be null when no software keyboard controller is available, hence the safe calls below.
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Focus is remembered per composition, so it starts as false again if the bar leaves and
    // re-enters composition.
    val isFocused = remember { mutableStateOf(false) }

    // 是否可以展开; 是否聚焦; 修饰符;
    Row(
        modifier = (if (expandable) {
            // The caller's modifier is used only while expandable and focused. It gets
            // fillMaxWidth added, so a focused bar stretches across its parent.
            if (isFocused.value) {
                modifier.fillMaxWidth()
            } else {
                // While unfocused, a fresh Modifier sized to width is used and the caller's
                // modifier is not applied.
                Modifier.width(width)
            }
        } else {
            Modifier.width(width)
        })
            .height(height)
            .clip(RoundedCornerShape(height))
            .background(
                color = if (isFocused.value) Color.White else AppColors2.unfocusedBackground,
            )
            .border(
                width = 1.dp,
                color = if (isFocused.value) AppColors2.primary else AppColors2.unfocusedBorder,
                shape = RoundedCornerShape(height),
            )
            .padding(
                horizontal = if (badgeWidth == null) 16.dp else 4.dp,
                vertical = 0.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {

        // Search图标
        Image(
            painter = painterResource(CR.drawable.ic_search),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )

        // 内容输入框
        BasicTextField(
            value = searchKeyword.value,
            onValueChange = { input ->
                searchKeyword.value = input
                if (badgeWidth == null) {
                    // With no Search button, every keystroke is forwarded. With a button, only
                    // searchKeyword changes here.
                    onValueChange(input)
                }
            },
            modifier = (contentModifier ?: Modifier)
                .weight(1f)
                .onFocusChanged {
                    // This flag drives the width, colors and Search button visibility. Because the
                    // Done action clears focus, pressing Done collapses the bar back to its fixed
                    // width.
                    isFocused.value = it.isFocused
                    // The optional listener gets the same focus value just stored.
                    onFocusChanged?.invoke(isFocused.value)
                },
            readOnly = false,
            textStyle = AppTypography.body.copy(
                color = AppColors2.textPrimary
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    keyboard?.hide()
                    focusManager.clearFocus()
                }
            ),
            singleLine = true,
            maxLines = 1,
            cursorBrush = SolidColor(AppColors2.primary),
            decorationBox = {
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    // 未填写时显示placeholder
                    if (searchKeyword.value.isEmpty()) {
                        // The placeholder shows only while the keyword is empty. It is drawn first
                        // so the inner field, drawn after it, sits on top.
                        Text(
                            text = placeholder,
                            style = AppTypography.body.copy(
                                color = AppColors2.placeholder
                            ),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    // The inner text field must be invoked here, or no editable text or cursor is
                    // drawn.
                    it()
                }
            }
        )

        // 关闭按钮
        if (searchKeyword.value.isNotEmpty()) {
            // The clear icon depends only on non-empty text, not on focus, so it also shows on a
            // collapsed bar that still holds a keyword.
            Image(
                painter = painterResource(CR.drawable.ic_bill_list_close),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(16.dp)
                    .clickableNoIndication {
                        searchKeyword.value = ""
                        // Clearing notifies the caller with "" in both modes. In button mode this
                        // resets the results without a button press.
                        onValueChange("")
                    },
            )
        }

        // 右侧的插槽
        trailing?.invoke()

        // The button needs both focus and a badgeWidth. It is badgeWidth by badgeHeight in size,
        // with corners rounded by badgeHeight.
        if (isFocused.value && badgeWidth != null) {
            // Search按钮
            Box(
                modifier = Modifier
                    .size(width = badgeWidth, height = badgeHeight)
                    .clip(RoundedCornerShape(badgeHeight))
                    .background(
                        color = AppColors2.primary,
                    )
                    .padding(
                        start = 12.dp,
                        end = 12.dp,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Only the Text is clickable, so a tap on the box's 12dp side padding does
                // nothing.
                Text(
                    text = stringResource(CR.string.common_search),
                    style = AppTypography.body.copy(color = Color.White),
                    modifier = Modifier
                        .clickableNoIndication {
                            // With an empty keyword a tap does nothing: the keyboard stays up and
                            // focus stays.
                            if (searchKeyword.value.isNotEmpty()) {
                                onValueChange(searchKeyword.value)
                                keyboard?.hide()
                                // Clearing focus sets isFocused to false, which hides this button
                                // and shrinks the bar back to width.
                                focusManager.clearFocus()
                            }
                        },
                )
            }
        }
    }

}
