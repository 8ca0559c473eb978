/*
 * Two composables build an order-search page: a header holding a search bar and a cancel chip, and
 * a full-screen view that stacks that header above the order list. Both obtain NewHomeViewModel
 * through viewModel(), so under the same ViewModelStoreOwner they share one instance and its
 * state. The search bar is given the searchKeyword state itself and calls gotoSearchOrder when a
 * search is submitted. The cancel chip clears searchKeyword and sets searchVisible to false. The
 * page view also stores its paging items on the view model.
 */
package app.upgrade.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.ext.clickableNoIndication
import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.NewHomeViewModel
import com.fensaren.module_home.new_ui.view.NewHomeOrderListView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography


@Composable
fun NewHomeOrderSearchHeaderView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this is the
    // same object NewHomeOrderSearchView reads when both are composed under one owner.
    val viewModel: NewHomeViewModel = viewModel()

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(AppColors.surface())
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        // The bar takes the MutableState rather than its current value, so it can read and write
        // viewModel.searchKeyword directly; it is centred by the Box's contentAlignment at a fixed
        // 620dp width.
        NewHomeOrderSearchBar(
            hint = stringResource(R.string.table_number_meal_number),
            width = 620.dp,
            searchKeyword = viewModel.searchKeyword,
            onSearch = {
                viewModel.gotoSearchOrder()
            }
        )

        // align(CenterEnd) overrides the parent's centre alignment for this chip only, and widthIn
        // keeps it at least 100dp while letting a longer cancel label widen it; clip comes before
        // background so the fill follows the chip shape.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .height(40.dp)
                .widthIn(min = 100.dp)
                .clip(AppShapes.chip())
                .background(AppColors.chip())
                .clickableNoIndication {
                    // Both writes run in one click handler, so the keyword is already empty when
                    // searchVisible turns false and whatever observes these states recomposes once
                    // with both changes.
                    viewModel.searchKeyword.value = ""
                    viewModel.searchVisible.value = false
                },
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_home_search_cancel),
                    contentDescription = null,
                    modifier = Modifier.height(20.dp)
                )
                Text(
                    text = stringResource(R.string.common_cancel),
                    style = AppTypography.button().copy(color = AppColors.primary())
                )
            }
        }
    }
}

@Composable
fun NewHomeOrderSearchView() {
    val viewModel: NewHomeViewModel = viewModel()

    // unpaidOrderFlow may be null. In that case null is passed on to unpaidOrderItems. This runs on
    // every recomposition of the view.
    val orderItems = viewModel.unpaidOrderFlow?.collectAsLazyPagingItems()
    // collectAsLazyPagingItems remembers its result per flow, so while unpaidOrderFlow stays the
    // same object each recomposition reassigns the same LazyPagingItems instead of a new one.
    viewModel.unpaidOrderItems = orderItems

    // The outer Box only fills the screen and pins the Column to the top-left; all background and
    // layout come from the Column inside it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.pageBackground()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Order inside the Column decides placement: the 60dp header is drawn first at the
            // top, and the list takes the space below it.
            NewHomeOrderSearchHeaderView()
            NewHomeOrderListView(true)
        }
    }
}
