/*
 * Renders a two-pane shift history screen: on the left a date filter above a paged list of past
 * shifts, and on the right the details of the selected shift with a print-report button.
 * ShiftHistoryView reads all of its state from ShiftViewModel. The two date strings trigger
 * queryHistoryShift, shiftHistoryLoadState and shiftPagingFlow decide what the list shows, and
 * pageSizeState holds the index of the selected row. Each HistoryIndexView row writes that index
 * and calls setSelectedShift on click, which both highlights the row and changes the item the
 * right pane reads. While isSubmitting is true, a loader replaces both panes, but the dialogs are
 * still composed.
 */
package app.schedule.filter

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems

import com.fensaren.module_home.R
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import ui.common.ActionButton
import ui.common.CommonDivider
import ui.common.CommonLoading
import ui.common.CommonDashDivider
import app.format.TimezoneDateManager
import app.ext.clickableNoIndication
import feedback.PrinterNotConnectDialog
import theme.AppColors2
import theme.AppTypography
import app.common.util.PriceFormatter

/**
 * 空历史班次视图
 * 提示暂无班次历史记录
 */
@Composable
fun EmptyHistoryShiftView() {
    // The image and text are emitted with no container of their own, so they stack inside the
    // caller's Column, which centres them horizontally.
    Image(modifier = Modifier.padding(top = 60.dp), painter = painterResource(id = R.drawable.ic_empty_shift), contentDescription = null)
    Text(stringResource(R.string.shift_no_shift_history), style = AppTypography.emptyHintStyle().copy(color = AppColors2.emptyHintColor()))
}

/**
 * 历史班次索引视图
 * 显示指定索引位置的班次信息
 * @param index 索引位置
 * @param model 班次信息模型
 */
@Composable
fun HistoryIndexView(index: Int, model: ShiftInfoItemModel?) {

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so under the
    // same owner every row shares the selection state that ShiftHistoryView reads.
    val shiftViewModel: ShiftViewModel = viewModel()

    /**
     * 单个项目视图
     * 显示班次信息和结束时间
     */
    model?.let {

        //选中的item使用高亮背景
        val bgColor = if (shiftViewModel.pageSizeState.value == index) AppColors2.selectedBackground() else Color.White

        // A click first stores the row index as the selection and then passes the paged item at
        // that index to setSelectedShift. The highlight above comes from comparing that same
        // stored index, so the row that was clicked recolours on the next recomposition.
        Column(
            modifier = Modifier
                .background(bgColor)
                .padding(horizontal = 24.dp, vertical = 16.dp)
                .clickableNoIndication(onClick = {
                shiftViewModel.pageSizeState.value = index
                shiftViewModel.setSelectedShift(shiftViewModel.pagingItems?.get(index))
            }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The top line shows the creator on the left and the formatted ending cash on the
            // right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // A fixed 120dp width keeps the creator column aligned across rows. Long names are
                // cut to one line with an ellipsis, and a null creator shows as empty text.
                Text(
                    modifier = Modifier.width(120.dp),
                    text = model.creator ?: "",
                    /** Text 超出尺寸决定中间加省略号还是末尾加 */
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.itemTextStyle().copy(color = AppColors2.itemTextColor())
                )

                // weight with fill = false lets the amount use only the width left after the
                // creator, shrinking to its content. A missing summary or actualEndCash is
                // formatted as 0L.
                Text(
                    modifier = Modifier.weight(weight = 1f, fill = false),
                    text = PriceFormatter.formatWithCurrency(model.cashDrawerSummary?.actualEndCash ?: 0L),
                    textAlign = TextAlign.End,
                    style = AppTypography.itemTextStyle().copy(color = AppColors2.itemTextColor())
                )
            }

            // 班次结束时间显示
            // 使用时区日期管理器格式化时间
            Text(modifier = Modifier.padding(top = 8.dp),
                text = TimezoneDateManager.formatMillis(model.endTime ?: 0L, "yyyy-MM-dd HH:mm"),
                style = AppTypography.itemTimeStyle().copy(color = AppColors2.itemTimeColor()))
        }
    }
}


/**
 * 班次历史主界面
 */
