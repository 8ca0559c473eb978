/*
 * Shows a dialog where extra options and extra needings are picked for one shop cart entry, each
 * kind on its own pager page under a two-tab header. The picks go into two working maps built when
 * the dialog opens from the view model's values and the entry's saved picks. They are written back
 * to the entry only when Confirm is pressed, and closing the dialog drops them. On each page, a
 * left column of group names and a right list of value rows stay in step through the view model's
 * extraTabIndex, currentOptionId and currentNeedingId: tapping a name scrolls the list, and
 * scrolling the list moves the highlight. The right list lays out exactly two rows per group, and
 * the index helpers at the end of the file depend on that layout.
 */
package com.fensaren.module_order.common.view

import android.annotation.SuppressLint
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import app.ext.clickableNoIndication
import kotlinx.coroutines.launch
import app.order.view2.OptionItemView
import theme.card
import theme.divider
import theme.primary
import theme.textHint
import theme.textPrimary
import theme.textSecondary
import theme.textUnselected
import theme.typeBody
import theme.typeCaption
import theme.typeLabel
import theme.typeTab
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import ui.common.CommonLoadingView
import ui.common.CommonVerticalDivider
import ui.common.EmptyStateView
import ui.TabTextIndicator

/**
 * 选择扩展属性弹窗
 */
