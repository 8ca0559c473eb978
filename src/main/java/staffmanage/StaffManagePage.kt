/*
 * Shows a staff management screen: a fixed-width list of tabs on the left and a ViewPager2 of
 * pages on the right. Both composables get StaffManageViewModel through viewModel(), so under one
 * ViewModelStoreOwner they share selectedTab. A tap in the list writes the tab index into
 * selectedTab. StaffManagePage reads that value while composing and moves the pager to the same
 * index. The list and pager appear only after loading completes with at least one tab.
 */
package staffmanage

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.viewpager2.widget.ViewPager2
import app.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.staff_manage.adapter.StaffManagePageAdapter
import com.fensaren.module_home.staff_manage.view_model.StaffManageViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider

@Composable
fun StaffManageLeftListPage(fragment: Fragment) {
    val staffViewModel = viewModel<StaffManageViewModel>()

    // The strip is 129dp wide; the tab list takes what the 1dp side divider leaves.
    Row(
        modifier = Modifier
            .width(129.dp)
            .fillMaxHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Each tab's index is both the selectedTab value and the pager position. For example,
            // tapping the third row stores 2, and StaffManagePage then shows page 2.
            staffViewModel.staffTabs.forEachIndexed { index, staffTab ->
                item {
                    // Reading selectedTab.value here subscribes the row to it, so a tap recomposes
                    // the rows with their new background and text style.
                    val isSelected = index == staffViewModel.selectedTab.value
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(74.dp)
                            .background(if (isSelected.not()) Color.White else AppColors2.selectedBackground())
                            .clickableNoIndication(
                                onClick = {
                                    staffViewModel.selectedTab.value = index
                                },
                            ),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // staffTab.name is used as a string resource id.
                        Text(
                            text = stringResource(id = staffTab.name),
                            modifier = Modifier.padding(horizontal = 16.dp),
                            style = if (isSelected) AppTypography.selectedLabel()
                                .copy(color = AppColors2.selectedText()) else AppTypography.label()
                                .copy(color = AppColors2.normalText()),
                            textAlign = TextAlign.Center
                        )

                        // Only the selected row gets the 4dp accent bar on its start edge.
                        if (isSelected) {
                            CommonDivider(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .width(4.dp)
                                    .align(Alignment.CenterStart),
                                color = AppColors2.accent(),
                                thickness = 4.dp
                            )
                        }
                    }

                    // The row divider sits below the Box in the same item, so every tab, including
                    // the last, is followed by one.
                    CommonDivider(
                        color = AppColors2.itemDivider()
                    )
                }
            }
        }
        // A vertical 1dp line separates the list from the pager area.
        CommonDivider(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp),
            color = AppColors2.sideDivider(),
            thickness = 1.dp
        )
    }
}


@Composable
fun StaffManagePage(fragment: Fragment) {
    val staffViewModel = viewModel<StaffManageViewModel>()
    // Holds the ViewPager2 built by the factory. It is null until the factory runs, so the sync
    // call below does nothing on the first composition and the factory sets the starting page
    // itself.
    val pagerState = remember { mutableStateOf<ViewPager2?>(null) }
    // Reading the state during composition makes a tab change recompose this function, which
    // re-runs the pager sync.
    val selectedTab = staffViewModel.selectedTab.value

    // Keep the pager in step with the tab chosen in the left list.
    pagerState.value?.setCurrentItem(selectedTab, false)


    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.pageBackground()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A 52dp accent-coloured bar across the top with no content.
        Row(
            modifier = Modifier
                .height(52.dp)
                .fillMaxWidth()
                .background(color = AppColors2.accent()),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
        }

        // weight(1f) gives this row all the height left below the top bar.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Until loading is Completed with a non-empty tab list, only an empty Spacer fills the
            // area.
            if (staffViewModel.loadState == LoadState.Completed && staffViewModel.staffTabs.isNotEmpty()) {
                StaffManageLeftListPage(fragment)
                // The factory runs only when the AndroidView enters composition; later tab changes
                // reach the pager through pagerState, not through this block.
                AndroidView(factory = { context ->
                    (ViewPager2(context)).apply {
                        // The adapter gets staffTabs as the list stands when the factory runs.
                        adapter = StaffManagePageAdapter(fragment, staffViewModel.staffTabs)
                        // Swiping is off, so the page changes only through taps in the left list,
                        // and the pager stays in step with selectedTab.
                        isUserInputEnabled = false
                        setCurrentItem(staffViewModel.selectedTab.value)
                        // A limit equal to the tab count keeps every page alive once created, so
                        // switching tabs does not rebuild them.
                        offscreenPageLimit = staffViewModel.staffTabs.size
                        // MATCH_PARENT lets the pager fill the row beside the 129dp list.
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // Stores the pager so later recompositions can call setCurrentItem on it.
                        pagerState.value = this
                    }
                })
            } else {
                Spacer(modifier = Modifier)
            }
        }
    }
}