@Composable
fun ShiftHistoryView() {

    // This is the same ViewModel instance that the rows resolve, so a selection made in the list
    // reaches the detail pane here.
    val shiftViewModel: ShiftViewModel = viewModel()

    // 监听班次日期变化
    // 开始和结束日期同时有值或同时为空时查询历史班次
    LaunchedEffect(shiftViewModel.shiftEndDate.value, shiftViewModel.shiftStartDate.value) {
        // 只有一个日期有值时不查询
        if ((shiftViewModel.shiftStartDate.value.isNotEmpty() && shiftViewModel.shiftEndDate.value.isNotEmpty()) ||
            (shiftViewModel.shiftStartDate.value.isEmpty() && shiftViewModel.shiftEndDate.value.isEmpty())) {
            // The effect runs when it enters composition and again whenever either date changes.
            // For example, if the start date is set and the end date is still empty, nothing is
            // queried; once the end date is filled in, the effect reruns and queries.
            shiftViewModel.queryHistoryShift()
        }
    }

    if (shiftViewModel.isSubmitting) {
        // Only the panes are replaced by the loader; the dialogs at the end of this function are
        // composed in either branch.
        CommonLoading(Modifier.fillMaxSize())
    } else {

        //占最大iew
        Box(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxHeight()
                .background(Color.White),
            contentAlignment = Alignment.Center
        ) {

            // The left column has a fixed 274dp width, followed by a 1dp divider, and the detail
            // pane takes the remaining width.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                //左侧list
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(274.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                )
                {

                    // It receives the same two date values that key the LaunchedEffect above.
                    FilterDateView(shiftViewModel.shiftStartDate.value, shiftViewModel.shiftEndDate.value)
                    CommonDashDivider(Modifier.fillMaxWidth())
                    /**
                     * 需要判断加载状态是否完成
                     */
                    if (shiftViewModel.shiftHistoryLoadState == LoadState.Completed) {

                        /**
                         * 收集分页数据流并保存到 ViewModel
                         */
                        shiftViewModel.setPagingItems(shiftViewModel.shiftPagingFlow?.collectAsLazyPagingItems())

                        // 有数据展示
                        if (shiftViewModel.pagingItems?.itemCount != 0) {

                            // When pagingItems is null, null != 0 is true, so this branch is taken
                            // and the null check below leaves the list empty. weight with fill =
                            // false caps the list at the height left under the filter.
                            LazyColumn(modifier = Modifier
                                .fillMaxWidth()
                                .weight(weight = 1f, fill = false)
                            )
                            {
                                val items = shiftViewModel.pagingItems
                                if (items != null) {
                                    // Reading items[index] on paging items also counts as an
                                    // access, so scrolling near the end lets the pager load
                                    // further pages.
                                    items(items.itemCount) { index ->
                                        HistoryIndexView(index, items[index])
                                    }
                                }
                            }


                        } else {
                            // The load has completed but returned zero items.
                            EmptyHistoryShiftView()
                        }
                    } else {
                        // For any load state other than Completed, the empty hint is shown instead
                        // of a list.
                        EmptyHistoryShiftView()
                    }
                }

                // This is the vertical 1dp separator between the list column and the detail pane.
                CommonDivider(Modifier
                    .fillMaxHeight()
                    .width(1.dp))

                //没有数据直接显示默认背景
                shiftViewModel.pagingItems?.let { items ->
                    if (items.itemCount != 0 && items.itemCount > shiftViewModel.pageSizeState.value) {

                        // The check just above keeps the stored index in range. For example, with
                        // 3 items an index of 3 fails it, and the right side stays blank. A null
                        // item at an in-range index also shows nothing.
                        items.get(shiftViewModel.pageSizeState.value)?.let { model ->

                            /**
                             * 右侧显示抽屉
                             */
                            Scaffold(modifier = Modifier
                                .padding(top = 24.dp)
                                .weight(1f, fill = false)
                                .fillMaxHeight(),
                                bottomBar = {

                                    Column(
                                        modifier = Modifier
                                            .height(72.dp)
                                            .fillMaxWidth(),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // The 72dp bottom bar holds a 1dp divider on top, then a
                                        // Box filling the remaining height that centres the
                                        // button.
                                        CommonDivider(Modifier
                                            .fillMaxWidth()
                                            .height(1.dp))

                                        // The button sets shiftSubmitState to true, which
                                        // PrintTypeDialog receives, and then calls setShiftDate
                                        // with the id of the shift currently shown.
                                        Box(
                                            modifier = Modifier
                                                .fillMaxHeight(),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            // 按钮动作
                                            ActionButton(
                                                modifier = Modifier.width(318.dp),
                                                text = stringResource(R.string.shift_print_shift_report),
                                                onClick = {
                                                    // 显示打印/查看对话框
                                                    // 设置班次日期并准备打印报告
                                                    shiftViewModel.shiftSubmitState.value = true

                                                    shiftViewModel.setShiftDate(model.id)
                                                })
                                        }
                                    }
                                }
                            ) {
                                // The scaffold's bottom padding is passed down so the detail
                                // content can clear the 72dp bar.
                                ShiftDetailView(model, it.calculateBottomPadding(), false)
                            }

                        }
                    }
                }
            }

        }
    }

    // This is the same state object that the print button sets to true, and it is composed outside
    // the loading branch, so it is present while isSubmitting is true.
    PrintTypeDialog(shiftViewModel.shiftSubmitState)


    StartShiftDialogView()

    // 打印机未连接提示弹窗
    PrinterNotConnectDialog(shiftViewModel.notLoadedState)

}