@SuppressLint("MutableCollectionMutableState")
@OptIn(ExperimentalPagerApi::class)
@Composable
fun SelectExtraOptionsDialog(
    viewModel: OrderBaseViewModel,
    shopCartModel: ShopCartModel,
) {
    // The dialog and all state remembered below live only while addCustomerEnabled is true;
    // setting it false leaves composition and drops that state, so the next opening rebuilds the
    // working maps from the cart entry.
    if (viewModel.addCustomerEnabled.value) {
        // The pager starts on page 0, but the first LaunchedEffect below then scrolls it to
        // extraTabIndex, so a tab index kept in the view model wins on opening.
        val pagerState = rememberPagerState(initialPage = 0)
        // remember has no keys, so buildSelectExtraMap runs once per opening; later changes to
        // extraOptionValues or the entry's saved map are not picked up until the dialog is
        // reopened.
        val selectExtraOptionMap by remember {
            mutableStateOf(
                viewModel.buildSelectExtraMap(
                    viewModel.extraOptionValues,
                    shopCartModel.selectExtraOptionMap
                )
            )
        }
        // A separate working map for the needing page, so each page edits its own picks and the
        // two are stored back to the entry independently.
        val selectExtraNeedingMap by remember {
            mutableStateOf(
                viewModel.buildSelectExtraMap(
                    viewModel.extraNeedingValues,
                    shopCartModel.selectExtraNeedingMap
                )
            )
        }
        // Tab clicks write extraTabIndex, and this moves the pager to match. The effect
        // below writes the page back after a swipe. Since keys restart only on a change, the round
        // trip stops once both hold the same index.
        LaunchedEffect(key1 = viewModel.extraTabIndex.value) {
            pagerState.scrollToPage(viewModel.extraTabIndex.value)
        }
        // Keeps extraTabIndex in step with swipes, so the tab row highlights the page that
        // is showing.
        LaunchedEffect(key1 = pagerState.currentPage) {
            viewModel.extraTabIndex.value = pagerState.currentPage
        }
        // Dismissing only clears addCustomerEnabled, so any picks made since opening are never
        // copied into shopCartModel.
        CommonCloseableDialog(
            modifier = Modifier
                .width(752.dp)
                .heightIn(min = 500.dp, max = 640.dp),
            showDialog = true,
            onDismissRequest = { viewModel.addCustomerEnabled.value = false },
            showCloseIcon = true
        ) {
            // While loading, the spinner replaces the whole content, including the tab header and
            // the Confirm footer.
            if (viewModel.loadState.value == LoadState.Loading) {
                CommonLoadingView()
            } else {
                // The empty view appears only when both group lists are empty; if only one is
                // empty, the tabs and both pager pages are still shown.
                if (
                    viewModel.extraNeedingList.isEmpty()
                    && viewModel.extraOptionList.isEmpty()
                ) {
                    EmptyStateView(
                        iconRes = R.drawable.ic_empty_normal,
                        text = stringResource(R.string.common_no_data_yet),
                    )
                } else {
                    // Tabs sit in topBar and the summary with Confirm in bottomBar, so the pager
                    // gets the remaining height through paddingValues.
                    Scaffold(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(card()),
                        topBar = {
                            SelectExtraOptionsTabsView(viewModel)
                        },
                        bottomBar = {
                            SelectExtraOptionsBottomView(
                                viewModel.getAttrText(
                                    shopCartModel,
                                    selectExtraOptionMap,
                                    selectExtraNeedingMap
                                )
                            ) {
                                // Confirm is the only path that stores the working maps on the
                                // entry: it assigns these map objects as they are, then closes the
                                // dialog.
                                shopCartModel.selectExtraOptionMap = selectExtraOptionMap
                                shopCartModel.selectExtraNeedingMap = selectExtraNeedingMap
                                viewModel.addCustomerEnabled.value = false
                            }
                        },
                        content = { paddingValues ->
                            HorizontalPager(
                                count = 2,
                                modifier = Modifier.padding(paddingValues),
                                state = pagerState,
                            ) { currentPage ->
                                val optionDish = remember {
                                    // Remembered per page, so each page keeps its own tapped group
                                    // id; it only affects the highlight while the view model's
                                    // current id for the open tab is empty.
                                    mutableStateOf("")
                                }
                                // Page 0 is the options page and page 1 is the needings page,
                                // matching the tab order in SelectExtraOptionsTabsView and the
                                // extraTabIndex checks in the helpers below.
                                if (currentPage == 0) {
                                    SelectExtraView(
                                        viewModel,
                                        currentPage,
                                        viewModel.extraOptionList,
                                        optionDish,
                                        viewModel.extraOptionValues,
                                        selectExtraOptionMap
                                    )
                                } else {
                                    SelectExtraView(
                                        viewModel,
                                        currentPage,
                                        viewModel.extraNeedingList,
                                        optionDish,
                                        viewModel.extraNeedingValues,
                                        selectExtraNeedingMap
                                    )
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Left column of group names, 140dp wide; a null list yields an empty column. Each row receives
 * the pick map and optionDish so it can show its chosen count and highlight.
 */
@Composable
private fun SelectExtraOptionNameList(
    viewModel: OrderBaseViewModel,
    list: List<ExtraModel>?,
    optionDish: String,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    onSelect: (text: String) -> Unit,
) {
    LazyColumn(
        Modifier
            .width(140.dp)
            .fillMaxHeight()
            .background(Color.White)
    ) {
        list?.let {
            items(it) { item ->
                SelectExtraOptionItemContent(
                    item,
                    viewModel,
                    selectExtraOptionMap,
                    optionDish,
                    onSelect
                )
            }
        }
    }
}

/**
 * One group's values. The page index arrives as index and is passed on to OptionItemView together
 * with the group and the pick map, followed by a 12dp gap.
 */
@Composable
fun SelectExtraOptionValueItemView(
    index: Int,
    model: ExtraModel,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ){
        OptionItemView(index,model,selectExtraOptionMap)
        Spacer(modifier = Modifier.size(12.dp))
    }
}

/**
 * Right-hand value list for one page. It is a RowScope extension so it can take weight(1f) and
 * fill the width left beside the name column.
 */
@Composable
private fun RowScope.SelectExtraOptionValueList(
    listState: LazyListState,
    currentPage: Int,
    list: List<ExtraModel>?,
    requestList: Map<String, List<ExtraNeedingValue>>?,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
) {
    // The empty view shows when requestList is null or has no entries at all, even if list itself
    // holds groups.
    requestList?.values?.toList().let {
        if (it.isNullOrEmpty()) {
            EmptyStateView(
                iconRes = R.drawable.ic_empty_normal,
                text = stringResource(R.string.common_no_data_yet),
            )
        } else {
            LazyColumn(
                state = listState, modifier = Modifier
                    .weight(1f),
                contentPadding = PaddingValues(
                    horizontal = 24.dp,
                    vertical = 16.dp
                ),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Groups whose entry in requestList is missing or empty add no rows. With groups
                // A, B and C where B has no values, A takes rows 0 and 1 and C takes rows 2 and 3.
                list?.forEach {
                    val requestItem = requestList?.get(it.id)
                    if (!requestItem.isNullOrEmpty()) {
                        // Each shown group adds exactly two items, name first and then values;
                        // keepsLaterGroup, updateIndex and label convert between rows and groups
                        // by dividing or multiplying by 2 on this layout.
                        this.item {
                            SelectExtraOptionValueNameView(it)
                        }
                        this.item {
                            SelectExtraOptionValueItemView(currentPage, it, selectExtraOptionMap)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Header for a group: its name in body style, followed in the same text by caption-styled hints
 * derived from choose_limit.
 */
@Composable
fun SelectExtraOptionValueNameView(
    extraOption: ExtraModel
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = textPrimary(),
                        fontSize = typeBody().fontSize,
                        fontWeight = typeBody().fontWeight
                    )
                ) {
                    append(extraOption.name)
                }
                // The multiple-choice hint is added only when more than one value may be chosen;
                // with a max_choose of 1 or less, nothing is appended.
                if (extraOption.choose_limit.max_choose > 1) {
                    withStyle(
                        SpanStyle(
                            color = textSecondary(),
                            fontSize = typeCaption().fontSize,
                            fontWeight = typeCaption().fontWeight
                        )
                    ) {
                        append(
                            "   ${stringResource(R.string.multiple_choice_max, extraOption.choose_limit.max_choose)}"
                        )
                    }
                }
                // This check is independent of the one above, so a group may show both hints, only
                // one, or none.
                if (extraOption.choose_limit.min_choose > 0) {
                    withStyle(
                        SpanStyle(
                            color = textSecondary(),
                            fontSize = typeCaption().fontSize,
                            fontWeight = typeCaption().fontWeight
                        )
                    ) {
                        // Each hint is separated from the text before it by three spaces within
                        // the same Text, so with maxLines 2 a long name can push the hints into
                        // the ellipsis.
                        append("   ${stringResource(R.string.choose_at_least_one_option_tips)}")
                    }
                }
            },
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * Footer with the selected-attribute summary on the left and Confirm on the right; next is called
 * only from the button.
 */
@Composable
private fun SelectExtraOptionsBottomView(
    selectExtraText: String,
    next: () -> Unit
) {
    Column {
        CommonDivider(
            color = divider(),
        )
        Row(
            modifier = Modifier
                .height(88.dp)
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(60.dp)
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = stringResource(R.string.dish_attr_selected),
                    style = typeCaption().copy(color = textHint()),
                )
                // The summary is cut to a single line with an ellipsis, so long selections are
                // never wrapped.
                Text(
                    text = selectExtraText,
                    style = typeLabel().copy(color = textPrimary()),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            ActionButton(
                modifier = Modifier
                    .width(140.dp)
                    .height(40.dp),
                text = stringResource(R.string.common_confirm),
                onClick = { next() }
            )
        }
    }
}

/**
 * Two-tab header whose selection is both read from and written to extraTabIndex.
 */
@Composable
private fun SelectExtraOptionsTabsView(
    viewModel: OrderBaseViewModel,
) {
    val tabData = listOf(
        stringResource(com.fensaren.module_order.R.string.common_extra_options_text),
        stringResource(com.fensaren.module_order.R.string.common_extra_needing_text)
    )
    // Used directly to index tabPositions and tabData, so extraTabIndex must stay 0 or 1; any
    // other value throws when the indicator is drawn.
    val currentIndex = viewModel.extraTabIndex.value
    Column {
        Row(
            modifier = Modifier
                .padding(end = 70.dp)
                .height(72.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            TabRow(
                modifier = Modifier.width(350.dp),
                backgroundColor = Color.White,
                selectedTabIndex = currentIndex,
                indicator = { tabPositions ->
                    TabTextIndicator(
                        color = primary(),
                        state = tabPositions[currentIndex],
                        text = tabData[currentIndex],
                        fontSize = 16.sp
                    )
                },
                divider = {}
            ) {
                // A click only writes extraTabIndex; the pager follows through the LaunchedEffect
                // in SelectExtraOptionsDialog, not from here.
                tabData.forEachIndexed { index, text ->
                    val selected = index == currentIndex
                    // When the selection changes, the label color fades between primary and
                    // unselected over 250 ms.
                    val textColor by animateColorAsState(
                        targetValue = if (selected) primary() else textUnselected(),
                        animationSpec = tween(250, easing = FastOutSlowInEasing)
                    )
                    Text(
                        text = text,
                        modifier = Modifier
                            .clickableNoIndication(onClick = {
                                viewModel.extraTabIndex.value = index
                            })
                            .widthIn(min = 148.dp)
                            .padding(horizontal = 20.dp, vertical = 16.dp),
                        style = typeTab().copy(color = textColor),
                        textAlign = TextAlign.Center
                    )
                }
            }
            // Takes the leftover width so the fixed 350dp tab row stays at the start of the
            // header.
            Spacer(modifier = Modifier.weight(1f))
        }
        CommonDivider(color = divider())
    }
}

/**
 * One pager page: the name column, a divider and the value list, wired so that taps scroll the
 * list and scrolling moves the highlight.
 */
@Composable
private fun SelectExtraView(
    viewModel: OrderBaseViewModel,
    index: Int,
    list: List<ExtraModel>?,
    optionDish: MutableState<String>,
    requestList: Map<String, List<ExtraNeedingValue>>?,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val scope = rememberCoroutineScope()
        // Each page gets its own list state, which is also the key of the effect below, so one
        // collector runs per page composition.
        val listState = rememberLazyListState()
        LaunchedEffect(listState) {
            // snapshotFlow emits only when the first visible row index actually changes, not on
            // every scroll pixel.
            snapshotFlow { listState.firstVisibleItemIndex }.collect {
                // Example: three shown groups fill rows 0 to 5. Tapping the third scrolls toward
                // row 4, but if the last rows fit on screen the list stops at its end with row 2
                // on top. updateIndex would then pick group 1 (2 / 2), so keepsLaterGroup returns
                // true (current group 2 > 1) and the tapped highlight stays.
                if (!keepsLaterGroup(it, listState, viewModel)) {
                    updateIndex(it, viewModel)
                }
            }
        }
        // label suspends through the scroll animation, so the tap handler launches it in this
        // page's remembered scope instead of running it inline.
        SelectExtraOptionNameList(
            viewModel,
            list,
            optionDish.value,
            selectExtraOptionMap
        ) { text ->
            scope.launch {
                label(listState, viewModel, text, optionDish)
            }
        }
        CommonVerticalDivider(Modifier.fillMaxHeight(), divider())
        SelectExtraOptionValueList(
            listState,
            index,
            list,
            requestList,
            selectExtraOptionMap
        )
    }
}

/**
 * One group name in the left column: highlighted while it is the current group of the open tab,
 * with the number of values chosen in it; a tap hands the group id to onSelect.
 */
@Composable
private fun SelectExtraOptionItemContent(
    item: ExtraModel,
    viewModel: OrderBaseViewModel,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    optionDish: String,
    onSelect: (text: String) -> Unit,
) {
    // Reads the current id of whichever tab is selected, not of the page this row belongs to.
    val currentId = if (viewModel.extraTabIndex.value == 0) {
        viewModel.currentOptionId.value
    } else {
        viewModel.currentNeedingId.value
    }
    // optionDish serves only as a fallback while the current id is empty; once an id is set, only
    // the group with that id is highlighted.
    val selected = item.id == currentId || (currentId.isEmpty() && item.id == optionDish)
    // Number of entries stored for this group in the working map; it is zero when the group has no
    // entry, and then no count is drawn.
    val chosenCount = selectExtraOptionMap[item.id]?.size ?: 0
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .background(if (selected) Color.White else textUnselected().copy(alpha = 0.08f))
            .clickableNoIndication(onClick = { onSelect(item.id) })
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null name is shown as empty text, but the row stays tappable.
        Text(
            text = item.name ?: "",
            modifier = Modifier.weight(1f),
            style = typeLabel().copy(color = if (selected) primary() else textPrimary()),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        if (chosenCount > 0) {
            Text(
                text = chosenCount.toString(),
                style = typeCaption().copy(color = primary()),
            )
        }
    }
}

/**
 * The groups the value list of the open tab shows, in order: those with values. The list gives
 * each of them two rows (name, values), so group k starts at row 2k.
 */
private fun shownExtraGroups(viewModel: OrderBaseViewModel): List<ExtraModel> {
    // Tab 0 pairs extraOptionList with extraOptionValues; any other index pairs the needing list
    // with its values.
    val isOption = viewModel.extraTabIndex.value == 0
    val list = if (isOption) viewModel.extraOptionList else viewModel.extraNeedingList
    val values = if (isOption) viewModel.extraOptionValues else viewModel.extraNeedingValues
    // This is the same non-empty test SelectExtraOptionValueList applies when adding rows, so
    // position k here corresponds to rows 2k and 2k+1 there.
    return list.filter { !values[it.id].isNullOrEmpty() }
}

/** True when the value list sits at its end and the current group lies below row [index]'s group. */
private fun keepsLaterGroup(index: Int, listState: LazyListState, viewModel: OrderBaseViewModel): Boolean {
    val info = listState.layoutInfo
    // With no visible rows there is no end to sit at, so the scrolled row always decides.
    val last = info.visibleItemsInfo.lastOrNull() ?: return false
    // The list counts as at its end when the last visible row is the final item and its bottom
    // edge lies inside the viewport.
    val atEnd = last.index == info.totalItemsCount - 1 && last.offset + last.size <= info.viewportEndOffset
    val currentId = if (viewModel.extraTabIndex.value == 0) viewModel.currentOptionId.value else viewModel.currentNeedingId.value
    // indexOfFirst gives -1 when the current id is not a shown group, and -1 never exceeds index /
    // 2, so the result is then false.
    return atEnd && shownExtraGroups(viewModel).indexOfFirst { it.id == currentId } > index / 2
}

/** The value list scrolled to row [index]: the group that row belongs to becomes the current one. */
private fun updateIndex(index: Int, viewModel: OrderBaseViewModel) {
    // index / 2 maps both rows of a group to that group; a row beyond the last shown group leaves
    // the current id unchanged.
    val group = shownExtraGroups(viewModel).getOrNull(index / 2) ?: return
    if (viewModel.extraTabIndex.value == 0) {
        viewModel.currentOptionId.value = group.id
    } else {
        viewModel.currentNeedingId.value = group.id
    }
}

/** A group name was tapped: it becomes the highlighted one and the value list scrolls to it. */
private suspend fun label(
    listState: LazyListState,
    viewModel: OrderBaseViewModel,
    text: String,
    optionDish: MutableState<String>,
) {
    // Set even when the tapped group has no rows, so it stays the highlight fallback.
    optionDish.value = text
    if (viewModel.extraTabIndex.value == 0) {
        viewModel.currentOptionId.value = text
    } else {
        viewModel.currentNeedingId.value = text
    }
    // position is -1 for a group without values; then nothing scrolls, though the current id was
    // already set above.
    val position = shownExtraGroups(viewModel).indexOfFirst { it.id == text }
    if (position >= 0) {
        // Group k starts at row 2k. While the animation runs, firstVisibleItemIndex changes, and
        // the collector in SelectExtraView may set the current id to groups passed along the way.
        listState.animateScrollToItem(position * 2)
        // Writing the id again after the animation ends restores the tapped group if those
        // intermediate updates replaced it.
        if (viewModel.extraTabIndex.value == 0) viewModel.currentOptionId.value = text
        else viewModel.currentNeedingId.value = text
    }
}
